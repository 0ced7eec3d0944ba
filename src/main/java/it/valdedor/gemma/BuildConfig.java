package it.valdedor.gemma;

/**
 * Classe di configurazione generata automaticamente dal sistema di build.
 * Contiene informazioni specifiche dell'applicazione e flag utili durante la compilazione.
 * Esempi:
 *  - {@link #DEBUG} indica se il build è in modalità debug.
 *  - {@link #APPLICATION_ID} rappresenta l'identificativo del package Android.
 */
public final class BuildConfig {
  /** Flag che indica se la build è di debug. */
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  /** Identificativo applicativo. */
  public static final String APPLICATION_ID = "it.examplevendor.gemma";
  /** Tipo di build (ad es. debug o release). */
  public static final String BUILD_TYPE = "debug";
  /** Codice intero della versione. */
  public static final int VERSION_CODE = 30;
  /** Stringa della versione leggibile dall'utente. */
  public static final String VERSION_NAME = "2.0.1";
}
