package N0;

public abstract class e_2 {
    public static final kotlin.random.AbstractPlatformRandom b;
    public static final kotlin.internal.jdk8.JDK8PlatformImplementations a = new kotlin.internal.jdk8.JDK8PlatformImplementations();

    static {
        Integer sdkVersion = android.os.Build.VERSION.SDK_INT;
        // A null version, or 34 and above, selects PlatformThreadLocalRandom. Below 34, c_2 is used.
        b = (sdkVersion != null && sdkVersion.intValue() < 34) ? new c_2() : new kotlin.random.jdk8.PlatformThreadLocalRandom();
    }
}
