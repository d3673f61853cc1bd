package N0;

public abstract class e_2 {
    public static final a_2 b;
    public static final d_2 a = new d_2();

    static {
        Integer sdkVersion = G0.a_2.a;
        // A null version, or 34 and above, selects O0.a_2. Below 34, c_2 is used.
        b = (sdkVersion != null && sdkVersion.intValue() < 34) ? new c_2() : new O0.a_2();
    }
}
