package y9;

public interface f_2 {
    /**
     * l_2 implements this and computes the value on the first call.
     */
    Object getValue();
}
