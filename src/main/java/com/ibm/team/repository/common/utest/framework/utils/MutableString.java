/*
 * Holds a string value that can be changed in place, so a method handed the object can alter what
 * its caller sees. The contents live in two places. internalString answers the String-style
 * queries, equals and hashCode, while internalStringBuffer takes the edits. Each editing method
 * changes the buffer and then copies it back with updateString. Each method that replaces the
 * value from a String or StringBuffer sets the string and then rebuilds the buffer with
 * updateStringBuffer. Both fields must hold the same text after every public call.
 */
package com.ibm.team.repository.common.utest.framework.utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Wrap a string to allow pass-by-reference to be used with strings. 
 * StringBuffers already allow pass-by-reference.
 */
public class MutableString implements Serializable, Comparable<Object>, CharSequence {

	private static final long serialVersionUID = 3546925783601131576L;

	private static final String EMPTY_STING = ""; //$NON-NLS-1$

	private String internalString = EMPTY_STING;
	private StringBuffer internalStringBuffer;
	
	/**
	 * Leaves internalString at its empty initial value, matching the empty buffer. The capacity of
	 * 10 is only a starting size.
	 */
	public MutableString(){
		internalStringBuffer = new StringBuffer(10);
	}

	/**
	 * A null argument reaches new StringBuffer(null), which throws NullPointerException. Otherwise
	 * the buffer gets capacity length plus 16, so "abc" reports capacity() 19.
	 */
	public MutableString(String internalString) {
		this.internalString = internalString;
		updateStringBuffer();
	}

	public MutableString(char[] value) {
		this.internalString =  new String (value);
		updateStringBuffer();
	}

	/**
	 * Copies the chars, so later changes to the caller's array are not seen. A range running
	 * outside the array throws IndexOutOfBoundsException.
	 */
	public MutableString(char[] value, int offset, int count) {
		this.internalString = new String (value, offset, count);
		updateStringBuffer();
	}	
	
	/**
	 * An unknown charset name throws UnsupportedEncodingException, which callers must handle. The
	 * overloads without a charset do not throw it.
	 */
	public MutableString(byte[] bytes, int offset, int length, String charsetName) throws UnsupportedEncodingException {
		this.internalString = new String(bytes, offset, length, charsetName);
		updateStringBuffer();
	}
	
	public MutableString(byte[] bytes, String charsetName) throws UnsupportedEncodingException {
		this(bytes, 0, bytes.length, charsetName);
	}
	
