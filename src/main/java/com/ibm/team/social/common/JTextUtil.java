package com.ibm.team.social.common;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JTextUtil {

	private static final Logger LOG = Logger.getLogger(JTextUtil.class.getName());
	
	public static final String Empty = "";
	public static final String DoubleQuote = "\"";
	public static final String Quote = "'";
	public static final String TwoQuotes = "''";
	public static final String Space = " ";
	public static final String DoubleSpace = "  ";
	public static final String NewLine = System.getProperty("line.separator");
	public static final String WindowsNewLine = "\r\n";
	public static final String BackSlashN = "\n";
	public static final String Slash = "/";
	public static final String DoubleSlash = "//";
	public static final String BackSlash = "\\";
	public static final String Comma = ",";
	public static final String Dot = ".";
	public static final String SemiColon = ";";
	public static final String Colon = ":";
	public static final String LessThen = "<";
	public static final String MoreThen = ">";
	public static final String AtSign = "@";
	public static final String Dollar = "$";
	public static final String Asterisk = "@";
	public static final String Ampersand = "&";

	public static final String Zero = "0";
	public static final String One = "1";
	public static final String Two = "2";

	public static final String True = "true";
	public static final String False = "false";

	public static final String Yes = "Yes";
	public static final String No = "No";
	
	public static final String Http = "http";
	public static final String Https = "https";

	public static final String HtmlSpace = "&nbsp;";
	public static final String HtmlNewLine = "<br/>";
	
	/**
	 * Empty language, country and variant, so lower-casing does not follow the default locale's
	 * rules.
	 */
	public static final Locale InvariantLocale = new Locale("", "","");
	
	
	public static boolean IsNullOrEmpty(String text) {
		boolean result = (text == null || text.length() == 0);
		return result;
	}

	/**
	 * c2 is converted to the case of c1, so only c1's case decides the result. For example,
	 * ('a','A') gives true.
	 */
	public static boolean EqualCaseInsensitive(char c1, char c2) {
		boolean result = (c1 == c2);
		if (!result) {
			if (Character.isLowerCase(c1)) {
				result = (c1 == Character.toLowerCase(c2));
			} else {
				result = (c1 == Character.toUpperCase(c2));
			}
		}

		return result;
	}

	public static String getUniStringFromByteArray(byte[] arrExeName) throws UnsupportedEncodingException {
		// Two bytes per char, little-endian. The result is cut at the first NUL char, so a
		// NUL-terminated buffer yields only the text before the terminator.
		String exePath = new String(arrExeName, "UTF-16LE");
		for (int i = 0; i < exePath.length(); i++) {
			if (exePath.charAt(i) == '\0') {
				exePath = exePath.substring(0, i);
				break;
			}
		}
		return exePath;
	}
	
    /**
     * Backslash is checked before '@', and '@' before ':'. "DOM\bob" gives {"bob","DOM"},
     * "bob@dom" gives {"bob","dom"}, and "bob" gives {"bob",""}. Null input throws.
     */
    public static String[] splitUserNameAndDomain(String userName) {
    	String user = "", domain = "";
    	int index = userName.indexOf('\\');
    	if (index != -1) {
    		// <domain>\<user>
    		user = userName.substring(index + 1);
    		domain = userName.substring(0, index);
    	} else {
    		index = userName.indexOf('@');
        	if (index != -1) {
        		// <user>@<domain>
        		domain = userName.substring(index + 1);
        		user = userName.substring(0, index);
        	} else {
        		index = userName.indexOf(':');
            	if (index != -1) {
            		// <domain>:<user>
            		user = userName.substring(index + 1);
            		domain = userName.substring(0, index);
            	} else {
            		user = userName;
            	}
        	}
    	}
    	return new String[]{user, domain};
    }
    
	public static String trim(String origStr, String strToTrim) {
		String res = trimRight(origStr, strToTrim);
		res = trimLeft(res, strToTrim);
		return res;
	}

	public static String trimLeft(String origStr, String strToTrim) {
		if (IsNullOrEmpty(origStr) || IsNullOrEmpty(strToTrim)) return origStr;
		
		int idx = 0;
		// Repeated prefixes are all removed, so ("//a/","/") gives "a/".
		while (origStr.startsWith(strToTrim, idx)) {
			idx += strToTrim.length();
		}
		
		return origStr.substring(idx);
	}

	public static String trimRight(String origStr, String strToTrim) {
		if (IsNullOrEmpty(origStr) || IsNullOrEmpty(strToTrim)) return origStr;
		if (origStr.length() < strToTrim.length()) return origStr;
		
		// Steps back one token length while a copy sits exactly at idx. For ("a//","/"), idx goes
		// 2, 1, 0; it stops because the match is at 1, not 0, and the result is "a".
		int idx = origStr.length()- strToTrim.length();
		while(idx >= 0 && idx == origStr.indexOf(strToTrim, idx)) {
			idx -= strToTrim.length();
		}
		idx += strToTrim.length();
		return origStr.substring(0, idx);
	}
	
	// escape each path-segment
	public static String escapeUrl(String fullUrl) {
		String res;
		int slashIndex;
		// find the first slash after http://
		slashIndex = fullUrl.indexOf('/', fullUrl.indexOf("//")+2);
		String[] segments = fullUrl.substring(slashIndex+1).split("/");
		
		StringBuffer b = new StringBuffer();
		b.append(fullUrl.substring(0, slashIndex));
		
		for (int i=0;i<segments.length;i++) {
			b.append('/');
			try {
				res = URLEncoder.encode(segments[i], "UTF-8");
				// URLEncoder writes a space as '+'. A literal '+' was already encoded as %2B, so
				// only spaces become %20.
				res = res.replaceAll("\\+", "%20");
				b.append(res);
			} catch (UnsupportedEncodingException e) {
				return fullUrl;
			}
		}
		
		return b.toString();
	}



	public static String buildHtmlLink(String link, String caption) {
		StringBuffer buf = new StringBuffer();
		buf.append("<A href=\"");
		buf.append(link);
		buf.append("\">");
		buf.append(caption);
		buf.append("</A>");
		return buf.toString();
	}
	
	public static String appendTrailingSlash(String url) {
		if (url != null && url.endsWith("/")) return url;
		return url + "/";
	}
	
	public static String removeTrailingSlash(String url) {
		if (!IsNullOrEmpty(url) && url.charAt(url.length()-1) == '/') {
			return url.substring(0, url.length()-1);
		}
		return url;
	}
	
	//
	// Converts to lowercase all of server domain name 
	//
	public static String normalizeUrl(String fullUrl) {
		if (IsNullOrEmpty(fullUrl)) return "";
		
		String root = "";
		String path = "";
		
		fullUrl = fullUrl.trim();
		int idx = fullUrl.indexOf("://");
		if (idx >= 0) {
			int slashIndex = fullUrl.indexOf("/", idx+3);
			int backslashIndex = fullUrl.indexOf("\\", idx+3);
			// The root ends at the first '/' or '\' after "://", whichever comes first, or at -1
			// if there is neither.
			int rootEnd = slashIndex < 0 ? backslashIndex : backslashIndex < 0 ? slashIndex : Math.min(slashIndex, backslashIndex);
			if (rootEnd > 0){
				root = fullUrl.substring(0, rootEnd);
				path = fullUrl.substring(rootEnd);
			} else {
				root = fullUrl;
			}
		} else {
			path = fullUrl;
		}
		
		if (!IsNullOrEmpty(path)) {
			path = canonize(path);
		}
		String res = null;
		
		try {
			URI uri = new URI(root.toLowerCase(InvariantLocale));
			uri = new URI(uri.getScheme(), uri.getAuthority(),path,null);
			
			res = uri.toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return res != null ? res : root.toLowerCase(InvariantLocale) + path;
	}
	
	/**
	 * Turns backslashes into '/' and collapses separator runs to one. "/a//b\c" becomes "/a/b/c".
	 * A path with nothing to change is returned as given.
	 */
	private static String canonize(String path) {
		int index = -1;
		for (int i = 0 ;i<path.length() ;i++ ) {
			if (path.charAt(i) == '\\' || (path.charAt(i) == '/' && (i+1) < path.length() && (path.charAt(i + 1) == '/' || path.charAt(i + 1) == '\\'))) {
				index = i;
				break;
			}
		}
		if (index < 0)
			return path;

		StringBuilder sb = new StringBuilder(path.length());
		//  header
		sb.append(path, 0, index);
		//  parsing
		for (int i = index ; i<path.length() ; i++) {
			if (path.charAt(i) == '\\' || path.charAt(i) == '/') {
				int next = i + 1;
				if (next < path.length() && (path.charAt(next) == '\\' || path.charAt(next) == '/')) 
					continue;				
				else
					sb.append('/');
			} else {
				sb.append(path.charAt(i));
			}
		}
			
		return sb.toString();
	}

	public static boolean validateUrl(String url) {
		try {
			// Any throwable, including for null input, gives false.
			URL u = new URL(url);
			if (u != null) {
				return true;
			}
		} catch (Throwable e) {
			// u is not a valid url
		}
		return false;
	}

	public static boolean isMultiline(String text) {
		return IsNullOrEmpty(text) ? false : (text.indexOf('\n') != -1 || text.indexOf('\r') != -1);
	}
	
	public static String toSingleLine(String text) {
		if (!isMultiline(text)) {
			return text;
		}
		// "\r\n" is replaced first so that a Windows line break becomes one space, not two.
		return text.replaceAll("\r\n", "\n").replace('\n', ' ').replace('\r', ' ');
	}
	
	/**
	 * Remove redundant quotes
	 * e.g.<tt>
	 * <li>null to null
	 * <li>"" to (empty)
	 * <li>"ahoj" to ahoj
	 * <li>"ahoj"ahoj to "ahoj"ahoj
	 * <li>aho""j to aho""j
	 * <li>ahoj"" to ahoj""
	 * <li>""ahoj"" to "ahoj"
	 * <li>""ahoj"""" to "ahoj"""
	 * </tt>
	 */
	public static String unquote(String value) {
		// A single char, even a lone quote, is returned as is, since stripping would need two
		// chars.
		if (IsNullOrEmpty(value) || value.length() == 1) {
			return value;
		}
		if (value.startsWith(DoubleQuote) && value.endsWith(DoubleQuote)) {
			return value.substring(1, value.length()-1);
		}
		return value;
	}
	
	public static String quote(String value) {
		return (value == null) ? value : (DoubleQuote + value + DoubleQuote);
	}
	
	public static String substringBefore(String text, String termStr) {
		int termStrIndex = text.indexOf(termStr);
		// If termStr is absent, the whole text is returned. Null text throws.
		return termStrIndex < 0 ? text : text.substring(0, termStrIndex);
	}
	
    /**
     * Formats a messages and replaces single quote with double quotes.
     * 
     * @param pattern
     *            pattern string to use for formatting
     * @param arguments
     *            arguments to use in formatting
     * @return formatted string with single quotes replace with double quotes
     * @see java.text.MessageFormat#format(String, Object[])
     */
    public static String format(String pattern, Object[] arguments) {
        // Doubling makes every apostrophe print literally: "can't {0}" gives "can't x".
        // MessageFormat quoting therefore cannot be used in these patterns.
        String format = duplicateQuotes(pattern);
        return MessageFormat.format(format, arguments);
    }

    /**
     * Formats a messages and replaces single quote with double quotes.
     * 
     * @param pattern
     *            pattern string to use for formatting
     * @param argument
     *            argument to use in formatting
     * @return formatted string with single quotes replace with double quotes
     * @see java.text.MessageFormat#format(String, Object[])
     */
    public static String format(String pattern, Object argument) {
        String format = duplicateQuotes(pattern);
        return MessageFormat.format(format, argument);
    }    

    /**
     * Formats a messages and replaces single quote with double quotes.
     * 
     * @param pattern
     *            pattern string to use for formatting
     * @param argument1
     *            argument to use in formatting
     * @param argument2
     *            argument to use in formatting
     * @return formatted string with single quotes replace with double quotes
     * @see java.text.MessageFormat#format(String, Object[])
     */
    public static String format(String pattern, Object argument1, Object argument2) {
        String format = duplicateQuotes(pattern);
        return MessageFormat.format(format, argument1, argument2);
    }

    public static String formatSize(long size) {
        String res;
        try {
            // size / 1024 is integer division. The result rounds to the nearest KB, and any
            // non-zero size under 1 KB shows as 1: 1536 gives 2, 1535 gives 1, 100 gives 1, 0
            // gives 0.
            long remainder = size % 1024;
            Double kilo = new Double(size / 1024);
            long number = kilo.longValue();
            if (remainder >= 512 || (remainder > 0 && number == 0)) {
                number++;
            }

            // use default locale
            res = NumberFormat.getInstance(Locale.getDefault()).format(number) + CommonMessages.KiloBytes;
        } catch (Throwable ex) {
            LOG.log(java.util.logging.Level.SEVERE, "formatSize failure", ex);
            res = "";
        }
        return res;
    }
    
    public static String capitalize(String inputString)
    {
        String output = "";
        // Null or empty input is returned unchanged.
        if (IsNullOrEmpty(inputString))
            output = inputString;
        else
            output = inputString.substring(0, 1).toUpperCase() + inputString.substring(1);

        return output;
    }

    /**
     * Replaces all single quotes with double quotes for MessageFormat.
     * 
     * @param pattern
     *            pattern string to use for formatting
     * @return string with single quotes replace with double quotes
     */
    private static String duplicateQuotes(String pattern) {
        String new_pattern = pattern.replaceAll("'", "''"); //$NON-NLS-1$//$NON-NLS-2$
        return new_pattern;
    }
    
    
    public static String escapeCharacter(String url, String string) {
    	// '$' is escaped so the result can serve as a regex replacement string.
    	url = url.replace("$", "\\$");
		return url;

    	
	}

    
    /**
     * Check whether the input text consists only of characters in the range 0x24 to 0xFF.
     * 
     * @param text  input text
     * @return true if the text is non-empty and contains only characters in that range, false otherwise
     */
    public static boolean isPrintableASCII(String text) {
    	String regex = "[\\x24-\\xFF]+";
    	// The + requires at least one char, so "" gives false. Null throws.
    	return text.matches(regex);
    }
    
    /**
     * Like Guava's Objects.firstNonNull(value, "")
     * 
     * @return value, or "" if value is null
     */
    public static String nullToEmpty(String value) {
    	return value == null ? "" : value;
    }

    /**
     * Similar to the apache StringUtils.join.
     * Concatenates the elements of a object array separated by a delimiter.
     * <br/>
     * <code>
     * join( new Object[] {1, 2, 3}, "," ) = "1,2,3"
     * </code>
     * <br/>
     * @param arr Object Array. Array may be null.
     * @param delim Additional Delimiter
     * @return String value
     */
    public static String join(Object[] arr, String delim) {
    	StringBuffer buf = new StringBuffer();
        if (arr != null && arr.length > 0) {
            // Elements are appended via their string form, so a null element prints "null". A null
            // or empty array gives "".
            buf.append(arr[0]);
            for (int i=1; i<arr.length; i++)
            {
            	buf.append(delim);
            	buf.append(arr[i]);
            }
        }
        return buf.toString();
    }
 }
