package com.fenvetix.android;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int assets_image_loadingbeam = 2131230799;
    public static int assets_image_loadingtv = 2131230800;
    public static int ic_bamako = 2131230892;
    public static int rn_edit_text_material = 2131230993;
    public static int src_assets_catalogue_previewgradient = 2131230994;
    public static int src_assets_home_launcherpanorama = 2131230993;
    public static int tv_banner = 2131230998;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131427334;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131623936;
    public static int ic_launcher_round = 2131623937;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 2131755008;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131820573;
    public static int react_native_dev_server_ip = 2131820713;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131886087;
  }

  public static final class xml {
    private xml() {}

    public static int update_paths = 2132017153;
  }
}
