package y9;

public final class o_2 extends RuntimeException {
    /**
     * This is unchecked, so callers need not declare it. It carries only a message.
     */
    public o_2(String message) {
        super(message);
    }
}
