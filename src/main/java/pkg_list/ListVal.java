/*
 * Pairs a raw byte array with an int type tag; toString prints the tag followed by the byte list.
 */
package pkg_list;

import java.util.Arrays;

public class ListVal {
	public final byte[] bytes;
	public final int type;

	public ListVal(byte[] bytes, int type) {
		this.bytes = bytes;
		this.type = type;
	}

	public String toString() {
		return type + Arrays.toString(bytes);
	}
}
