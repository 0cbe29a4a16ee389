package y9;

public final class e_2 {
    public static final e_2 a = new e_2();

    public static final d_2 a() {
        // Each call returns a new instance.
        return new d_2(1, 9, 24);
    }
}
