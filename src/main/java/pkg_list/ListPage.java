/*
 * Stores typed values as raw byte arrays in a map sorted by long key, along with a page type. Each
 * put overload turns one primitive array or string into bytes and wraps it in a ListVal with a
 * type code. The get methods hand the stored bytes to ListVals to decode, while the parse methods
 * read the value as text and split it into numbers, flags or words. raw_size and encode_size
 * compute size estimates from the stored byte counts.
 */
package pkg_list;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TreeMap;

public class ListPage {

	public long type;
	/**
	 * The map is sorted by key, so iterating over it, as toString does, follows ascending key
	 * order.
	 */
	public final TreeMap<Long,ListVal> map;
	
	public ListPage(){
		this.type = 0;
		this.map = new TreeMap<Long,ListVal>();
	}
	public ListPage(long type){
		this.type = type;
		this.map = new TreeMap<Long,ListVal>();
	}
	/**
	 * The given map is used as is rather than copied, so later changes made through either
	 * reference are shared.
	 */
	public ListPage(long type, TreeMap<Long,ListVal> map){
		this.type = type;
		this.map = map;
	}
	
	public void put(long key, ListVal value){
		this.map.put(key, value);
	}
	
	public void put(long key, int... value){
		// ByteBuffer writes big-endian by default, four bytes per int, and the value is tagged
		// with type code 3.
		ByteBuffer b = ByteBuffer.allocate(Integer.BYTES * value.length);
		for( int i=0;i<value.length;++i ){
			b.putInt(value[i]);
		}
		this.map.put(key, new ListVal(b.array(), 3));
	}
	
	public void put(long key, boolean... value){
		byte bytes[] = new byte[value.length];
		for( int i=0;i<value.length;++i ){
			// Each flag takes one byte, 1 for true and 0 for false, and the value is tagged with
			// type code 1.
			bytes[i] = (byte)(value[i] ? 1 : 0);
		}
		this.map.put(key, new ListVal(bytes, 1));
	}
	
	public void put(long key, byte... value){
		this.map.put(key, new ListVal(value, 0));
	}
	
	public void put(long key, short... value){
		ByteBuffer b = ByteBuffer.allocate(Short.BYTES * value.length);
		for( int i=0;i<value.length;++i ){
			b.putShort(value[i]);
		}
		this.map.put(key, new ListVal(b.array(), 2));
	}
	
	public void put(long key, long... value){
		ByteBuffer b = ByteBuffer.allocate(Long.BYTES * value.length);
		for( int i=0;i<value.length;++i ){
			b.putLong(value[i]);
		}
		this.map.put(key, new ListVal(b.array(), 5));
	}
	
	public void put(long key, float... value){
		ByteBuffer b = ByteBuffer.allocate(Float.BYTES * value.length);
		for( int i=0;i<value.length;++i ){
			b.putFloat(value[i]);
		}
		this.map.put(key, new ListVal(b.array(), 4));
	}
	
	public void put(long key, double... value){
		ByteBuffer b = ByteBuffer.allocate(Double.BYTES * value.length);
		for( int i=0;i<value.length;++i ){
			b.putDouble(value[i]);
		}
		this.map.put(key, new ListVal(b.array(), 6));
	}
	
	/**
	 * A lone String argument binds to this overload rather than the varargs one. No '\0'
	 * terminator is added, so getStrings would drop its only piece.
	 */
	public void put(long key, String value){
		this.put(key, value, 8, StandardCharsets.UTF_8);
	}
	
	// Strings are stored NUL-terminated, one after another
	public void put(long key, String... value){
		StringBuilder builder = new StringBuilder();
		for(int i=0;i<value.length;++i){
			// A null element is written as an empty string followed by its terminator.
			if( value[i] != null ){
				builder.append(value[i]);
			}
			builder.append('\0');
		}
		this.put(key, builder.toString(), 8, StandardCharsets.UTF_8);
	}
	
	public void put(long key, String value, int type, Charset charset){
		this.map.put(key, new ListVal(value.getBytes(charset), type));
	}
	
	public long raw_size(){
		// The estimate is 16, plus for each value 8, its byte length, 1, and (int)(1 + log base
		// 256 of the length), or 1 when the value is empty. For example, 300 bytes add 8+300+1+2 =
		// 311, and an empty value adds 10.
		long size = 16;
		for(ListVal value : this.map.values()){
			size += 8 + value.bytes.length + 1 + (int)(value.bytes.length == 0 ? 1 : 1 + Math.log(value.bytes.length)/Math.log(256));
		}
		return size;
	}
	private int value_encode_size(int length){
		return length == 0 ? 1 : length + 1 + (int)(1 + Math.log(length)/Math.log(2));
	}
	
	public int encode_size(){
		// Gives the bit width of raw_size: 1 plus the floor of its base-2 logarithm; for example,
		// 40 gives 1+5 = 6.
		return (int)(1 + Math.log(this.raw_size())/Math.log(2));
	}
	
	@Override
	public String toString(){
		// Prints the type followed by the map, for example 0{...}.
		return this.type + this.map.toString();
	}
	
	public int[] getInts(long key) throws BufferUnderflowException{
		// A key with no entry makes map.get return null, so every get method throws
		// NullPointerException for it.
		return ListVals.getInts(this.map.get(key).bytes);
	}
	
	public float[] getFloats(long key) throws BufferUnderflowException{
		return ListVals.getFloats(this.map.get(key).bytes);
	}
	
	public double[] getDoubles(long key) throws BufferUnderflowException{
		return ListVals.getDoubles(this.map.get(key).bytes);
	}
	
