/*
 * Turns a JSON text into plain Java objects. ParseJSONText has JSONScanner fill the tokens list,
 * then a recursive-descent pass walks that list by index. Each parse method takes the index of its
 * first token and returns a ParseResult or JSONPair holding the built value and the index just
 * past what it consumed, so callers chain positions without a shared cursor. Objects become
 * HashMap<String,Object>, arrays ArrayList<Object>, strings and numbers their token text, true and
 * false Boolean, and null and undefined Java null. Any scan or grammar error surfaces as a
 * JSONParserException with no message.
 */
package com.ibm.team.vvc.shared.common.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ibm.team.vvc.shared.common.json.JSONToken.TokenKind;

public class JSONParser {
	/**
	 * Filled by the scanner in ParseJSONText, then read by index by the parse methods.
	 */
	private final List<JSONToken> tokens = new ArrayList<JSONToken>();
	
	/**
	 * One object member: its key, its parsed value, and pos, the token index just past the value,
	 * where ParseJSONObject resumes.
	 */
	private static class JSONPair
	{
		private final String key;
		private final Object value;
		private final int pos;
		
		public JSONPair(String key, Object value, int pos)
		{
			this.key = key;
			this.value = value;
			this.pos = pos;
		}
		
		public String getString() {
			return key;
		}
		
		public Object getObject() {
			return value;
		}
		
		public int getPos() {
			return pos;
		}
	};
	
	/**
	 * A scanner failure is turned into a JSONParserException, so callers see one exception type.
	 * Example: "[1,true]" scans to five tokens and returns a list holding the text "1" and
	 * Boolean.TRUE.
	 */
	public Object ParseJSONText(String json) throws JSONParserException
	{
		JSONScanner scanner = new JSONScanner();
		try	{
			scanner.ScanJasonText(json, tokens);
		}
		catch(JSONScanner.JSONScannerException e)
		{
			throw new JSONParserException();
		}
		return ParseJSONRoot(0);
	}
	
	/**
	 * Only an object or array is accepted at the top, so a bare value such as "1", or empty input,
	 * leaves root null and throws. The last check rejects trailing tokens: "{} {}" parses the
	 * first object to pos 2, which differs from the size of 4.
	 */
	private Object ParseJSONRoot(int nPos) throws JSONParserException
	{
		Object root = null;
		int nLocalPos = nPos;
		if((tokens.size() != 0) && (nLocalPos == 0))
		{
			JSONToken token = tokens.get(nLocalPos);
			if(token.getKind() == TokenKind.TK_LCURLYBRACKET)
			{
				ParseResult res = ParseJSONObject(nLocalPos);
				root = res.obj;
				nLocalPos = res.pos;
			}
			else if(token.getKind() == TokenKind.TK_LSQUAREBRACKET)
			{
				ParseResult res = ParseJSONArray(nLocalPos);
				root = res.obj;
				nLocalPos = res.pos;
			}
		}
		
		if(root == null)
			throw new JSONParserException();
		
		if(nLocalPos != tokens.size())
			throw new JSONParserException();
		
		return root;
	}
	
	private ParseResult ParseJSONObject(int nPos) throws JSONParserException
	{
		int nLocalPos = nPos;
		if(nLocalPos >= tokens.size())
			throw new JSONParserException();
		JSONToken firsttoken = tokens.get(nLocalPos);
		if (firsttoken.getKind() != TokenKind.TK_LCURLYBRACKET)
			throw new JSONParserException();
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		nLocalPos++;
		// False until a comma is seen, so a failed pair right after '{' means an empty object,
		// while a failed pair after a comma, as in {"a":1,}, is rethrown.
		boolean elementRequired = false;
		while (true) 
		{
			JSONPair pair = null;
			try
			{
				pair = ParseJSONPair(nLocalPos);
				nLocalPos = pair.getPos();
			}
			catch(JSONParserException e)
			{
				if(elementRequired)
					throw e;

				break;
			}
			
			// HashMap put, so a repeated key keeps the last value; a null or undefined value is
			// stored as a null entry.
			map.put(pair.getString(), pair.getObject());
			
			if(nLocalPos >= tokens.size())
				break;
				
			JSONToken nexttoken = tokens.get(nLocalPos);
			if(nexttoken.getKind() != TokenKind.TK_COMMA)
				break;
		
			nLocalPos++;
			elementRequired = true;
		}
		
		// Reached both for an empty object and after the last pair; the current token must close
		// the object, so {"a":1 "b":2} fails here at the second key.
		if (nLocalPos >= tokens.size())
			throw new JSONParserException();
		
		JSONToken lasttoken = tokens.get(nLocalPos);
		if(lasttoken.getKind() != TokenKind.TK_RCURLYBRACKET)
			throw new JSONParserException();
		
		nLocalPos++;
		return new ParseResult(map, nLocalPos);
	}

