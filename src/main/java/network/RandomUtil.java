/*
 * Gives eight-digit random integers, from 10000000 through 99999999, through a static method.
 */
package network;

public final class RandomUtil {
    public static final RandomUtil INSTANCE = new RandomUtil();

    // random number with eight digits
    public static final int nextRandomInt() {
        return kotlin.random.Random.Default.nextInt(10000000, 100000000);
    }

    private RandomUtil() {
    }
}
