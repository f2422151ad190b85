/*
 * Shared constants: uppercase letters as chars and, filled by the static block, as one-letter
 * strings; one process-wide Random; the four orthogonal unit steps; and consonant and vowel sets.
 */
package pkg_ixe;

import java.util.Random;

public class IxeConst {
	public static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	public static final String[] alphabet_str = new String[alphabet.length];
	public static final Random ixe_RANDOM = new Random();
	public static final int[][] ortho_move = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
	public static final char[] name_consonant = "BCDFGHJKLMNPRSTVZ".toCharArray();
	public static final char[] vowel = "AEIOU".toCharArray();

	static {
		for(int i = 0;i < alphabet.length;i++) alphabet_str[i] = "" + alphabet[i];
	}
}
