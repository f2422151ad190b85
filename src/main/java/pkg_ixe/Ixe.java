/*
 * Clamps ints or floats into [min, max] and interpolates linearly; mix(2, 6, .25) gives 3.
 */
package pkg_ixe;

public class Ixe {
	public static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	public static float mix(float a, float b, float t) {
		return a + (b - a) * t;
	}
}
