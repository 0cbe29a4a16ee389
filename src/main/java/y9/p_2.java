package y9;

public final class p_2 {
    public static final p_2 a = new p_2();

    public String toString() {
        // This returns the same fixed text for every call.
        return "kotlin.Unit";
    }
}
