package it.valdedor.gemma;

/** Risorse dichiarate nell'applicazione. */
public final class R {
  private R() {
  }

  /** Costanti di colore definite nelle risorse. */
  public static final class color {
    public static int gemma_background = 2130837508;

    public static int gemma_navigation = 2130837509;

    public static int gemma_primary = 2130837510;

    public static int zampa_brand = 2130837513;

    public static int zampa_brand_on_dark = 2130837514;
    private color() {
    }
  }

  /** Costanti delle risorse drawable. */
  public static final class drawable {
    public static int ic_launcher_background = 2130968582;

    public static int ic_launcher_foreground = 2130968583;

    public static int ic_notification = 2130968584;
    private drawable() {
    }
  }

  /** Identificativi dei componenti nelle viste. */
  public static final class id {
    public static int progress_bar = 2131034167;

    public static int web_view = 2131034188;
    private id() {
    }
  }

  /** Identificativi dei layout disponibili. */
  public static final class layout {
    public static int activity_main = 2131165184;
    private layout() {
    }
  }

  /** Risorse di tipo mipmap usate come icone launcher. */
  public static final class mipmap {
    public static int ic_launcher = 2131230720;

    public static int ic_launcher_round = 2131230721;
    private mipmap() {
    }
  }

  /** Identificativi delle risorse stringa. */
  public static final class string {
    public static int app_name = 2131296257;

    public static int app_url = 2131296258;

    public static int browser_open_failed = 2131296259;

    public static int download_failed = 2131296267;

    public static int download_in_progress = 2131296268;

    public static int download_manager_description = 2131296269;

    public static int download_manager_started = 2131296270;

    public static int download_started = 2131296271;

    public static int enable_unknown_sources = 2131296272;

    public static int install_failed = 2131296273;

    public static int install_started = 2131296274;
    private string() {
    }
  }

  /** Stili utilizzati nella UI. */
  public static final class style {
    public static int Theme_Gemma = 2131361797;
    private style() {
    }
  }

  /** File di configurazione XML. */
  public static final class xml {
    public static int file_paths = 2131492864;
    private xml() {
    }
  }
}
