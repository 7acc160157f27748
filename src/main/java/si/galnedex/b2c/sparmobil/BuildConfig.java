package si.galnedex.b2c.sparmobil;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "si.galnedex.b2c.sparmobil";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 23112801;
  public static final String VERSION_NAME = "1.11";
}
