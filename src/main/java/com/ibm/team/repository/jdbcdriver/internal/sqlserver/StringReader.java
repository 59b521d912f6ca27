/*
 * Scans a string with a single cursor, the index next, which every read advances. Helpers such as
 * peek, backup and the gather, skip and upTo methods move the cursor forward or back to consume
 * tokens, delimited fields, quoted or parenthesized chunks, or text up to a marker. The low-level
 * read, reset and skip calls synchronize on lock. A null input behaves as an empty string.
 */
package com.ibm.team.repository.jdbcdriver.internal.sqlserver;

import java.util.ArrayList;
import java.util.List;

public class StringReader {
	
	/**
	 * The monitor for read, reset and skip; both constructors set it to this.
	 */
	protected Object lock;
	private String str = "";
	private int length;
	/**
	 * Index of the next character to read, kept between 0 and length.
	 */
	private int next = 0;

	protected StringReader() {
		super();
		lock = this;
	}

	public StringReader(String s) {
		super();
		lock = this;
		// A null string leaves str empty and length zero, so the reader is at its end immediately.
		if (s == null) {
			length = 0;
			return;
		}
		
		str = s;
		length = str.length();
	}

	/**
	 * Runs of spaces are collapsed and leading or trailing spaces are dropped, so "  a  b " yields
	 * [a, b] with no empty strings.
	 */
	public List asBlankDelimitedSubstrings() {
		List aList = new ArrayList();
		skipSpaces();
		while(!atEnd()) {
			aList.add(gatherUntil(' '));
			skipSpaces();
		}
		return aList;
	}

	/**
	 * Splits on spaces, but a double quote also ends a plain word and starts a quoted chunk that
	 * keeps its quotes: a "b c"d yields a, "b c" and d.
	 */
	public List asBlankDelimitedSubstringsWithDoubleQuotedChunks() {
		List aList = new ArrayList();
		char[] chars = new char[2];
		chars[0] = ' ';
		chars[1] = '"';
		skipSpaces();
		while(!atEnd()) {
			if(peek() == '"')
				aList.add(nextDoubleQuotedChunk());
			else
				aList.add(gatherUntil(chars));
			skipSpaces();
		}
		return aList;
	}

	/**
	 * Consecutive delimiters are skipped together, so splitting "a,,b," on ',' gives [a, b] with
	 * no empty fields.
	 */
	public List asDelimitedSubstrings(char[] chars) {
		List aList = new ArrayList();
		skipChar(chars);
		while(!atEnd()) {
			aList.add(gatherUntil(chars));
			skipChar(chars);
		}
		return aList;
	}
	
	public List asDelimitedSubstrings(char aChar) {
		List aList = new ArrayList();
		skipChar(aChar);
		while(!atEnd()) {
			aList.add(gatherUntil(aChar));
			skipChar(aChar);
		}
		return aList;
	}
	
	public boolean atEnd() {
		
		if (str.length() == 0) return true;
		
		// Probes by reading one character and stepping back if one was read, so the position does
		// not change.
		int aByte = read();
		if (aByte != -1) backup();
		
		if(aByte == -1)
			return true;
		else
			return false;
	}

	/**
	 * Steps back one character; at position 0 nothing moves and 0 is returned.
	 */
	public long backup() {
		return skip(-1);
	}

	public long backup(int i) {
		return skip(-1*i);
	}

	public void close() {
		str = null;
		reset();
	}

	/**
	 * Stops just before the first delimiter and leaves it unread for the caller; if no delimiter
	 * occurs, the rest of the string is returned.
	 */
	public String gatherUntil(char[] chars) {
		StringBuffer aBuffer = new StringBuffer();
		while(!atEnd()) {
			char nextCh = next();
			if(isOneOf(nextCh, chars)) {
				// Undoes the read so the delimiter stays in the stream.
				next--;
				return aBuffer.toString();
			}else
				aBuffer.append(nextCh);
		}
		return aBuffer.toString();
	}
	
	public String gatherUntil(String aString) {
		return gatherUntil(aString.toCharArray());
	}

	public String gatherUntil(char ch) {
		StringBuffer aBuffer = new StringBuffer();
		while(!atEnd()) {
			char nextCh = next();
			if(nextCh == ch) {
				next--;
				return aBuffer.toString();
			}else
				aBuffer.append(nextCh);
		}
		return aBuffer.toString();
	}

	public boolean hasNext() {
		return !atEnd();
	}

