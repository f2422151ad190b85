/*
 * Varargs min and max for ints and floats, seeded with the first value, so an empty call throws
 * ArrayIndexOutOfBoundsException. Also gives the Euclidean distance between two 3-D points.
 */
package pkg_ixe;

public class IxeMath {
	public static int min(int... values) {
		int min = values[0];
		for(int v:values) min = Math.min(min, v);
		return min;
	}

	public static int max(int... values) {
		int max = values[0];
		for(int v:values) max = Math.max(max, v);
		return max;
	}

	public static float min(float... values) {
		float min = values[0];
		for(float v:values) min = Math.min(min, v);
		return min;
	}

	public static float max(float... values) {
		float max = values[0];
		for(float v:values) max = Math.max(max, v);
		return max;
	}

	public static float dist(float x1, float y1, float z1, float x2, float y2, float z2) {
		// Squares and sums in float, takes the root in double, then casts back to float.
		return (float)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
	}
}
