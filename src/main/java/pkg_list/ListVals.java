/*
 * Turns a stored byte array back into typed Java arrays or a string. Each numeric decoder wraps
 * the bytes in a ByteBuffer, whose default order is big-endian, sizes the result by whole elements
 * and reads them in sequence. Booleans take one byte each, bits take eight per byte, and strings
 * default to UTF-8.
 */
package pkg_list;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

// Decoders for the bytes that ListPage.put writes: big-endian numbers, a byte per boolean.
public class ListVals {
	public static int[] getInts(byte[] bytes) {
		ByteBuffer b = ByteBuffer.wrap(bytes);
		// Integer division drops trailing bytes: 10 bytes give 2 ints, and the last 2 bytes are
		// never read.
		int[] values = new int[bytes.length / Integer.BYTES];
		for(int i = 0;i < values.length;i++) values[i] = b.getInt();
		return values;
	}

	public static float[] getFloats(byte[] bytes) {
		ByteBuffer b = ByteBuffer.wrap(bytes);
		float[] values = new float[bytes.length / Float.BYTES];
		for(int i = 0;i < values.length;i++) values[i] = b.getFloat();
		return values;
	}

	public static double[] getDoubles(byte[] bytes) {
		ByteBuffer b = ByteBuffer.wrap(bytes);
		double[] values = new double[bytes.length / Double.BYTES];
		for(int i = 0;i < values.length;i++) values[i] = b.getDouble();
		return values;
	}

	public static long[] getLongs(byte[] bytes) {
		ByteBuffer b = ByteBuffer.wrap(bytes);
		long[] values = new long[bytes.length / Long.BYTES];
		for(int i = 0;i < values.length;i++) values[i] = b.getLong();
		return values;
	}

	public static short[] getShorts(byte[] bytes) {
		ByteBuffer b = ByteBuffer.wrap(bytes);
		short[] values = new short[bytes.length / Short.BYTES];
		for(int i = 0;i < values.length;i++) values[i] = b.getShort();
		return values;
	}

	public static byte[] getBytes(byte[] bytes) {
		// Returns a copy, so changes to the result do not reach the stored bytes.
		return bytes.clone();
	}

	public static boolean[] getBooleans(byte[] bytes) {
		boolean[] values = new boolean[bytes.length];
		// Any nonzero byte counts as true, not just 1.
		for(int i = 0;i < values.length;i++) values[i] = bytes[i] != 0;
		return values;
	}

	// Eight bits a byte, the highest first.
	public static boolean[] getBits(byte[] bytes) {
		boolean[] values = new boolean[bytes.length * 8];
		// For index 10 it reads byte 1 with mask 0x80 >> 2 = 0x20, the third-highest bit of the
		// second byte.
		for(int i = 0;i < values.length;i++) values[i] = (bytes[i / 8] & (0x80 >> (i % 8))) != 0;
		return values;
	}

	public static String getString(byte[] bytes) {
		return getString(bytes, StandardCharsets.UTF_8);
	}

	public static String getString(byte[] bytes, Charset charset) {
		// This String constructor replaces malformed sequences rather than reporting them.
		return new String(bytes, charset);
	}
}
