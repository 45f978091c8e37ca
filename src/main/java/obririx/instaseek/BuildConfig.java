package obririx.instaseek;

public final class BuildConfig {
    public static final String APPLICATION_ID = "obririx.instaseek";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "2.2.1";
    public static final int VERSION_CODE = 20201002;
}