	private ParseResult ParseJSONArray(int nPos) throws JSONParserException
	{
		if(nPos >= tokens.size())
			throw new JSONParserException();
		JSONToken firsttoken = tokens.get(nPos);
		if (firsttoken.getKind() != TokenKind.TK_LSQUAREBRACKET)
			throw new JSONParserException();
		
		List<Object> list = new ArrayList<Object>();
		
		nPos++;
		// Same comma rule as objects: [] ends at once because ParseJSONValue throws on ']', but
		// [1,] rethrows.
		boolean elementRequired = false;
		while (true) 
		{
			Object value = null;
			try
			{
				ParseResult res = ParseJSONValue(nPos);
				value = res.obj;
				nPos = res.pos;
			}
			catch(JSONParserException e)
			{
				if(elementRequired)
					throw e;

				break;
			}
			
			list.add(value);
			
			if(nPos >= tokens.size())
				break;
				
			JSONToken nexttoken = tokens.get(nPos);
			if(nexttoken.getKind() != TokenKind.TK_COMMA)
				break;
		
			nPos++;
			elementRequired = true;
		}
		
		if (nPos >= tokens.size())
			throw new JSONParserException();
		
		JSONToken lasttoken = tokens.get(nPos);
		if(lasttoken.getKind() != TokenKind.TK_RSQUAREBRACKET)
			throw new JSONParserException();
		
		nPos++;
		return new ParseResult(list, nPos);
	}

	/**
	 * The key must be a string token, so an unquoted key throws, which ParseJSONObject takes as
	 * the end of the members.
	 */
	private JSONPair ParseJSONPair(int nPos) throws JSONParserException 
	{
		String string;
		ParseResult res;
		Object value;
		
		if(nPos >= tokens.size())
			throw new JSONParserException();

		res = ParseJSONString(nPos);
		string = (String)(res.obj);
		nPos = res.pos;
		
		if(nPos >= tokens.size())
			throw new JSONParserException();
		JSONToken token = tokens.get(nPos);
		if(token.getKind() != TokenKind.TK_COLON)
			throw new JSONParserException();
			
		nPos++;
		res = ParseJSONValue(nPos);
		value = res.obj;
		nPos = res.pos;
		
		return new JSONPair(string, value, nPos);
	}

	private static class ParseResult
	{
		public final Object obj;
		public final int pos;
		
		public ParseResult(Object obj, int pos)
		{
			this.obj = obj;
			this.pos = pos;
		}
	};

	/**
	 * Dispatches on the current token kind; a closing bracket, comma or colon reaches default and
	 * throws, which the array loop relies on to detect an empty array.
	 */
	private ParseResult ParseJSONValue(int nPos) throws JSONParserException
	{
		if(nPos >= tokens.size())
			throw new JSONParserException();
		JSONToken token = tokens.get(nPos);
		ParseResult res;
		
		switch(token.getKind())
		{
		case TK_LCURLYBRACKET:
			res = ParseJSONObject(nPos);
			break;
		case TK_LSQUAREBRACKET:
			res = ParseJSONArray(nPos);
			break;
		case TK_NUMBER:
			res = ParseJSONNumber(nPos);
			break;
		case TK_STRING:
			res = ParseJSONString(nPos);
			break;
		case TK_TRUE:
			res = ParseJSONConst(nPos);
			break;
		case TK_FALSE:
			res = ParseJSONConst(nPos);
			break;
		case TK_NULL:
			res = ParseJSONConst(nPos);
			break;
		case TK_UNDEFINED:
			res = ParseJSONConst(nPos);
			break;
		default:
			throw new JSONParserException();
		}
		return res;
	}

	private ParseResult ParseJSONString(int nPos) throws JSONParserException
	{
		if(nPos >= tokens.size())
			throw new JSONParserException();
		JSONToken token = tokens.get(nPos);
		if(token.getKind() != TokenKind.TK_STRING)
			throw new JSONParserException();
		
		nPos++;
		return new ParseResult(token.getValue(), nPos);
	}
	
	private ParseResult ParseJSONNumber(int nPos) throws JSONParserException
	{
		if(nPos >= tokens.size())
			throw new JSONParserException();
		JSONToken token = tokens.get(nPos);
		if(token.getKind() != TokenKind.TK_NUMBER)
			throw new JSONParserException();
		
		// The number is kept as its source text
		nPos++;
		return new ParseResult(token.getValue(), nPos);
	}

	/**
	 * Both null and undefined leave obj null; any kind other than the four literals throws.
	 */
	ParseResult ParseJSONConst(int nPos) throws JSONParserException 
	{
		if(nPos >= tokens.size())
			throw new JSONParserException();
		JSONToken token = tokens.get(nPos);
		Object obj = null;
		
		switch(token.getKind())
		{
		case TK_TRUE:
			obj = new Boolean(true);
			break;
		case TK_FALSE:
			obj = new Boolean(false);
			break;
		case TK_NULL:
		case TK_UNDEFINED:
			break;
		default:
			throw new JSONParserException();			
		}
		
		nPos++;
		return new ParseResult(obj, nPos);
	}
	
	public static class JSONParserException extends Exception {
		private static final long serialVersionUID = 1610489767948170173L;
	}
}
