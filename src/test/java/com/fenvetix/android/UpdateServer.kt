package com.fenvetix.android

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Plays the update server updates.example on port 443 of this machine, with the self-signed
 * certificate in updates.p12; the hosts file and trust store settings in pom.xml point the app at
 * it. It serves [apk] at /downloads/fenvetix.apk, a redirect to it at /downloads/moved.apk, and 404
 * elsewhere.
 */
class UpdateServer(private val apk: ByteArray) : AutoCloseable {
  private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0)

  init {
    val password = "changeit".toCharArray()
    val keys = KeyStore.getInstance("PKCS12")
    javaClass.getResourceAsStream("/updates.p12").use { keys.load(it, password) }
    val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(keys, password) }.keyManagers
    server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) })
    server.createContext("/downloads/") { exchange ->
      when (exchange.requestURI.path) {
        "/downloads/fenvetix.apk" -> {
          exchange.sendResponseHeaders(200, apk.size.toLong())
          exchange.responseBody.write(apk)
        }
        "/downloads/moved.apk" -> {
          exchange.responseHeaders.add("Location", "/downloads/fenvetix.apk")
          exchange.sendResponseHeaders(302, -1)
        }
        else -> exchange.sendResponseHeaders(404, -1)
      }
      exchange.close()
    }
    server.start()
  }

  override fun close() = server.stop(0)
}
