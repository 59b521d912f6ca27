/*
 * Splits character text into rows of string tokens on a single delimiter, handling double-quoted
 * values that contain the delimiter, escaped quotes or line breaks. The constructor consumes the
 * whole reader at once. parse joins physical lines until the quotes balance, and parseTokens
 * splits each logical row. getRows returns the collected rows. Static helpers guess a file's
 * charset and delimiter before a tokenizer is built, and map delimiter characters to display
 * names.
 */
package com.ibm.team.workitem.rcp.core.internal.csv;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;
import com.ibm.icu.util.StringTokenizer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CSVTokenizer {
	
	public static final String TAB = "\t"; //$NON-NLS-1$
	public static final String COMMA = ","; //$NON-NLS-1$
	public static final String SEMICOLON = ";"; //$NON-NLS-1$
	public static final String COLON = ":"; //$NON-NLS-1$
	public static final String CARET = "^"; //$NON-NLS-1$	
	public static final String SPACE = " "; //$NON-NLS-1$
	public static final String NEWLINE = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Display names keyed by delimiter text; the keys also form the candidate set that
	 * detectDelimiter scans for.
	 */
	private static final Map<String, String> ALLOWED_DELIMITERS = new HashMap<String, String>();
	static {
		ALLOWED_DELIMITERS.put(TAB, Messages.CSVTokenizer_TAB);
		ALLOWED_DELIMITERS.put(COMMA, Messages.CSVTokenizer_COMMA);
		ALLOWED_DELIMITERS.put(SEMICOLON, Messages.CSVTokenizer_SEMICOLON);
		ALLOWED_DELIMITERS.put(COLON, Messages.CSVTokenizer_COLON);
		ALLOWED_DELIMITERS.put(CARET, Messages.CSVTokenizer_CARET);	
		ALLOWED_DELIMITERS.put(SPACE, Messages.CSVTokenizer_SPACE);
		ALLOWED_DELIMITERS.put(NEWLINE, Messages.CSVTokenizer_NEWLINE);
	}		
	
	private static final char QUOTE = '"';
	
	/**
	 * Java's UTF-16 decoder reads a byte order mark to choose endianness, which is why every
	 * detected UTF-16 variant is mapped to this one name.
	 */
	private static final String DEFAULT_CHARSET = "UTF-16"; //$NON-NLS-1$

	private final Reader fReader;
	private final String fDelimiter;
	
	/**
	 * Used to rejoin the lines of a multi-line quoted value. readLine strips the original line
	 * ends, so the joined value carries this separator instead of whatever the file had.
	 */
	private String fLineSeparator;
	private final List<List<String>> fTokens;
	
	public CSVTokenizer(Reader reader, String delimiter) throws IOException {
		fReader = reader;
		fDelimiter = delimiter;
		fTokens = new ArrayList<List<String>>();
		fLineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
		if (fLineSeparator == null || fLineSeparator.length() == 0) {
			fLineSeparator = "\n"; //$NON-NLS-1$
		}
		parse();
	}
	
	public List<List<String>> getRows() {
		return fTokens;
	}

	private void parse() throws IOException {
		BufferedReader bufReader = null;
		try {
			StringBuilder prevRow = new StringBuilder();
			bufReader= new BufferedReader(fReader);
			String line;
			while ((line = bufReader.readLine()) != null) {
				// Quote-count parity decides whether a quoted value stays open, since escaped
				// quotes come in pairs and leave the parity unchanged. For example, the line a,"x
				// has one quote and is held; the next line y",b has one quote and closes it,
				// giving the row a,"x<separator>y",b.
				int quoteCount = count(line, QUOTE);
				if (prevRow.length() == 0) {
					if (quoteCount == 0 || quoteCount % 2 == 0) { // even multiple quotes or no quotes in line
						List<String> tokens = parseTokens(line);
						if (!tokens.isEmpty()) {
							fTokens.add(tokens);
						}
					} else { // odd multiple quotes hint that value contains newline characters
						prevRow.append(line);
					}
				} else { // previous row contains unescaped quotes
					// While a value is open, lines with no quotes or an even count keep it open
					// and are appended with the separator.
					if (quoteCount == 0 || quoteCount % 2 == 0) {
						prevRow.append(fLineSeparator).append(line);
					} else { // found the line where the quote gets closed
						prevRow.append(fLineSeparator).append(line);
						List<String> tokens = parseTokens(prevRow.toString());
						if (!tokens.isEmpty()) {
							fTokens.add(tokens);
						}
						prevRow.setLength(0);
					}
				}
			}
		} finally {
			// If input ends while a quoted value is still open, the held text in prevRow is not
			// added as a row.
			if (bufReader != null) {
				bufReader.close();
			}
		}
	}

	private int count(String str, char c) {
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Walks the text character by character, tracking whether it is inside quotes. Quote
	 * characters are dropped, except one of each doubled pair. For example, "a""b",c yields the
	 * tokens a"b and c. The delimiter splits only outside quotes, and only matches when fDelimiter
	 * is exactly one character long.
	 */
	private List<String> parseTokens(String line) {
		List<StringBuilder> builderList = new ArrayList<StringBuilder>();
		int tokenIndex = 0;
		boolean inQuotes = false;
		boolean inOpenEscapedQuotes = false;
		 
		// there is at least one token
		builderList.add(new StringBuilder());
		
		for (int i = 0; i < line.length(); i++) {
			char curChar = line.charAt(i);
			if (curChar == QUOTE && !inQuotes) {
				inQuotes = true;
			} else if (curChar == QUOTE && inQuotes) {
				// The first quote of a doubled pair is kept and opens the escape. Checking the
				// next character keeps a lone closing quote from being taken for an escape.
				if (!inOpenEscapedQuotes && i + 1 < line.length() && line.charAt(i + 1) == QUOTE) { // found two successive quotes within a value -> escaped sequence is starting!
					inOpenEscapedQuotes = true;
					// do not increase token counter and append quote to current token
					builderList.get(tokenIndex).append(curChar);
				} else if (i > 0 && line.charAt(i - 1) == QUOTE && inOpenEscapedQuotes) { // found a quote that closes an escaped sequence
					inOpenEscapedQuotes = false;
					// do not increase token counter
				} else { // found the quote that closes the quoted value
					inQuotes = false;
					inOpenEscapedQuotes = false;
				}
			} else if (!inQuotes && String.valueOf(curChar).equals(fDelimiter)) { // found delimiter token, start new token
				++tokenIndex;
				builderList.add(new StringBuilder());
			} else { // value itself
				builderList.get(tokenIndex).append(curChar);
			}
		}
		
		// A row with no delimiter still yields one token, so an empty line returns a single empty
		// string and never an empty list.
		List<String> tokens = new ArrayList<String>(builderList.size());
		for (StringBuilder builder : builderList) {
			tokens.add(builder.toString());
		}
		return tokens;
	}	
	
	/**
	 * Reads only the first line, tokenizing it on every allowed delimiter character with the
	 * delimiters returned as tokens. The second token is therefore whatever separator follows the
	 * first column: id;name,x gives id, then ;. An empty file returns userDelim unchanged, and
	 * characters outside ALLOWED_DELIMITERS cannot be detected.
	 */
	public static String detectDelimiter(String csvFileName, String userDelim) throws IOException {
		String delim = userDelim;
		BufferedReader br = null;
		try {
			File csvFile = new File(csvFileName);
			br = new BufferedReader(new InputStreamReader(new DataInputStream(
				      new FileInputStream(csvFile)), detectCharset(csvFile)));
			String firstLine = null;
			if ((firstLine = br.readLine()) != null) {
				Set<String> allowedDelimiters = ALLOWED_DELIMITERS.keySet();
				String allowedDelims = ""; //$NON-NLS-1$
				for (String allowedDelimiter : allowedDelimiters) {
					allowedDelims += allowedDelimiter;
				}

				// the token following the first column is taken as the delimiter
				StringTokenizer scanner = new StringTokenizer(firstLine,
						allowedDelims, true);
				scanner.nextToken(); // first column
				delim = scanner.nextToken(); // delimiter
			}
		} finally {
			if (br != null) {
				br.close();
			}
		}
		return delim;
	}

	/**
	 * Runs ICU's CharsetDetector over the file's bytes. It falls back to UTF-16 when there is no
	 * match or opening or reading fails, and closes the stream in finally whenever it was opened.
	 */
	public static String detectCharset(File file) {
		CharsetDetector detector = new CharsetDetector();
		BufferedInputStream inputStream = null;
		
		try {
			inputStream = new BufferedInputStream(new FileInputStream(file)); 
			detector.setText(inputStream);
			
			CharsetMatch match = detector.detect();
			
			if (match == null) {
				return DEFAULT_CHARSET;
			} 
			
			if ((match.getName().contains("UTF-16"))) { //$NON-NLS-1$
				return DEFAULT_CHARSET;
			} 
			
			return match.getName();
		} catch (IOException e) {
			// ignore, use default charset instead
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return DEFAULT_CHARSET;
	}
	
	/**
	 * Returns the localized name for a known delimiter, or else the delimiter text itself.
	 */
	public static String getDelimiterName(String delimiterCharacter) {
		return ALLOWED_DELIMITERS.containsKey(delimiterCharacter) ? ALLOWED_DELIMITERS.get(delimiterCharacter) : delimiterCharacter;
	}	
}
