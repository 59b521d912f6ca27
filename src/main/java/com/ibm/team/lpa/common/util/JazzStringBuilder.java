/*
 * Wraps one StringBuilder, held in fBuilder and set only by the constructors, and forwards the
 * usual builder operations to it, returning this from mutators so calls chain. Number, boolean and
 * Object appends and inserts first turn the value into text and then go through the String
 * overload. Helper methods add separators and brackets taken from IUtilStrings, join values with
 * ", ", wrap values in quotes, parens, brackets or braces, and pad values with spaces to a width.
 */
package com.ibm.team.lpa.common.util;

import java.util.Iterator;

/**
 * Wraps a string builder and returns the wrapper type instead of the basic one,
 * so fluent builder methods can be chained.
 */
public class JazzStringBuilder implements IUtilStrings, CharSequence, Appendable {
	
	/**
	 * Every delegating method reads the target through this accessor; once a constructor has
	 * finished, fBuilder is not null.
	 */
	private StringBuilder builder() {
		return fBuilder;
	}
	
	/**
	 * Only the constructors call this setter, so each instance keeps the same builder for its
	 * whole life.
	 */
	private void builder(StringBuilder b) {
		fBuilder = b;
	}
	
	public JazzStringBuilder() {
		builder(new StringBuilder());
	}
	
	public JazzStringBuilder(int capacity) {
		builder(new StringBuilder(capacity));
	}
	
	/**
	 * A null string makes the StringBuilder constructor throw NullPointerException, whereas
	 * append(String) writes "null".
	 */
	public JazzStringBuilder(String string) {
		builder(new StringBuilder(string));
	}
	
	public JazzStringBuilder append(char[] s) {
		builder().append(s);
		return this;
	}
	/**
	 * The third argument reaches StringBuilder.append(char[], int, int) as a length, not an end
	 * index: (s, 2, 3) copies s[2] through s[4].
	 */
	public JazzStringBuilder append(char[] s, int iBegin, int iEnd) {
		builder().append(s, iBegin, iEnd);
		return this;
	}
	public JazzStringBuilder append(char c) {
		builder().append(c);
		return this;
	}

	/**
	 * Each numeric and boolean overload converts the value to text and routes it through
	 * append(String): append(2.5) adds "2.5".
	 */
	public JazzStringBuilder append(double value) {return append(String.valueOf(value));}
	public JazzStringBuilder append(float value) {return append(String.valueOf(value));}
	public JazzStringBuilder append(int value) {return append(Integer.toString(value));}
	public JazzStringBuilder append(long iValue) {return append(Long.toString(iValue));}

	/**
	 * String.valueOf turns a null object into "null"; a single Object argument binds here rather
	 * than to the varargs append further down.
	 */
	public JazzStringBuilder append(Object object) {return append(String.valueOf(object));}

	public JazzStringBuilder append(String string) {
		builder().append(string);
		return this;
	}
	public JazzStringBuilder append(boolean bValue) {return append(String.valueOf(bValue));}
	
	public int capacity() {return builder().capacity();}

	public char charAt(int i) {return builder().charAt(i);}

	/**
	 * Removes from iBegin up to but not including iEnd; StringBuilder clamps an iEnd past the
	 * length.
	 */
	public JazzStringBuilder delete(int iBegin, int iEnd) {
		builder().delete(iBegin, iEnd);
		return this;
	}

	public JazzStringBuilder deleteCharAt(int iWhere) {
		builder().deleteCharAt(iWhere);
		return this;
	}

	public void ensureCapacity(int iCap) {builder().ensureCapacity(iCap);}

	public void getChars(int iSrcBegin, int iSrcEnd, char[] dst, int iDstBegin) {
		builder().getChars(iSrcBegin, iSrcEnd, dst, iDstBegin);
	}

	public JazzStringBuilder insert(int iOff, char[] str) {
		builder().insert(iOff, str);
		return this;
	}

	public JazzStringBuilder insert(int iOff, char[] str, int iOffInner, int iLen) {
		builder().insert(iOff, str, iOffInner, iLen);
		return this;
	}

	public JazzStringBuilder insert(int iOff, char c) {
		builder().insert(iOff, c);
		return this;
	}
	
	public JazzStringBuilder insert(int iOff, double iValue) {return insert(iOff, String.valueOf(iValue));}
	public JazzStringBuilder insert(int iOff, float iValue) {return insert(iOff, String.valueOf(iValue));}
	public JazzStringBuilder insert(int iOff, int iValue) {return insert(iOff, Integer.toString(iValue));}
	public JazzStringBuilder insert(int iOff, long iValue) {return insert(iOff, Long.toString(iValue));}
	