	public long[] getLongs(long key) throws BufferUnderflowException{
		return ListVals.getLongs(this.map.get(key).bytes);
	}
	
	public byte[] getBytes(long key){
		return ListVals.getBytes(this.map.get(key).bytes);
	}
	
	public short[] getShorts(long key) throws BufferUnderflowException{
		return ListVals.getShorts(this.map.get(key).bytes);
	}
	
	public boolean[] getBooleans(long key){
		return ListVals.getBooleans(this.map.get(key).bytes);
	}
	
	public boolean[] getBits(long key) throws BufferUnderflowException{
		return ListVals.getBits(this.map.get(key).bytes);
	}
	
	public String[] getStrings(long key){
		// The limit -1 keeps trailing empties; the last piece follows the final '\0' that
		// put(key, String...) writes, so it is dropped: {"a",""} reads back as {"a",""}.
		String[] s = this.getString(key).split("\0",-1);
		return Arrays.copyOf(s, s.length - 1);
	}
	
	public String getString(long key){
		return ListVals.getString(this.map.get(key).bytes);
	}
	
	public String getString(long key, Charset charset){
		return ListVals.getString(this.map.get(key).bytes, charset);
	}
	
	public int[] parseInts(long key) throws NumberFormatException{
		return this.parseInts(key," ");
	}
	
	public float[] parseFloats(long key) throws NumberFormatException{
		return this.parseFloats(key, " ");
	}
	
	public double[] parseDoubles(long key) throws NumberFormatException{
		return this.parseDoubles(key, " ");
	}
	
	public long[] parseLongs(long key) throws NumberFormatException{
		return this.parseLongs(key, " ");
	}
	
	public byte[] parseBytes(long key) throws NumberFormatException{
		return this.parseBytes(key, " ");
	}
	
	public short[] parseShorts(long key) throws NumberFormatException{
		return this.parseShorts(key, " ");
	}
	
	public boolean[] parseBooleans(long key) throws NumberFormatException{
		return this.parseBooleans(key, " ");
	}
	
	public int[] parseInts(long key, String splitRegex) throws NumberFormatException{
		// String.split drops trailing empty pieces but keeps the single piece of an empty value.
		// An empty value therefore gives one "" that Integer.parseInt rejects with
		// NumberFormatException.
		String s[] = this.getString(key).split(splitRegex);
		int ints[] = new int[s.length];
		for(int i=0;i<s.length;++i){
			ints[i] = Integer.parseInt(s[i]);
		}
		return ints;
	}
	
	public float[] parseFloats(long key, String splitRegex) throws NumberFormatException{
		String s[] = this.getString(key).split(splitRegex);
		float floats[] = new float[s.length];
		for(int i=0;i<s.length;++i){
			floats[i] = Float.parseFloat(s[i]);
		}
		return floats;
	}
	
	public double[] parseDoubles(long key, String splitRegex) throws NumberFormatException{
		String s[] = this.getString(key).split(splitRegex);
		double doubles[] = new double[s.length];
		for(int i=0;i<s.length;++i){
			doubles[i] = Double.parseDouble(s[i]);
		}
		return doubles;
	}
	
	public long[] parseLongs(long key, String splitRegex) throws NumberFormatException{
		String s[] = this.getString(key).split(splitRegex);
		long longs[] = new long[s.length];
		for(int i=0;i<s.length;++i){
			longs[i] = Long.parseLong(s[i]);
		}
		return longs;
	}
	
	public byte[] parseBytes(long key, String splitRegex) throws NumberFormatException{
		String s[] = this.getString(key).split(splitRegex);
		byte bytes[] = new byte[s.length];
		for(int i=0;i<s.length;++i){
			bytes[i] = Byte.parseByte(s[i]);
		}
		return bytes;
	}
	
	public short[] parseShorts(long key, String splitRegex) throws NumberFormatException{
		String s[] = this.getString(key).split(splitRegex);
		short shorts[] = new short[s.length];
		for(int i=0;i<s.length;++i){
			shorts[i] = Short.parseShort(s[i]);
		}
		return shorts;
	}
	
	public boolean[] parseBooleans(long key, String splitRegex) throws NumberFormatException{
		String s[] = this.getString(key).split(splitRegex);
		boolean booleans[] = new boolean[s.length];
		for(int i=0;i<s.length;++i){
			// Boolean.parseBoolean never throws: any piece other than "true", in any letter case,
			// gives false.
			booleans[i] = Boolean.parseBoolean(s[i]);
		}
		return booleans;
	}
	
	public boolean[] parseBits(long key) throws NumberFormatException{
		String s = this.getString(key);
		boolean[] booleans = new boolean[s.length()];
		char c;
		for(int i=0;i<s.length();++i){
			c = s.charAt(i);
			// Only '0' and '1' are accepted, one flag per character: "101" gives {true, false,
			// true}, and an empty value gives an empty array.
			if( c != '0' && c != '1' ){
				throw new NumberFormatException();
			}
			booleans[i] = c == '1';
		}
		return booleans;
	}
	
	public String[] getWords(long key){
		return this.getWords(key," ");
	}
	
	public String[] getWords(long key, String splitRegex){
		return this.getWords(key, splitRegex, StandardCharsets.UTF_8);
	}
	
	public String[] getWords(long key, String splitRegex, Charset charset){
		// Decodes with the given charset and then splits with the regex; getWords(key) splits on
		// single spaces.
		return this.getString(key,charset).split(splitRegex);
	}
}
