/*
 * One shared INSTANCE; toString always returns "kotlin.Unit".
 */
package y9;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    public String toString() {
        return "kotlin.Unit";
    }
}
