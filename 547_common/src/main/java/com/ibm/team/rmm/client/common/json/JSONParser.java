/*
 * Turns JSON text into plain Java values. A JSONScanner first fills the token list; then
 * recursive-descent methods walk that list by index. Each method takes a start position and
 * returns the parsed value together with the position just past it. Objects become HashMaps keyed
 * by string, arrays become ArrayLists, strings and numbers become the token's value, true and
 * false become Booleans, and null and undefined become Java null. A scanner failure, an unexpected
 * token or a leftover token all raise JSONParserException.
 */
package com.ibm.team.rmm.client.common.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONParser {
	/**
	 * Shared by every parse method; the positions they pass around are indexes into this list.
	 */
	private final List<JSONToken> tokens = new ArrayList<>();

	public Object ParseJSONText(String json) throws JSONParserException {
		JSONScanner scanner = new JSONScanner();
		try {
			scanner.ScanJasonText(json, tokens);
		}
		catch (JSONScanner.JSONScannerException e) {
			// The scanner's exception is replaced by the parser's own, so callers only handle
			// JSONParserException.
			throw new JSONParserException();
		}
		
		return ParseJSONRoot(0);
	}

	private Object ParseJSONRoot(int nPos) throws JSONParserException {
		int nLocalPos = nPos;
		if (tokens.size() == 0 || nLocalPos != 0)
			throw new JSONParserException();

		ParseResult res = ParseJSONValue(nLocalPos);
		Object root = res.obj;
		nLocalPos = res.pos;
		// ParseJSONConst yields null for null and undefined, so a document whose whole value is
		// null or undefined is rejected here.
		if (root == null)
			throw new JSONParserException();

		// Every token must be consumed: for the text {} 1, the object ends at position 2 of 3
		// tokens, so this throws.
		if (nLocalPos != tokens.size()) {
			throw new JSONParserException();
		}

		return root;
	}

	private ParseResult ParseJSONObject(int nPos) throws JSONParserException {
		int nLocalPos = nPos;
		if (nLocalPos >= tokens.size())
			throw new JSONParserException();

		JSONToken firsttoken = tokens.get(nLocalPos);
		if (firsttoken.getKind() != JSONToken.TokenKind.TK_LCURLYBRACKET) {
			throw new JSONParserException();
		}

		Map<String, Object> map = new HashMap<String, Object>();
		nLocalPos++;

		// The first pair may be missing, which lets {} parse as an empty map; after a comma a pair
		// is required, so a trailing comma as in {"a":1,} throws.
		boolean elementRequired = false;
		while (true) {
			JSONPair pair = null;
			try {
				pair = ParseJSONPair(nLocalPos);
				nLocalPos = pair.getPos();
			}
			catch (JSONParserException e) {
				if (elementRequired) {
					throw e;
				}
				break;
			}
			if (pair == null)
				throw new JSONParserException();
			
			// A repeated key overwrites the earlier value.
			map.put(pair.getString(), pair.getObject());

			// Running out of tokens leaves the loop, and the check after it then throws.
			if (nLocalPos >= tokens.size())
				break;

			JSONToken nexttoken = tokens.get(nLocalPos);
			if (nexttoken.getKind() != JSONToken.TokenKind.TK_COMMA) {
				break;
			}
			nLocalPos++;
			elementRequired = true;
		}
		if (nLocalPos >= tokens.size())
			throw new JSONParserException();

		JSONToken lasttoken = tokens.get(nLocalPos);
		if (lasttoken.getKind() != JSONToken.TokenKind.TK_RCURLYBRACKET)
			throw new JSONParserException();

		nLocalPos++;

		return new ParseResult(map, nLocalPos);
	}

	private ParseResult ParseJSONArray(int nPos) throws JSONParserException {
		int nLocalPos = nPos;
		if (nLocalPos >= tokens.size())
			throw new JSONParserException();

		JSONToken firsttoken = tokens.get(nLocalPos);
		if (firsttoken.getKind() != JSONToken.TokenKind.TK_LSQUAREBRACKET) {
			throw new JSONParserException();
		}
		
		List<Object> list = new ArrayList<Object>();
		nLocalPos++;

		// Same comma rule as objects: [] gives an empty list, while [1,] throws.
		boolean elementRequired = false;
		while (true) {
			Object value = null;
			try {
				ParseResult res = ParseJSONValue(nLocalPos);
				value = res.obj;
				nLocalPos = res.pos;
			}
			catch (JSONParserException e) {
				if (elementRequired) {
					throw e;
				}
				break;
			}

			// Null and undefined elements are stored as null entries, so [1,null] gives a list of
			// two.
			list.add(value);

			if (nLocalPos >= tokens.size())
				break;

			JSONToken nexttoken = tokens.get(nLocalPos);
			if (nexttoken.getKind() != JSONToken.TokenKind.TK_COMMA) {
				break;
			}
			nLocalPos++;
			elementRequired = true;
		}
		if (nLocalPos >= tokens.size())
			throw new JSONParserException();

		JSONToken lasttoken = tokens.get(nLocalPos);
		if (lasttoken.getKind() != JSONToken.TokenKind.TK_RSQUAREBRACKET)
			throw new JSONParserException();

		nLocalPos++;

		return new ParseResult(list, nLocalPos);
	}

	private JSONPair ParseJSONPair(int nPos) throws JSONParserException {
		int nLocalPos = nPos;
		if (nLocalPos >= tokens.size())
			throw new JSONParserException();

		// Keys must be string tokens; a number or constant key throws.
		ParseResult res = ParseJSONString(nLocalPos);
		String string = (String)res.obj;
		nLocalPos = res.pos;

		if (nLocalPos >= tokens.size())
			throw new JSONParserException();

		JSONToken token = tokens.get(nLocalPos);
		if (token.getKind() != JSONToken.TokenKind.TK_COLON) {
			throw new JSONParserException();
		}
		nLocalPos++;

		res = ParseJSONValue(nLocalPos);
		Object value = res.obj;
		nLocalPos = res.pos;

		return new JSONPair(string, value, nLocalPos);
	}

	/**
	 * Picks the parser from the token kind. Separators and closing brackets throw here, which is
	 * how the object and array loops detect an empty container.
	 */
	private ParseResult ParseJSONValue(int nPos) throws JSONParserException {
		if (nPos >= tokens.size())
			throw new JSONParserException();

		JSONToken token = tokens.get(nPos);
		switch (token.getKind()) {
		case TK_LCURLYBRACKET:
			return ParseJSONObject(nPos);
		case TK_LSQUAREBRACKET:
			return ParseJSONArray(nPos);
		case TK_NUMBER:
			return ParseJSONNumber(nPos);
		case TK_STRING:
			return ParseJSONString(nPos);
		case TK_TRUE:
			return ParseJSONConst(nPos);
		case TK_FALSE:
			return ParseJSONConst(nPos);
		case TK_NULL:
			return ParseJSONConst(nPos);
		case TK_UNDEFINED:
			return ParseJSONConst(nPos);
		default:
			throw new JSONParserException();
		}
	}

	private ParseResult ParseJSONString(int nPos) throws JSONParserException {
		int nLocalPos = nPos;
		if (nLocalPos >= tokens.size())
			throw new JSONParserException();

		JSONToken token = tokens.get(nLocalPos);
		if (token.getKind() != JSONToken.TokenKind.TK_STRING)
			throw new JSONParserException();
		nLocalPos++;

		return new ParseResult(token.getValue(), nLocalPos);
	}

	private ParseResult ParseJSONNumber(int nPos) throws JSONParserException {
		int nLocalPos = nPos;
		if (nLocalPos >= tokens.size())
			throw new JSONParserException();

		JSONToken token = tokens.get(nLocalPos);
		if (token.getKind() != JSONToken.TokenKind.TK_NUMBER) {
			throw new JSONParserException();
		}
		nLocalPos++;

		return new ParseResult(token.getValue(), nLocalPos);
	}

	/**
	 * Null and undefined both produce a null value, but the position still advances past the
	 * token.
	 */
	ParseResult ParseJSONConst(int nPos) throws JSONParserException {
		int nLocalPos = nPos;
		if (nLocalPos >= tokens.size()) {
			throw new JSONParserException();
		}

		JSONToken token = tokens.get(nLocalPos);
		Object obj = null;
		switch (token.getKind()) {
		case TK_TRUE:
			obj = new Boolean(true);
			break;
		case TK_FALSE:
			obj = new Boolean(false);
			break;
		case TK_NULL:
			break;
		case TK_UNDEFINED:
			break;
		default:
			throw new JSONParserException();
		}

		nLocalPos++;
		return new ParseResult(obj, nLocalPos);
	}

	/**
	 * Lets each parse method return both the value and the next position in one object.
	 */
	private class ParseResult {
		public final Object obj;		
		public final int pos;
		
		public ParseResult(Object object, int position) {
			this.obj = object;
			this.pos = position;
		}
	}
	
	/**
	 * Like ParseResult, but also carries the key of an object member.
	 */
	private class JSONPair {
		private final String str;
		private final Object obj;
		private final int pos;
		
		public JSONPair(String string, Object object, int position) {
			this.str = string;
			this.obj = object;
			this.pos = position;
		}

		public String getString() {
			return str;
		}

		public Object getObject() {
			return obj;
		}

		public int getPos() {
			return pos;
		}
	}
	
	/**
	 * Carries no message or cause. As a non-static inner class, it is only created from within a
	 * JSONParser instance.
	 */
	public class JSONParserException extends Exception {				
		private static final long serialVersionUID = 1610489767948170173L;		
	}
}
