/*
 * Reads wall-clock milliseconds and formats durations as h:mm:ss; for example, 3725000 gives
 * 1:02:05.
 */
package pkg_ixe;

public class IxeTime {
	public static long time() {
		return System.currentTimeMillis();
	}

	public static String time_str(long time) {
		long t = Math.max(0l, time) / 1000l;
		return String.format("%d:%02d:%02d", t / 3600l, t % 3600l / 60l, t % 60l);
	}
}
