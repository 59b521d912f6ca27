/*
 * Splits a JSON text into JSONToken entries for JSONParser. ScanJasonText walks the characters
 * once, skips spaces, tabs, CR and LF, emits the six punctuation tokens directly, and hands
 * strings, numbers and the words true, false, null and undefined to helpers chosen by their first
 * character. Each helper checks and consumes one token, records its kind, text and start and end
 * offsets, and returns the index just past it, which becomes the loop's next position. A character
 * that starts no token, or a malformed token, throws JSONScannerException.
 */
package com.ibm.team.vvc.shared.common.json;

import java.util.List;

import com.ibm.team.vvc.shared.common.json.JSONToken.TokenKind;

public class JSONScanner {
	
	private enum State
	{
		ST_MAIN,
		ST_SLASH,
		ST_HEX
	};
	
	/**
	 * Starts on the opening quote and returns the index after the closing one; the token value
	 * holds the decoded content without quotes, while its offsets cover the quotes. Text that ends
	 * before an unescaped quote falls out of the loop and throws.
	 */
	private int ScanJSONString(String json, JSONToken token, int nPos) throws JSONScannerException
	{
		State state;
		StringBuilder strValue;
		char ch;
		int i;
		
		i = nPos;
		if((i >= json.length()) || (json.charAt(i) != '\"'))
			throw new JSONScannerException();
		
		i++;
		state = State.ST_MAIN;
		strValue = new StringBuilder();
		
		while(i < json.length()) {
			ch = json.charAt(i);
			switch(state)
			{
			case ST_MAIN:
				if(ch == '\"')
				{
					token.setToken(TokenKind.TK_STRING, strValue.toString(), nPos, i + 1);
					return i + 1;
				}
				// The backslash itself is not copied; the next character picks the escape.
				if(ch == '\\') {
					state = State.ST_SLASH;
					break;
				}
				strValue.append(ch);
				break;
				
			case ST_SLASH: 
				if (ch == '\"') {
					strValue.append('\"');
					state = State.ST_MAIN;
					break;
				}
				if(ch == '\\') {
					strValue.append('\\');
					state = State.ST_MAIN;
					break;
				}
				if(ch == '/') {
					strValue.append('/');
					state = State.ST_MAIN;
					break;
				}
				if(ch == 'b') {
					strValue.append('\b');
					state = State.ST_MAIN;
					break;
				}
				if(ch == 'f') {
					strValue.append('\f');
					state = State.ST_MAIN;
					break;
				}
				if(ch == 'n') {
					strValue.append('\n');
					state = State.ST_MAIN;
					break;
				}
				if(ch == 'r') {
					strValue.append('\r');
					state = State.ST_MAIN;
					break;
				}
				if(ch == 't') {
					strValue.append('\t');
					state = State.ST_MAIN;
					break;
				}
				if(ch == 'u') {
					state = State.ST_HEX;
					break;
				}
				// Any other escaped character, such as \x, is rejected.
				throw new JSONScannerException();
				
			// Entered on the character after 'u', the first hex digit. Digits 0, 0, 4, 1 give
			// ((0*16+0)*16+4)*16+1 = 65, appended as one char.
			case ST_HEX:
				char hex, hch;
				
				hex = 0;
				// All four digits must lie inside the text, or charAt would run past the end.
				if((i + 3) >= json.length())
					throw new JSONScannerException();
				for(int j = 0; j < 4; j++)
				{
					hch = json.charAt(i + j);
					if(!IsCharHex(hch))
						throw new JSONScannerException();
					hex *= 16;
					hex += GetCharHex(hch);
				}
				strValue.append(hex);
				state = State.ST_MAIN;
				// Skips the four digits; continue bypasses the shared i++ below, so no character
				// is skipped twice.
				i += 4;
				continue;
			}
			i++;
		}
		throw new JSONScannerException();
	}
	
	/**
	 * ASCII 0-9 only, unlike Character.isDigit, which also accepts other Unicode digits.
	 */
	private boolean IsCharDigit(char ch)
	{
		if(ch == '0' || ch == '1' || ch == '2' || ch == '3' || ch == '4' || ch == '5' || ch == '6' || ch == '7' || ch == '8' || ch == '9')
			return true;
		return false;
	}

	private boolean IsCharHex(char ch)
	{
		if(IsCharDigit(ch))
			return true;
		if(ch == 'A' || ch == 'a' || ch == 'B' || ch == 'b' || ch == 'C' || ch == 'c' || ch == 'D' || ch == 'd' || ch == 'E' || ch == 'e' || ch == 'F' || ch == 'f')
			return true;
		return false;
	}