	public boolean isOneOf(char ch, char aArray[]) { 
		for(int i=0; i < aArray.length; i++)
			if(ch == aArray[i]) return true;
		return false;
	}

	/**
	 * Unlike read, this throws a RuntimeException past the end instead of returning -1.
	 */
	public char next() {
		int aByte = read();
		if(aByte == -1)
			throw new RuntimeException("reading beyond end of string");
		return (char) aByte;
	}

	/**
	 * Returns fewer than i characters if the string ends first.
	 */
	public String next(int i) {
		StringBuffer aBuffer = new StringBuffer();
		for (int j=0; j<i; j++) {
			int ch = read();
			if(ch == -1)
				return aBuffer.toString();
			aBuffer.append((char)ch);		
		}
		return aBuffer.toString();
	}
	
	public String nextAlphaNumeric() {
		StringBuffer aBuffer = new StringBuffer();
		while(!atEnd()) {
			char aChar = next();
			if (!Character.isLetterOrDigit(aChar)) {
				backup();
				break;
			}
			aBuffer.append(aChar);
		}
		return aBuffer.toString();
	}

	public String nextToken() {
		skipSpaces();
		return gatherUntil(' ');
	}

	/**
	 * 
	 * @return the next chunk of characters starting with the open paren and ending with the 
	 * matching closed paren.  Nested parens are counted.
	 */
	public String nextBalancedChunkFrom(char openParen, char closeParen) {
		// Example: "(a(b)c) d" returns "(a(b)c)" and leaves the cursor before " d"; along the way
		// the count goes 1, 2, 1, 0.
		StringBuffer aBuffer = new StringBuffer();
		skipSpaces();
		if (peek() != openParen) throw new RuntimeException("unexpected token");
		aBuffer.append(next());
		
		int openCount = 1;
		char ch;
		while (openCount != 0) {
			if(atEnd())
				throw new RuntimeException("unbalanced parens");
			ch = next();
			if(ch == closeParen) openCount--;
			if(ch == openParen) openCount++;
			aBuffer.append(ch);
		}
		return aBuffer.toString();
	
	}
	/**
	 * 
	 * @return the next chunk of characters starting with a double quote and ending with the 
	 * closing double quote.  Doubled quotes inside the chunk are kept.
	 */
	public String nextDoubleQuotedChunk() {
		final char quote = '"';
		StringBuffer aBuffer = new StringBuffer();
		skipSpaces();
		if (peek() != quote) throw new RuntimeException("unexpected token");
		aBuffer.append(next());
		
		boolean done = false;
		char ch;
		while (!done) {
			if(atEnd()) throw new RuntimeException("unbalanced quotes");
			ch = next();
			// A quote followed by another quote is an escaped quote: both are appended and
			// scanning continues, so "a""b" x returns "a""b".
			if(ch == quote) {
				if (atEnd()) {
					done = true;
				} else if (peek() == quote){
					aBuffer.append(next());
				} else {
					done = true;
				}
			}
			aBuffer.append(ch);
		}
		return aBuffer.toString();
	
	}

	public Object nextElement() {
		return next();
	}
	public String nextHostVarChar() {
		final String hostVarChars = "@_!.?$";
		StringBuffer aBuffer = new StringBuffer();
		while(!atEnd()) {
			char aChar = next();
			// Accepts letters, digits and the characters @_!.?$, and pushes back the first
			// character that is none of these.
			if (!Character.isLetterOrDigit(aChar) && hostVarChars.indexOf(aChar) <= -1) {
				backup();
				break;
			}
			aBuffer.append(aChar);
		}
		return aBuffer.toString();
	
	}
	
	/**
	 * Consumes the rest of the stream from the current position while counting.
	 */
	public int occurrencesOf(char aChar) {
		int i = 0;
		while(hasNext()) {
			if(next() == aChar) i++;
		}
		return i;
	}

	public char peek() {
		int aByte = read();
		if(aByte == -1)
			throw new RuntimeException("peeking beyond end of string");
		backup();
		return (char) aByte;
	}

	/**
	 * Return the substring of the length given starting at the current point
	 * of the stream.	If there are less than that number of characters left in 
	 * the stream then only those remaining characters will be returned.
	 * @param length the number of characters to peek at.
	 * @return the string of characters.
	 */
	public String peek(int length) {
		StringBuffer aBuffer = new StringBuffer();
		for (int j=0; j<length; j++) {
			int ch = read();
			if(ch == -1)
				break;
			aBuffer.append((char)ch);		
		}
		// Rewinds by exactly the number of characters read, so the position is unchanged even near
		// the end.
		backup(aBuffer.length());
		return aBuffer.toString();
	}

