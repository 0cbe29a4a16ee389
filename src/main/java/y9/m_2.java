package y9;

public abstract class m_2 {
    public static final i_2 a(Object first, Object second) {
        // The pair keeps first and second in the order they are given.
        return new i_2(first, second);
    }
}
