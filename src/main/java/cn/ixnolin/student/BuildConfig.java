package cn.ixnolin.student;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(null);
  public final static String APPLICATION_ID = "cn.ixnolin.student";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "Wandoujia";
  public final static int VERSION_CODE = 2;
  public final static String VERSION_NAME = "v1.0.1";
  public final static String API_BASE_URL = System.getProperty("student.api.base.url", "https://www.driving-school.example");
}