	private char GetCharHex(char ch)
	{
		switch (ch) {
		case '0':
			return 0x0;
		case '1':
			return 0x1;
		case '2':
			return 0x2;
		case '3':
			return 0x3;
		case '4':
			return 0x4;
		case '5':
			return 0x5;
		case '6':
			return 0x6;
		case '7':
			return 0x7;
		case '8':
			return 0x8;
		case '9':
			return 0x9;
		case 'A':
		case 'a':
			return 0xA;
		case 'B':
		case 'b':
			return 0xB;
		case 'C':
		case 'c':
			return 0xC;
		case 'D':
		case 'd':
			return 0xD;
		case 'E':
		case 'e':
			return 0xE;
		case 'F':
		case 'f':
			return 0xF;
		default:
			return 0;
		}
	}

	boolean IsCharSpace(char ch)
	{
		if((ch == ' ') || (ch == '\t') || (ch == '\r') || (ch == '\n'))
			return true;
		return false;
	}

	/**
	 * Length of the run of ASCII digits starting at nPos; 0 when nPos is at or past the end.
	 */
	int FindAllDigits(String json, int nPos)
	{
		int nNum = 0;
		
		while((nPos < json.length()) && IsCharDigit(json.charAt(nPos)))
		{
			nPos++;
			nNum++;
		}

	    return nNum;
	}

	/**
	 * Returns the fraction's length including the point, so ".25" gives 3 and a lone "." gives 1,
	 * which the caller rejects.
	 */
	int FindFracPart(String json, int nPos)
	{
		if (nPos >= json.length())
			return 0;

		/* Need to begin with a decimal point */
		if(json.charAt(nPos) != '.')
			return 0;
		
		/* Count the digits immediately after the decimal point. */
		return FindAllDigits(json, nPos + 1) + 1;
	}

	/**
	 * Returns the exponent's length including the letter and sign: "e+10" gives 4, 'e' followed by
	 * a letter gives 1, and "e-" with no digits gives 2. When 'e' is the last character it returns
	 * 0, leaving the 'e' for the main loop, which has no case for it and throws.
	 */
	int FindExpPart(String json, int nPos)
	{
		int nE;
		char ch;
		
		nE = 0;
		if(nPos >= json.length())
			return 0;
		
		/* Need to begin with a 'e' or 'E' */
		ch = json.charAt(nPos);
		if ((ch != 'E') && (ch != 'e'))
			return 0;
		
		nPos++;
		nE++;
		if (nPos >= json.length())
			return 0;

		/* May have '+' or '-' sign */
		ch = json.charAt(nPos);

		if ((ch == '-') || (ch == '+')) {
			nPos++;
			nE++;
		}

		/* Count the digits */
		return FindAllDigits(json, nPos) + nE ;
	}

	/**
	 * The length check keeps substring inside the text; a shorter or different word throws. The
	 * other literal scanners follow the same pattern.
	 */
	private int ScanJasonConstTrue(String json, JSONToken token, int nPos) throws JSONScannerException
	{
		if((nPos + 3) >= json.length())
			throw new JSONScannerException();
		String strValue = json.substring(nPos, nPos +  4);
		if (!strValue.equals("true"))
			throw new JSONScannerException();
		token.setToken(TokenKind.TK_TRUE, strValue, nPos, nPos + 4);
		return nPos + 4;
	}
	
	private int ScanJasonConstFalse(String json, JSONToken token, int nPos) throws JSONScannerException
	{
		if((nPos + 4) >= json.length())
			throw new JSONScannerException();
		String strValue = json.substring(nPos, nPos +  5);
		if (!strValue.equals("false"))
			throw new JSONScannerException();
		token.setToken(TokenKind.TK_FALSE, strValue, nPos, nPos + 5);
		return nPos + 5;
	}
	
	private int ScanJasonConstNull(String json, JSONToken token, int nPos) throws JSONScannerException
	{
		if((nPos + 3) >= json.length())
			throw new JSONScannerException();
		String strValue = json.substring(nPos, nPos +  4);
		if (!strValue.equals("null"))
			throw new JSONScannerException();
		token.setToken(TokenKind.TK_NULL, strValue, nPos, nPos + 4);
		return nPos + 4;
	}
	
	/**
	 * undefined is not a JSON literal; it is accepted here, and JSONParser maps it to Java null.
	 */
	private int ScanJasonConstUndefined(String json, JSONToken token, int nPos) throws JSONScannerException
	{
		if((nPos + 8) >= json.length())
			throw new JSONScannerException();
		String strValue = json.substring(nPos, nPos +  9);
		if (!strValue.equals("undefined"))
			throw new JSONScannerException();
		token.setToken(TokenKind.TK_UNDEFINED, strValue, nPos, nPos + 9);
		return nPos + 9;
	}
	