	private int read() {
		synchronized(lock) {
			// Returns -1 at or past length rather than throwing; callers that need a character use
			// next or peek.
			if(next >= length)
				return -1;
			else
				return str.charAt(next++);
		}
	}
	
	public void remove() {
	}

	public void reset() {
		synchronized(lock) {
		    next = 0;
		}
	}

	public long skip() {
		return skip(1);
	}

	public long skip(long ns) {
		synchronized (lock) {
	// Moving forward at the end does nothing and returns 0.
	if (ns > 0 && next >= length)
	    return 0;
	// Forward moves are capped at the characters left, while a negative ns passes through
	// unchanged.
	long n = Math.min(length - next, ns);
	int oldNext = next;
	next += n;
	// Backing up past the start clamps to 0 and returns the old position instead of n, so next 2
	// with ns -5 returns 2.
	if (next < 0) {
	    next = 0;
	    return oldNext;
	}
	return n;
	    }
	
	}

	/**
	 * Consumes any run of the given characters and stops before the first other one.
	 */
	public void skipChar(char[] chars) {
		while(true){
			if(atEnd()) return;
			if(!isOneOf( next(), chars))
	    	{
					next--;
					return;
	    	}
			}
	} 
	
	public void skipChar(String aString) {
		skipChar(aString.toCharArray());
	} 
	public void skipChar(char aChar) {
		while(true){
			if(atEnd()) return;
			if(aChar != next())
	    	{
					next--;
					return;
	    	}
			}
	} 

	/**
	 * Uses Character.isSpaceChar, so Unicode space separators count but tab and newline do not.
	 */
	public void skipSpaces() {
		while(true) {
			if(atEnd()) return;
			if(!Character.isSpaceChar(next())) {
				next--;
				return;
	    	}
		}
	} 

	/**
	 * Returns how many characters were passed; the target character itself is left unread.
	 */
	public int skipUpTo(char aChar) {
		int i = 0;
		while(!atEnd()){
			char c = next();
			if(c == aChar)
	    	{
					backup();
					break;
	    	}else
	    		i++;
			}
		return i;
	} 

	/**
	 * Skip up to but not including the given substring.
	 * @param aString the substring
	 * @return the number of characters skipped.
	 */
	public int skipUpToSubString(String aString) {
		int i = 0;
		int len = aString.length(); 
		while(!atEnd()){
			// Near the end peek returns fewer characters, so a partial tail never equals aString
			// and the whole remainder is skipped.
			if( peek(len).equals(aString)) break;
			else {
				next();
				i++;
			}
		}
		return i;
	}

	/**
	 * Skip past the given substring, coming to rest just after 
	 * the substring.
	 * @param aString the substring
	 * @return the number of characters skipped.
	 */
	public int skipPastSubString(String aString) {
		// The count includes the substring: "abXYc" with "XY" returns 4 and rests before "c". If
		// the substring is absent, everything remaining is consumed.
		int i = 0;
		int len = aString.length(); 
		while(!atEnd()){
			if( peek(len).equals(aString)) {
				next(len);
				i += len;
				break;
			}
			else {
				next();
				i++;
			}
		}
		return i;
	}
	

	public String upTo(char aChar) {
		StringBuffer aBuffer = new StringBuffer();
		while(!atEnd()){
			char c = next();
			if(c == aChar)
	    	{
					backup();
					break;
	    	}else
	    		aBuffer.append(c);
			}
		return aBuffer.toString();
	} 
	/**
	 * Up to but not including the given substring.
	 * @param aString the substring
	 */
	public String upToSubString(String aString) {
		int len = aString.length();
		StringBuffer aBuffer = new StringBuffer();
		while(!atEnd()){
			if( peek(len).equals(aString)) break;
			else 
				aBuffer.append(next());
		}
		return aBuffer.toString();
	}
	
	public String upToEnd() {
		StringBuffer aBuffer = new StringBuffer();
		while(!atEnd()) aBuffer.append(next());
		return aBuffer.toString();
	} 

	public String nextLine() {
		// Reads up to the first CR or LF, then skip consumes exactly one terminator character, so
		// for "\r\n" the LF remains; at the end skip simply returns 0.
		String aString= gatherUntil("\n\r");
		skip();
		return aString;
	} 

}
