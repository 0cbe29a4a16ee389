package y9;

/**
 * The one marker that l_2 holds until its value has been computed.
 */
public final class n_2 {
    public static final n_2 a = new n_2();

    private n_2() {
    }
}