	public MutableString(byte[] bytes, int offset, int length) {
		// Every Java platform must support UTF-8, so the catch only wraps the checked exception to
		// keep it off this constructor's signature.
		try {
			this.internalString = new String(bytes, offset, length, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		updateStringBuffer();
	}
	
	public MutableString(byte[] bytes) {
		this(bytes, 0, bytes.length);
	}

	/**
	 * Copies the buffer's current text. The caller's StringBuffer is not kept, so later edits to
	 * it do not show here.
	 */
	public MutableString(StringBuffer buffer) {
		this.internalString = new String(buffer);
		updateStringBuffer();
	}

	/**
	 * clear must come first: it empties the buffer so the new value replaces the old one instead
	 * of extending it. The char, number and Object overloads below follow the same clear, append,
	 * updateString order.
	 */
	public void setInternalString(char[] value) {
		this.clear();
		internalStringBuffer.append(value);
		updateString();
	}

	public void setInternalString(char[] value, int offset, int count) {
		this.clear();
		internalStringBuffer.append(value, offset, count);
		updateString();
	}
	
	/**
	 * Rebuilds the buffer from a new String, unlike the overloads that clear and reuse the
	 * existing buffer.
	 */
	public void setInternalString(StringBuffer buffer) {
		this.internalString = new String(buffer);
		updateStringBuffer();
	}

	public void setInternalString(char ch) {
		this.clear();
		internalStringBuffer.append(ch);
		updateString();
	}
	
	/**
	 * Stores decimal text, so setInternalString(42) holds "42". The int is not taken as a
	 * character code.
	 */
	public void setInternalString(int i) {
		this.clear();
		internalStringBuffer.append(i);
		updateString();
	}
	
	public void setInternalString(float f) {
		this.clear();
		internalStringBuffer.append(f);
		updateString();
	}
	
	public void setInternalString(long l) {
		this.clear();
		internalStringBuffer.append(l);
		updateString();
	}
	
	/**
	 * Stores String.valueOf(o), as StringBuffer.append does, so a null o becomes the four
	 * characters "null".
	 */
	public void setInternalString(Object o) {
		this.clear();
		internalStringBuffer.append(o);
		updateString();
	}
	
	public char charAt(int index) {
		return this.internalString.charAt(index);
	}

	public int compareTo(String anotherString) {
		return this.internalString.compareTo(anotherString);
	}

	public int compareToIgnoreCase(String str) {
		return this.internalString.compareToIgnoreCase(str);
	}

	/**
	 * Like the other String-returning queries here, such as toUpperCase and trim, this builds a
	 * new String and leaves this object unchanged.
	 */
	public String concat(String str) {
		return this.internalString.concat(str);
	}

	public boolean contentEquals(StringBuffer sb) {
		return this.internalString.contentEquals(sb);
	}	

	public boolean endsWith(String suffix) {
		return this.internalString.endsWith(suffix);
	}

	/**
	 * Equal only to another MutableString with the same text. A plain String with the same
	 * characters is not equal.
	 */
	public boolean equals(Object anObject) {
		if (!(anObject instanceof MutableString)) {
			return false;
		}
		return this.internalString.equals(((MutableString)anObject).internalString);
	}

	public boolean equalsIgnoreCase(String anotherString) {
		return this.internalString.equalsIgnoreCase(anotherString);
	}

	/**
	 * Uses UTF-8, the same charset as the byte constructors that take no charset name.
	 */
	public byte[] getBytes() {
		try {
			return this.internalString.getBytes("UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public byte[] getBytes(String charsetName) throws UnsupportedEncodingException {
		return this.internalString.getBytes(charsetName);
	}
	
	public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
		this.internalString.getChars(srcBegin, srcEnd, dst, dstBegin);
	}

	public int hashCode() {
		return this.internalString.hashCode();
	}

	public int indexOf(String str) {
		return this.internalString.indexOf(str);
	}

	public int indexOf(String str, int fromIndex) {
		return this.internalString.indexOf(str, fromIndex);
	}

	public int indexOf(int ch) {
		return this.internalString.indexOf(ch);
	}

	public int indexOf(int ch, int fromIndex) {
		return this.internalString.indexOf(ch, fromIndex);
	}

	public String intern() {
		return this.internalString.intern();
	}

	public int lastIndexOf(String str) {
		return this.internalString.lastIndexOf(str);
	}

	public int lastIndexOf(String str, int fromIndex) {
		return this.internalString.lastIndexOf(str, fromIndex);
	}

	public int lastIndexOf(int ch) {
		return this.internalString.lastIndexOf(ch);
	}

	public int lastIndexOf(int ch, int fromIndex) {
		return this.internalString.lastIndexOf(ch, fromIndex);
	}

	public int length() {
		return this.internalString.length();
	}

	public boolean matches(String regex) {
		return this.internalString.matches(regex);
	}

	public boolean regionMatches(boolean ignoreCase, int toffset, String other, int ooffset, int len) {
		return this.internalString.regionMatches(ignoreCase, toffset, other, ooffset, len);
	}

	public boolean regionMatches(int toffset, String other, int ooffset, int len) {
		return this.internalString.regionMatches(toffset, other, ooffset, len);
	}

	/**
	 * Returns a new String with each oldChar swapped. Unlike replace(int, int, String), it does
	 * not change this object.
	 */
	public String replace(char oldChar, char newChar) {
		return this.internalString.replace(oldChar, newChar);
	}

	public String replaceAll(String regex, String replacement) {
		return this.internalString.replaceAll(regex, replacement);
	}

	public String replaceFirst(String regex, String replacement) {
		return this.internalString.replaceFirst(regex, replacement);
	}

	public String[] split(String regex) {
		return this.internalString.split(regex);
	}

	public String[] split(String regex, int limit) {
		return this.internalString.split(regex, limit);
	}

	public boolean startsWith(String prefix) {
		return this.internalString.startsWith(prefix);
	}

	public boolean startsWith(String prefix, int toffset) {
		return this.internalString.startsWith(prefix, toffset);
	}

	public CharSequence subSequence(int beginIndex, int endIndex) {
		return this.internalString.subSequence(beginIndex, endIndex);
	}

	public String substring(int beginIndex) {
		return this.internalString.substring(beginIndex);
	}

	public String substring(int beginIndex, int endIndex) {
		return this.internalString.substring(beginIndex, endIndex);
	}

	public char[] toCharArray() {
		return this.internalString.toCharArray();
	}

	public String toLowerCase() {
		return this.internalString.toLowerCase();
	}

	public String toLowerCase(Locale locale) {
		return this.internalString.toLowerCase(locale);
	}

	public String toString() {
		return this.internalString;
	}

	public String toUpperCase() {
		return this.internalString.toUpperCase();
	}

	public String toUpperCase(Locale locale) {
		return this.internalString.toUpperCase(locale);
	}

	public String trim() {
		return this.internalString.trim();
	}

	/**
	* @return Returns the internalString.
	*/
	public String getInternalString() {
		// Strings are immutable, so the returned value stays as it was. Later edits install a new
		// String in this field instead of changing the old one.
		return internalString;
	}
	/**
	* @param internalString The internalString to set.
	*/
	public void setInternalString(String internalString) {
		// Puts in a fresh buffer, so a StringBuffer returned earlier by append or insert no longer
		// belongs to this object.
		this.internalString = internalString;
		updateStringBuffer();
	}
	
	private void updateStringBuffer(){
		internalStringBuffer = new StringBuffer(internalString);
	}
	
	/**
	 * Must follow every change to internalStringBuffer. Without it, the queries, equals and
	 * hashCode keep seeing the old text.
	 */
	private void updateString(){
		internalString = internalStringBuffer.toString();
	}
	
	/**
	 * Returns the live internal buffer, not a copy. Edits made through it change
	 * internalStringBuffer but not internalString until a later method here runs updateString.
	 */
	public synchronized StringBuffer append(Object obj){
		internalStringBuffer.append(obj);
		updateString();
		return internalStringBuffer;
	}
	
	public synchronized StringBuffer append(String str){
		internalStringBuffer.append(str);
		updateString();
		return internalStringBuffer;
	}
	
	public synchronized StringBuffer append(StringBuffer sb){
		internalStringBuffer.append(sb);
		updateString();
		return internalStringBuffer;
	}

	public StringBuffer append(boolean b){
		internalStringBuffer.append(b);
		updateString();
		return internalStringBuffer;
	}
	
	public synchronized StringBuffer append(char c){
		internalStringBuffer.append(c);
		updateString();
		return internalStringBuffer;
	}

	public synchronized StringBuffer append(char[] str){
		internalStringBuffer.append(str);
		updateString();
		return internalStringBuffer;
	}
	
	public synchronized StringBuffer append(char[] str, int offset, int len){
		internalStringBuffer.append(str, offset, len);
		updateString();
		return internalStringBuffer;
	}
	
	public StringBuffer append(double d){
		internalStringBuffer.append(d);
		updateString();
		return internalStringBuffer;
	}
	
	public StringBuffer append(float f){
		internalStringBuffer.append(f);
		updateString();
		return internalStringBuffer;
	}
	
	public StringBuffer append(int i){
		internalStringBuffer.append(i);
		updateString();
		return internalStringBuffer;
	}
	
	public StringBuffer append(long l){
		internalStringBuffer.append(l);
		updateString();
		return internalStringBuffer;
	}
	
	/**
	 * The result depends on history. It is 10 after the no-argument constructor and length plus 16
	 * after a String-based set, and it grows as edits need.
	 */
	public synchronized int capacity(){
		int cap = internalStringBuffer.capacity();
		return cap;
	}
	
	/**
	 * start is inclusive and end is exclusive, so "hello" with delete(1, 3) becomes "hlo". An end
	 * past the length is cut to the length.
	 */
	public synchronized StringBuffer delete(int start, int end){
		internalStringBuffer.delete(start, end);
		updateString();
		return internalStringBuffer;
	}
	
	public synchronized StringBuffer deleteCharAt(int index){
		internalStringBuffer.deleteCharAt(index);
		updateString();
		return internalStringBuffer;
	}
	
	/**
	 * The text does not change, so updateString here only copies the same text again.
	 */
	public synchronized void ensureCapacity(int minimumCapacity){
		internalStringBuffer.ensureCapacity(minimumCapacity);
		updateString();
	}
	
	public synchronized StringBuffer insert(int offset, Object obj){
		internalStringBuffer.insert(offset, obj);
		updateString();
		return internalStringBuffer;
	}
	
	public synchronized StringBuffer insert(int offset, String str){
		internalStringBuffer.insert(offset, str);
		updateString();
		return internalStringBuffer;
	}
	
	public StringBuffer insert(int offset, boolean b){
		internalStringBuffer.insert(offset, b);
		updateString();
		return internalStringBuffer;
	}

	public synchronized StringBuffer insert(int offset, char c){
		internalStringBuffer.insert(offset, c);
		updateString();
		return internalStringBuffer;
	}
	
	public synchronized StringBuffer insert(int offset, char[] str){
		internalStringBuffer.insert(offset, str);
		updateString();
		return internalStringBuffer;
	}
	
	public synchronized StringBuffer insert(int index, char[] str, int offset, int len){
		internalStringBuffer.insert(index, str, offset, len);
		updateString();
		return internalStringBuffer;
	}
	
	public StringBuffer insert(int offset, double d){
		internalStringBuffer.insert(offset, d);
		updateString();
		return internalStringBuffer;
	}
	
	public StringBuffer insert(int offset, float f){
		internalStringBuffer.insert(offset, f);
		updateString();
		return internalStringBuffer;
	}
	
	/**
	 * Inserts before the char at offset, so "abc" with insert(2, 7) becomes "ab7c". An offset
	 * equal to the length adds at the end.
	 */
	public StringBuffer insert(int offset, int i){
		internalStringBuffer.insert(offset, i);
		updateString();
		return internalStringBuffer;
	}
	
	public StringBuffer insert(int offset, long l){
		internalStringBuffer.insert(offset, l);
		updateString();
		return internalStringBuffer;
	}
	
	/**
	 * Edits in place: "hello" with replace(1, 4, "EY") becomes "hEYo".
	 */
	public synchronized StringBuffer replace(int start, int end, String str){
		internalStringBuffer.replace(start, end, str);
		updateString();
		return internalStringBuffer;
	}
	
	public synchronized StringBuffer reverse(){
		internalStringBuffer.reverse();
		updateString();
		return internalStringBuffer;
	}
	
	/**
	 * Growing pads with chars of code 0, so "ab" with setLength(4) has length 4. A negative length
	 * throws IndexOutOfBoundsException.
	 */
	public synchronized void setLength(int newLength){
		internalStringBuffer.setLength(newLength);
		updateString();
	}


	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// o must be a String. Any other type, another MutableString included, throws
		// ClassCastException, and a null o throws NullPointerException.
		return this.internalString.compareTo( (String) o);
	}
	
	/**
	 * Empties the buffer in place, so its capacity is kept, and updateString then sets
	 * internalString to an empty string.
	 */
	public void clear(){
		internalStringBuffer.setLength(0);
		updateString();
	}
}
