/*
 * Linear search that returns the first index of a value or -1, and in-place Fisher-Yates shuffles
 * of a whole float array or of a char range, using the caller's Random.
 */
package pkg_ixe;

import java.util.Random;

public class IxeArray {
	public static int find(int[] array, int value) {
		for(int i = 0;i < array.length;i++) {
			if(array[i] == value) return i;
		}
		return -1;
	}

	public static void shuffle(Random random, float[] array) {
		for(int i = array.length - 1;i > 0;i--) {
			int j = random.nextInt(i + 1);
			float tmp = array[i];
			array[i] = array[j];
			array[j] = tmp;
		}
	}

	// Shuffles array[from] to array[to], both included.
	public static void shuffle(Random random, char[] array, int from, int to) {
		for(int i = to;i > from;i--) {
			// j is drawn from the range from..i inclusive, so an element may stay where it is, as
			// Fisher-Yates requires.
			int j = from + random.nextInt(i - from + 1);
			char tmp = array[i];
			array[i] = array[j];
			array[j] = tmp;
		}
	}
}
