package mobi.brinerix.celebritymobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "mobi.brinerix.palmeiras";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "_futeapps_palmeiras";
  public final static int VERSION_CODE = 16;
  public final static String VERSION_NAME = "1.0.16";
}