	public JazzStringBuilder insert(int iOff, Object value) {return insert(iOff, String.valueOf(value));}

	public JazzStringBuilder insert(int iOff, String value) {
		builder().insert(iOff, value);
		return this;
	}
	public JazzStringBuilder insert(int iOff, boolean value) {return insert(iOff, String.valueOf(value));}

	public int length() {return builder().length();}

	public JazzStringBuilder replace(int iBegin, int iEnd, String value) {
		builder().replace(iBegin, iEnd, value);
		return this;
	}

	public JazzStringBuilder reverse() {
		builder().reverse();
		return this;
	}

	public void setCharAt(int iOff, char c) {builder().setCharAt(iOff, c);}

	public void setLength(int iLen) {builder().setLength(iLen);}

	public String substring(int iBegin) {return builder().substring(iBegin);}

	public String substring(int iBegin, int iEnd) {return builder().substring(iBegin, iEnd);}

	public String toString() {return builder().toString();}

	public JazzStringBuilder append(StringBuffer value) {
		builder().append(value);
		return this;
	}

	/**
	 * Returns a String copy, so later changes to this builder don't show through the returned
	 * sequence.
	 */
	public CharSequence subSequence(int iStart, int iEnd) {return substring(iStart, iEnd);}

	public int indexOf(String sub) {return indexOf(sub, 0);}

	public int indexOf(String sub, int iStart) {return builder().indexOf(sub, iStart);}

	public int lastIndexOf(String sub) {return builder().lastIndexOf(sub);}

	public int lastIndexOf(String sub, int iStart) {return builder().lastIndexOf(sub, iStart);}
	
	// Constructor - base class is final!
	public JazzStringBuilder(CharSequence seq) {builder(new StringBuilder(seq));}
	
	// Appendable interface
	public JazzStringBuilder append(CharSequence seq) {
		builder().append(seq);
		return this;
	}
	public JazzStringBuilder append(CharSequence seq, int iStart, int iEnd) {
		builder().append(seq, iStart, iEnd);
		return this;
	}
	public JazzStringBuilder insert(int off, CharSequence seq) {
		builder().insert(off, seq);
		return this;
	}
	public JazzStringBuilder insert(int off, CharSequence seq, int iStart, int iEnd) {
		builder().insert(off, seq, iStart, iEnd);
		return this;
	}
	
	public void trimToSize() {
		builder().trimToSize();
	}
	
	public int codePointAt(int index) {return builder().codePointAt(index);}
	
	public int codePointBefore(int index) {return builder().codePointBefore(index);}
	
	public int codePointCount(int iStart, int iEnd) {
		return builder().codePointCount(iStart, iEnd);
	}
	
	public int offsetByCodePoints(int index, int codePointOffset) {
		return builder().offsetByCodePoints(index, codePointOffset);
	}
	public JazzStringBuilder appendCodePoint(int codePoint) {
		builder().appendCodePoint(codePoint);
		return this;
	}	
	
	// Non-API extension methods
	
