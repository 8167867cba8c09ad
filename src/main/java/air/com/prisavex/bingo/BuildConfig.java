package air.com.prisavex.bingo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "air.com.prisavex.bingo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.215.0";
  public static final int VERSION_CODE = 1215000;
}
