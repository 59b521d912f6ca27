/*
 * Splits the head of a select statement into tokens: the select keyword, an optional distinct,
 * each element of the select list, and the four characters after that list. All reads go through
 * one shared VapStringReader cursor, so results depend on call order. isSelect, isDistinct,
 * tokenize and selectClauseSize each begin with readSelect. A second such call on the same
 * instance therefore starts where the first one stopped, not at the start of the query.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.List;

public class SelectTokenizer {

	public static final String SELECT = "select"; //$NON-NLS-1$
	
	public static final String DISTINCT = Messages.getString("_NoId.SelectTokenizer.1"); //$NON-NLS-1$
	
	public static final String INTO = Messages.getString("_NoId.SelectTokenizer.2"); //$NON-NLS-1$
	
	public static final char OPEN_PAREN = '(';
	
	public static final char CLOSE_PAREN = ')';
	
	public static final char COMMA = ',';
	
	public static final char SPACE = ' ';
	
	public static final String DELIMITERS = Messages.getString("_NoId.SelectTokenizer.3"); //$NON-NLS-1$
	
	public static final char QUOTE = '"';
	
	public static final String PAREN_SPACE = Messages.getString("_NoId.SelectTokenizer.4"); //$NON-NLS-1$
	
	/**
	 * The cursor over the query text; every read method moves it forward.
	 */
	private VapStringReader fReader;
	
	public SelectTokenizer(String aQuery) {
		reader(new VapStringReader(aQuery));
	}
	
	/**
	 * Returns -1 when the text does not open with select; otherwise returns the number of
	 * comma-separated select elements read from the constructor's query.
	 */
	public int selectClauseSize(String aQuery) {
		String token = readSelect();
		if (token == null) {
			return -1;
		}
		return selectClauseElements().size();
	}
	
	public VapStringReader reader() {
		return fReader;
	}
	
	public void reader(VapStringReader aReader) {
		fReader = aReader;
	}
	
	/**
	 * Returns null when there is no select. Its last entry is the four characters that follow the
	 * select list, which isSelectInto compares to INTO.
	 */
	public ListWrapper tokenize() {
		ListWrapper aList = new ListWrapper();
		String aPiece = readSelect();
		if (aPiece == null) {
			return null;
		}
		aList.add(aPiece);
		aList.addIfNotNull(readDistinct());
		aList.addAll(selectClauseElements());
		aList.add(readIntoOrFrom());
		return aList;
	}
	
	public boolean isSelect() {
		String aPiece = readSelect();
		if (aPiece == null) {
			return false;
		} else {
			return true;
		}
	}
	
	public boolean isDistinct() {
		String aPiece = readSelect();
		if (aPiece == null) {
			return false;
		}
		aPiece = readDistinct();
		if (aPiece == null) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isSelectInto() {				
		return ((String)tokenize().last()).equalsIgnoreCase(INTO);
	}
			
	
	/**
	 * After skipping leading characters from PAREN_SPACE, consumes exactly six characters and
	 * compares them to "select" ignoring case.
	 */
	public String readSelect() {
		reader().skipChar(PAREN_SPACE);
		String token = reader().next(6);
		if (token.equalsIgnoreCase(SELECT) == false) {
			return null;
		} else {
			return token;
		}
	}
	
	/**
	 * Peeks eight characters and consumes them only on a match, so a select list that does not
	 * start with distinct is left for selectClauseElements.
	 */
	public String readDistinct(){
		reader().skipSpaces();
		String token = reader().peek(8);
		String aPiece;
		if (token.equalsIgnoreCase(DISTINCT)) {
			reader().next(8);
			aPiece = token;
		} else {
			return null;
		}
		return aPiece;
	}

	/**
	 * Returns the next four characters without checking them; "into" and "from" are both four
	 * letters.
	 */
	public String readIntoOrFrom(){
		reader().skipSpaces();
		return reader().next(4);
	}
	
	/**
	 * Stops after the first element that no comma follows: "a, b from" gives [a, b] and leaves the
	 * cursor before "from".
	 */
	public List selectClauseElements() {
		List aList = new ArrayList();
		while (reader().atEnd() == false) {
			reader().skipSpaces();
			aList.add(nextSelectClauseElement());
			reader().skipSpaces();
			if (reader().peek() == COMMA){
				reader().next();
			} else {
				return aList;
			}
		}
		return aList;
	}
	
	/**
	 * A delimiter that stops a chunk, such as a dot, is appended and the loop goes on, so "t.col"
	 * stays one element; only a comma or a space ends it.
	 */
	public String nextSelectClauseElement() {
		StringBuffer aBuffer = new StringBuffer();
		while (true) {
			nextDottedNameChunkOn(aBuffer);
			char ch = reader().peek();
			if (ch == COMMA || ch == SPACE) {
				return aBuffer.toString();
			} else{
				aBuffer.append(reader().next());
			}
		}
	}
	
	/**
	 * A quoted chunk is taken whole. Otherwise text is gathered up to a delimiter, and an opening
	 * parenthesis right after it is read as one balanced chunk, so its contents stay in this
	 * element.
	 */
	public void nextDottedNameChunkOn(StringBuffer aBuffer) {
		if (reader().peek() == QUOTE) {
			aBuffer.append(reader().nextDoubleQuotedChunk());
		} else {
			aBuffer.append(reader().gatherUntil(DELIMITERS));
			if (reader().peek() == OPEN_PAREN) {
				aBuffer.append(reader().nextBalancedChunkFrom(OPEN_PAREN, CLOSE_PAREN));
			}
		}
	}

}