	public JazzStringBuilder dot() {
		append(DOT);
		return this;
	}
	public JazzStringBuilder space() {
		append(SPACE);
		return this;
	}
	/**
	 * Appends n spaces one at a time, so space(3) adds three spaces; zero or a negative n appends
	 * nothing.
	 */
	public JazzStringBuilder space(int n) {
		if (n < 0) {
			return this;
		}
		for (int i = 0; i < n; i++) {
			append(SPACE);
		}
		return this;
	}
	/**
	 * Prefixes the value with ", ". For one argument this overload wins over
	 * commaSpace(Object...), so commaSpace(x) gives ", x" and not just "x".
	 */
	public JazzStringBuilder commaSpace(Object o) {
		append(COMMA_SPACE);
		append(o);
		return this;
	}
	public JazzStringBuilder comma() {
		append(COMMA);
		return this;
	}
	public JazzStringBuilder semi() {
		append(SEMICOLON);
		return this;
	}
	public JazzStringBuilder colon() {
		append(COLON);
		return this;
	}	
	public JazzStringBuilder commaSpace() {
		append(COMMA_SPACE);
		return this;
	}
	public JazzStringBuilder openParen() {
		append(OPEN_PAREN);
		return this;
	}
	public JazzStringBuilder nl() {
		// NL is read from the line.separator system property, with "\n" if it is unset, so the
		// break written here follows the JVM's setting.
		append(NL);
		return this;
	}
	public JazzStringBuilder tab() {
		append(TAB);
		return this;
	}
	public JazzStringBuilder hyphen() {
		append(HYPHEN);
		return this;
	}
	public JazzStringBuilder pound() {
		append('#');
		return this;
	}
	public JazzStringBuilder singleQuote() {
		append(SINGLE_QUOTE_CHAR);
		return this;
	}
	public JazzStringBuilder doubleQuote() {
		append(DOUBLE_QUOTE_CHAR);
		return this;
	}
	public JazzStringBuilder openBracket() {
		append(OPEN_BRACKET);
		return this;
	}
	public JazzStringBuilder openBrace() {
		append(OPEN_BRACE);
		return this;
	}
	public JazzStringBuilder closeBracket() {
		append(CLOSE_BRACKET);
		return this;
	}
	public JazzStringBuilder closeParen() {
		append(CLOSE_PAREN);
		return this;
	}
	public JazzStringBuilder closeBrace() {
		append(CLOSE_BRACE);
		return this;
	}
	/**
	 * Writes the first element as is and each later one after ", ": elements 1, 2, 3 give "1, 2,
	 * 3". An empty iterator appends nothing, and the iterator is left consumed.
	 */
	public JazzStringBuilder commaList(Iterator iter) {
		boolean first = true;
		while (iter.hasNext()) {
			Object o = iter.next();
			if (!first) {
				commaSpace(o);
			} else {
				append(o);
				first = false;
			}
		}
		return this;
	}
    public JazzStringBuilder parens(Object value) {
    	openParen().append(value).closeParen();
    	return this;
    }
    public JazzStringBuilder singleQuote(Object value) {
    	singleQuote().append(value).singleQuote();
    	return this;
    }
    public JazzStringBuilder quote(Object value) {
    	doubleQuote().append(value).doubleQuote();
    	return this;
    }
    public JazzStringBuilder bracket(Object value) {
    	openBracket().append(value).closeBracket();
    	return this;
    }

    /**
     * Joins the values with ", " and no leading separator: ("a", "b", "c") gives "a, b, c". At
     * least one value is required, since an empty array reaches args[-1] and throws
     * ArrayIndexOutOfBoundsException.
     */
    public JazzStringBuilder commaSpace(Object... args) {
        int n = args.length;
        if (args.length == 1) {
        	return append(args[0]);
        }
        for (int i = 0; i < n -1; i++) {
        	append(args[i]);
        	commaSpace();
        }
        append(args[n - 1]);
        return this;
    }
    
    /**
     * Like commaSpace, but each value is wrapped in braces: ("a", "b") gives "{a}, {b}". A single
     * value is appended without braces, so ("a") gives "a".
     */
    public JazzStringBuilder commaSpaceWithBraces(Object... args) {
        int n = args.length;
        if (args.length == 1) {
        	return append(args[0]);
        }
        for (int i = 0; i < n -1; i++) {
        	brace(args[i]);
        	commaSpace();
        }
        brace(args[n - 1]);
        return this;
    }    
    
    public JazzStringBuilder brace(Object value) {
    	openBrace().append(value).closeBrace();
    	return this;
    }
    
    /*
     * This is essentially the same as commaSpace without the commas.
     */
    public JazzStringBuilder append(Object... args) {
    	// Appends each value in order with no separator: ("x", 1, null) gives "x1null". Each
    	// element is a plain Object, so the inner call binds to append(Object) and does not
    	// recurse here.
    	for (int i = 0; i < args.length; i++) {
    		append(args[i]);
    	}
    	return this;
    }
    
    /**
     * Return this object for compact code
     */
    public JazzStringBuilder appendPadRight(Object o, int aSize) {
    	// Adds trailing spaces up to aSize: ("ab", 5) gives "ab   ". A value at or over aSize is
    	// appended whole and never cut. A null o throws NullPointerException after "null" has been
    	// written.
    	append(o);
    	int j = aSize - o.toString().length();
    	int i = 0;
    	if (j > 0) {
	    	for (i = 0; i < j; i++) {
	    		space();
	    	}
    	} else {
    		return this;
    	}
    	return this;
    }
    
    public JazzStringBuilder appendPadLeft(Object o, int aSize) {
    	// Writes the padding before the value: ("ab", 5) gives "   ab". The width is measured from
    	// o.toString() before anything is appended, so a null o throws with nothing written.
    	int j = aSize - o.toString().length();
    	int i = 0;
    	if (j > 0) {
	    	for (i = 0; i < j; i++) {
	    		space();
	    	}
    	}
    	append(o);
    	return this;
    }
    //  -------------------------------- Instance String Buffer -----------------------------------
	private StringBuilder fBuilder;
}