	/**
	 * Reads an optional minus, an integer part, then an optional fraction and exponent; the token
	 * value is the exact source text. Example: "-12.5e3" has 2 integer digits, a fraction of 2 and
	 * an exponent of 2, so the token spans 7 characters.
	 */
	private int ScanJasonNumber(String json, JSONToken token, int nPos) throws JSONScannerException
	{
		int i, nDigits, nFrac, nExp;
		String strValue;

		i = nPos;
		if(i >= json.length())
			throw new JSONScannerException();
		
		/* Optional minus sign - there can be at most one minus sign */
		if(json.charAt(i) == '-')
			i++;

		/* Find integer part */
		nDigits = FindAllDigits(json, i);
		if (nDigits == 0)	/* At least one digit is required here */
			throw new JSONScannerException();

		// Checked at the first digit after any minus, so "0" and "-0.5" pass but "007" throws.
		if ((json.charAt(i) == '0') && (nDigits != 1)) /* Leading zeros not allowed */
			throw new JSONScannerException();

		/* Next one */
		i += nDigits;

		/* Find fraction part */
		nFrac = FindFracPart(json, i);
		if (nFrac == 1)
			throw new JSONScannerException();

		/* Next one */
		i += nFrac;

		/* Find exponent part */
		nExp = FindExpPart(json, i);
		if (nExp == 1)
			throw new JSONScannerException();
		// A length of 2 is either 'e' plus a digit or 'e' plus a sign with no digits; only the
		// second is rejected.
		if ((nExp == 2) && !IsCharDigit(json.charAt(i + 1)))
			throw new JSONScannerException();

		/* Next one */
		i += nExp;

		strValue = json.substring(nPos, i);
		token.setToken(TokenKind.TK_NUMBER, strValue, nPos, i);
		return i;
	}
	
	public class JSONScannerException extends Exception
	{
		private static final long serialVersionUID = -7962777932523190532L;
	}
	
	void ScanJasonText(String json, List<JSONToken> tokens) throws JSONScannerException
	{
		JSONToken token;
		String strValue;
		char ch;
		int nPos;
		
		// Each branch advances nPos itself, so the loop has no increment.
		for(nPos = 0; nPos < json.length(); ) {
			ch = json.charAt(nPos);
			if(IsCharSpace(ch)) {
				nPos++;
				continue;
			}
			if(ch == '{') {
				strValue = json.substring(nPos, nPos + 1);
				token = new JSONToken(TokenKind.TK_LCURLYBRACKET, strValue, nPos, nPos + 1);
				nPos++;
				tokens.add(token);
				continue;
			}
			if(ch == '}') {
				strValue = json.substring(nPos, nPos + 1);
				token = new JSONToken(TokenKind.TK_RCURLYBRACKET, strValue, nPos, nPos + 1);
				nPos++;
				tokens.add(token);
				continue;
			}
			if(ch == '[') {
				strValue = json.substring(nPos, nPos + 1);
				token = new JSONToken(TokenKind.TK_LSQUAREBRACKET, strValue, nPos, nPos + 1);
				nPos++;
				tokens.add(token);
				continue;
			}
			if(ch == ']') {
				strValue = json.substring(nPos, nPos + 1);
				token = new JSONToken(TokenKind.TK_RSQUAREBRACKET, strValue, nPos, nPos + 1);
				nPos++;
				tokens.add(token);
				continue;
			}
			if(ch ==':') {
				strValue = json.substring(nPos, nPos + 1);
				token = new JSONToken(TokenKind.TK_COLON, strValue, nPos, nPos + 1);
				nPos++;
				tokens.add(token);
				continue;
			}
			if(ch == ',') {
				strValue = json.substring(nPos, nPos + 1);
				token = new JSONToken(TokenKind.TK_COMMA, strValue, nPos, nPos + 1);
				nPos++;
				tokens.add(token);
				continue;
			}
			if(ch == '"') {
				token = new JSONToken();
				nPos = ScanJSONString(json, token, nPos);
				tokens.add(token);
				continue;
			}
			// A minus or a digit starts a number; a leading '+' or '.' matches no branch and
			// throws.
			if((ch == '-') || IsCharDigit(ch)) {
				token = new JSONToken();
				nPos = ScanJasonNumber(json, token, nPos);
				tokens.add(token);
				continue;
			}
			if(ch == 't') {
				token = new JSONToken();
				nPos = ScanJasonConstTrue(json, token, nPos);
				tokens.add(token);
				continue;
			}
			if(ch == 'f') {
				token = new JSONToken();
				nPos = ScanJasonConstFalse(json, token, nPos);
				tokens.add(token);
				continue;
			}
			if(ch == 'n') {
				token = new JSONToken();
				nPos = ScanJasonConstNull(json, token, nPos);
				tokens.add(token);
				continue;
			}
			if(ch == 'u') {
				token = new JSONToken();
				nPos = ScanJasonConstUndefined(json, token, nPos);
				tokens.add(token);
				continue;
			}
			throw new JSONScannerException();
		}
	}
}
