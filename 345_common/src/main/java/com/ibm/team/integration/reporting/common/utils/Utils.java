package com.ibm.team.integration.reporting.common.utils;

import com.ibm.team.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Scanner;

/**
 * Static helpers with no state apart from the normalizing pattern.
 */
public class Utils {
	
	/**
	 * Inside the class, @ and * are escaped literals, so the set is space, double quote, single
	 * quote, slash, @, <, >, *, ?, &, # and $. Each match becomes one underscore, so "My Report/2"
	 * becomes "My_Report_2".
	 */
	private static final String REGEX_NORMALIZE_CHARS = "[ \"'/\\@<>\\*?&#$]";

	/**
	 * Validate if a string can be used as an URL
	 * 
	 * @param uriStr
	 * @return true|false
	 */
	public static boolean validateURL(String uriStr) {
		/* Validate against invalid URL such as FOO (IBM Rational Team Concert - IBM Rational Costing Manager (Beta)) */
		if (uriStr == null || uriStr.length() == 0) {
			return false;
		} else {
			try {
				// the string is accepted only if it parses as a URI and that URI is absolute
				URI uri = new URI(uriStr);
				if (uri.isAbsolute()) {
					return true;
				}
			} catch (URISyntaxException e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Copy file from sourceFile to destFile
	 * 
	 * @param sourceFile
	 * @param destFile
	 * @throws IOException
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
	    if(!destFile.exists()) {
	        destFile.createNewFile();
	    }

	    FileChannel source = null;
	    FileChannel destination = null;

	    try {
	        source = new FileInputStream(sourceFile).getChannel();
	        // FileOutputStream truncates destFile, and source.size() bytes starting at position 0
	        // are requested.
	        destination = new FileOutputStream(destFile).getChannel();
	        destination.transferFrom(source, 0, source.size());
	    }
	    finally {
	        if(source != null) {
	            source.close();
	        }
	        if(destination != null) {
	            destination.close();
	        }
	    }
	}	
	
	/**
	 * Write string to a file
	 * 
	 * @param fileName
	 * @param content
	 * @throws IOException 
	 */
	public static void writeToFile(String fileName, String content) throws IOException {
	    Writer out = null;
	    try {
	    	// No charset is given, so the platform default encoding is used; an existing file is
	    	// truncated.
	    	out = new OutputStreamWriter(new FileOutputStream(fileName));
	    	out.write(content);
	    } finally {
	    	if(out != null) {
	    		out.close();
	    	}
	    }

	}
	
	/**
	 * Read file and return a string
	 * 
	 * @param fileName
	 * @return String
	 * @throws FileNotFoundException
	 */
	public static String readFromFile(String fileName) throws FileNotFoundException {
		
		StringBuilder text = new StringBuilder();
		String NL = System.getProperty("line.separator");
		Scanner scanner = new Scanner(new FileInputStream(fileName));
		try {
			while (scanner.hasNextLine()){
				// Every line, the last included, gets the platform separator. So "a\r\nb" reads
				// back as "a" + NL + "b" + NL, and an empty file gives "".
				text.append(scanner.nextLine() + NL);
		    }
		}
		finally{
			scanner.close();
		}
	    
		return text.toString();
	}
	
	public static String removeParameters(String path) {
		int quertionMarkIndex = path.indexOf('?');
		// The index must be greater than zero, so a path starting with '?' is returned whole.
		// "?a=1" stays "?a=1", while "doc?a=1" becomes "doc".
		if(quertionMarkIndex > 0) {
			return path.substring(0, quertionMarkIndex);
		} else {
			return path;
		}
	}

	public static String forJSON(String originalStr) {
		StringBuilder jsonText = new StringBuilder();
		StringCharacterIterator iterator = new StringCharacterIterator(originalStr);
		char currentChar = iterator.current();
		// An empty string yields DONE at once and gives "". Characters not listed below are copied
		// unchanged.
		while (currentChar != CharacterIterator.DONE ){
			if (currentChar == '"') {
				jsonText.append("\\\"");
			}
			else if (currentChar == '\\') {
				jsonText.append("\\\\");
			}
			else if (currentChar == '/') {
				jsonText.append("\\/");
			}
			else if (currentChar == '\b') {
				jsonText.append("\\b");
			}
			else if (currentChar == '\f') {
				jsonText.append("\\f");
			}
			//	ord 10
			else if (currentChar == '\n') {
				jsonText.append("\\n");
			}
			else if (currentChar == '\r') {
				jsonText.append("\\r");
			}
			//	ord 9
			else if (currentChar == '\t') {
				jsonText.append("\\t");
			}
			else {
				jsonText.append(currentChar);
			}
			currentChar = iterator.next();
		}
		return jsonText.toString();
	}
	
	/**
	 * Get HTML safe string that won't cause HTML injection
	 * 
	 * @param originalStr
	 * @return
	 */
	public static String getSafeHTMLStr(String originalStr) {
		// This delegates to the attribute encoder, which covers a wider character set than
		// encodeForHTML.
		return encodeForHTMLAttribute(originalStr);
	}
	
	/**
	 * Encoding string with < and > that can't be inserted into an HTML tag. replace below HTML tag with safe string to avoid HTML injection
	 * & --> &amp;
	 * < --> &lt;
	 * > --> &gt;
	 * " --> &quot;
	 * ' --> &#x27;
	 * / --> &#x2F;
	 * 
	 * @param originalStr - input string that may contain potentially malicious characters
	 * @return String that all characters within the string have encoded so that they get displayed and are not executed.
	 */
	public static String encodeForHTML(String originalStr) {
		if(originalStr == null) 
			return null;
		
		StringBuilder output = new StringBuilder();
		//iterator nicely decodes multi-byte characters for us
		StringCharacterIterator iterator = new StringCharacterIterator(originalStr);
		char thisChar = iterator.current();

		// Each character is examined once, so an '&' produced by a replacement is never encoded
		// again.
		while (thisChar != CharacterIterator.DONE) {
			//these characters are toxic, replace them with &#...;
			if (thisChar == '&')
				output.append("&amp;");
			else if(thisChar=='<')
				output.append("&lt;");
			else if(thisChar=='>')
				output.append("&gt;");
			else if(thisChar=='\"')
				output.append("&quot;");
			else if(thisChar=='\'')
				output.append("&#x27;");
			else if(thisChar=='/')
				output.append("&#x2F;");
			else
				output.append(thisChar);

			thisChar = iterator.next();
		}

		return output.toString();
	}
	
	/**
	 * Encode a string for use in an HTML attribute, replacing markup and punctuation characters with character references
	 * 
	 * @param originalStr
	 * @return
	 */
	public static String encodeForHTMLAttribute(String originalStr) {
		if(originalStr == null) 
			return null;
		
		StringBuilder output = new StringBuilder();
		//iterator nicely decodes multi-byte characters for us
		StringCharacterIterator iterator = new StringCharacterIterator(originalStr);
		char thisChar = iterator.current();

		while (thisChar != CharacterIterator.DONE) {
			//these characters are toxic, replace them with &#...;
			if (thisChar == '&')
				output.append("&amp;");
			else if(thisChar=='<')
				output.append("&lt;");
			else if(thisChar=='>')
				output.append("&gt;");
			else if(thisChar=='\"')
				output.append("&quot;");
			else if(thisChar=='\'')
				output.append("&#x27;");
			else if(thisChar=='`')
				output.append("&#x60;");
			else if(thisChar=='/')
				output.append("&#x2F;");
			else if(thisChar=='!')
				output.append("&#x21;");
			else if(thisChar=='@')
				output.append("&#x40;");
			else if(thisChar=='$')
				output.append("&#x24;");
			else if(thisChar=='%')
				output.append("&#x25;");
			else if(thisChar=='(')
				output.append("&#x28;");
			else if(thisChar==')')
				output.append("&#x29;");
			else if(thisChar=='=')
				output.append("&#x3D;");
			else if(thisChar=='+')
				output.append("&#x2B;");
			else if(thisChar=='{')
				output.append("&#x7B;");
			else if(thisChar=='}')
				output.append("&#x7D;");
			else if(thisChar=='[')
				output.append("&#x5B;");
			else if(thisChar==']')
				output.append("&#x5D;");
			else if(thisChar=='\n')
				output.append("&#13;");
			else if(thisChar=='\t')
				output.append("&#9;");
			else if(thisChar=='\\')
				output.append("&#92;");
			else
				output.append(thisChar);

			thisChar = iterator.next();
		}

		return output.toString();
	}
	/**
	 * Encoding string to safe string for input field attribute
	 * 
	 * @param originalStr
	 * @return
	 */
	public static String encapeForInputAttribute(String originalStr) {
		if(originalStr == null) 
			return null;
		
		StringBuilder output = new StringBuilder();
		//iterator nicely decodes multi-byte characters for us
		StringCharacterIterator iterator = new StringCharacterIterator(originalStr);
		char thisChar = iterator.current();

		// Only backslash escapes are applied here; single quotes and markup characters are left as
		// they are.
		while (thisChar != CharacterIterator.DONE) {
			//these characters are toxic, escape them with a backslash
			if(thisChar=='\"')
				output.append("\\\"");
			else if(thisChar=='\t')
				output.append("\\t");
			else if(thisChar=='\n')
				output.append("\\n");
			else if(thisChar=='\r')
				output.append("\\r");
			else if(thisChar=='\b')
				output.append("\\b");
			else if(thisChar=='\f')
				output.append("\\f");
			else if(thisChar=='\\')
				output.append("\\\\");
			else
				output.append(thisChar);

			thisChar = iterator.next();
		}

		return output.toString();
	}
	
	/**
	 * Decode a string encoded by the HTML encoding routines back to plain characters
	 * 
	 * &amp; --> &
	 * &lt; --> <
	 * &gt; --> >
	 * &quot; --> "
	 * &#x27; --> '
	 * &#x2F; --> /
	 * 
	 * @param input - encoded string
	 * @return decoded string, in which potentially malicious characters have been decoded for display.
	 */
	public static String decodeForHTML(String input) {
		if(input == null)
			return null;
		
		// Every reference handled below starts with '&', so input without one is returned
		// unchanged.
		if(input.indexOf('&') == -1)
			return input;
		
		input = input.replace("&lt;", "<");
		input = input.replace("&gt;", ">");
		input = input.replace("&quot;", "\"");
		input = input.replace("&#x27;", "'");
		input = input.replace("&#x60;", "`");
		input = input.replace("&#x2F;", "/");
		input = input.replace("&#x21;", "!");
		input = input.replace("&#x40;", "@");
		input = input.replace("&#x24;", "$");
		input = input.replace("&#x25;", "%");
		input = input.replace("&#x28;", "(");
		input = input.replace("&#x29;", ")");
		input = input.replace("&#x3D;", "=");
		input = input.replace("&#x2B;", "+");
		input = input.replace("&#x7B;", "{");
		input = input.replace("&#x7D;", "}");
		input = input.replace("&#x5B;", "[");
		input = input.replace("&#x5D;", "]");
		// Each replacement reverses one reference written by encodeForHTMLAttribute, including the
		// "&#13;" it writes for '\n'.
		input = input.replace("&#13;", "\n");
		input = input.replace("&#9;", "\t");
		//ensure &amp; is the last one being replaces, otherwise other decoded string may contain &, and thus not decoded.
		input = input.replace("&amp;", "&");

		return input;
	}
	/**
	 * encodeURIComponent to safely pass a value related to URI
	 * 
	 * @param input
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String encodeURIComponent(String input) throws UnsupportedEncodingException {
		if (input == null)
			return null;
		
		// UTF-8 is a charset every Java platform must support, so the declared exception does not
		// occur in practice.
		input = URLEncoder.encode(input, "UTF-8");
		// These five replacements undo URLEncoder's escaping of ! ~ ' ( ), so those characters
		// stay literal in the result.
		input = input.replace("%21", "!");
		input = input.replace("%7E", "~");
		input = input.replace("%27", "'");
		input = input.replace("%28", "(");
		input = input.replace("%29", ")");
		// URLEncoder turns a space into '+' and a literal '+' into "%2B", so only former spaces
		// are hit here. For example, "a b+c" encodes to "a+b%2Bc" and then becomes "a%20b%2Bc".
		input = input.replace("+", "%20");
		return input;
	}
	
	/**
	 * Get inner JSON object given JSONObject and path strings
	 * 
	 * @param obj
	 * @param paths
	 * @return
	 */
	public static Object findNestedJSONObject(JSONObject obj, String... paths) {
		Object temp = obj; //JSONObject
		for (String path : paths) {
			// Every value except the last must be a JSONObject, or the cast throws
			// ClassCastException. With no paths, obj itself is returned.
			temp = ((JSONObject)temp).get(path);
		}
		
		return temp;
	}
	
	/**
	 * Compute database friendly schema name given arbitrary string
	 * 
	 * @param title
	 * @return
	 */
	public static String computeSchemaName(String title) {
		String schemaName = title.replaceAll(REGEX_NORMALIZE_CHARS, "_");
		return schemaName;
	}
	
	/**
	 * Compute file name that can be used to the file system
	 * 
	 * @param title
	 * @param extension
	 * @return
	 */
	public static String computeSafeFilename(String title, String extension) {
		String fileName = title.replaceAll(REGEX_NORMALIZE_CHARS, "_");
		// The extension is appended before encoding, so it is encoded too, and characters outside
		// the set above are percent-encoded. For example, title "50%" with ".csv" gives
		// "50%25.csv".
		fileName = fileName + extension;
		try {
			// UTF-8 is always available, so the empty catch below does not run in practice.
			fileName = URLEncoder.encode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {			
		}
		
		return fileName;
	}


}
