/*
 * Returns pseudo-random integers from min to max inclusive, drawn from one shared clock-seeded
 * generator.
 */
package game;

import java.util.Random;

public final class RandomUtil {
	private static Random random = new Random(System.currentTimeMillis());

	public static final int randomInt( int min, int max )
	{
		return Math.abs( random.nextInt() ) % ( max - min + 1 ) + min;
	}
}
