/**
 * Decimal fixed-point helpers. A fixed value is the real value times 1000, so positions are in
 * thousandths of a pixel and speeds in thousandths of a pixel per second. Products and quotients
 * go through long so that the intermediate value does not overflow.
 */
public final class FixedMath
{
	private static final int SCALE = 1000;

	/**
	 * Converts a whole number to fixed point.
	 */
	public static final int toFixed(int i)
	{
		// Overflows int above about 2147483 whole units.
		return i * SCALE;
	}

	/**
	 * Converts a fixed value to a whole number, truncating toward zero.
	 */
	public static final int toInt(int f)
	{
		return f / SCALE;
	}

	/**
	 * Returns a * b / 1000. With two fixed values this is the fixed product; with a fixed speed
	 * and a time in ms it is the fixed distance covered in that time.
	 */
	public static final int multiply(long a, long b)
	{
		// Truncates toward zero. Example: a speed of 200000 (200 px/s) over 33 ms gives 200000 *
		// 33 / 1000 = 6600, that is 6.6 px.
		return (int) (a * b / SCALE);
	}

	/**
	 * Returns a * 1000 / b, the fixed quotient of two values of the same scale (or of two plain
	 * ints).
	 */
	public static final int div(long a, long b)
	{
		// Example: div(3, 4) = 750, that is 0.75; b of 0 throws ArithmeticException.
		return (int) (a * SCALE / b);
	}
}
