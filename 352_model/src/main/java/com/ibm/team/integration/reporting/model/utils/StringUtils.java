package com.ibm.team.integration.reporting.model.utils;

import com.ibm.team.integration.reporting.model.messages.SGSMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * A collection of string utility methods.
 */
public class StringUtils
{

    /**
     * Converts a stream to a string.
     */
    public static String stringFromInputStream(InputStream inputStream)
            throws IOException
    {
        // The reader uses the platform default charset. Every line, including the last, ends with
        // '\n', so "\r\n" endings become "\n".
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
        } finally {
            inputStream.close();
        }

        return stringBuilder.toString();
    }

    /**
     * Reads a resource relative to the given class.
     */
    static public String stringFromResource(Class<?> clazz, String resourceName)
            throws IOException
    {
        // A relative name resolves against clazz's package. A leading "/" resolves from the
        // classpath root.
        InputStream gadgetPageStream = clazz.getResourceAsStream(resourceName);
        return stringFromInputStream(gadgetPageStream);
    }

    public static class ParseResult
    {
        /** The section of the original string up to and including the start token */
        public String prefix;

        /** The section of the original string from the end token to the end of the string */
        public String suffix;

        /** The content between the first instance of start_token, and the first instance of end_token */
        public String content;

        /** The index of the start token */
        public int firstIndex;

        /** The index just after the end token */
        public int lastIndex;
    }

    /**
     * Given a string and a START_TOKEN and an END_TOKEN, finds the the first instance of the
     * start token and returns the prefix, suffix, and contents between the start and end tokens.
     * @return ParseResult if the parse was successful, null otherwise
     */
    public static ParseResult parseDelimitedString(String input, String startToken, String endToken)
    {
        ParseResult result = new ParseResult();

        int start, end;
        // For "a[b]c" with "[" and "]", this gives prefix "a[", content "b", suffix "]c",
        // firstIndex 1 and lastIndex 4. The end token is searched only after the start token.
        result.firstIndex = start = input.indexOf(startToken);
        if (start == -1) return null;
        int startTokenLength = startToken.length();
        result.prefix = input.substring(0, start + startTokenLength);
        start += startTokenLength;

        end = input.indexOf(endToken, start);
        if (end == -1) return null;
        result.content = input.substring(start, end);
        result.suffix = input.substring(end);
        result.lastIndex = end + endToken.length();

        return result;
    }

    /** Very similar to Python string.join */
    public static String join(List<String> strings, String delim)
    {
        StringBuffer buffer = new StringBuffer();
        for (String s : strings) {
            // The delimiter depends on buffer length, so leading empty strings add none. ["", "a"]
            // joined with "," gives "a".
            if (buffer.length() > 0) {
                buffer.append(delim);
            }

            buffer.append(s);
        }
        return buffer.toString();
    }

    public static String getLanguage(String acceptLanguageStr) {
    	String emptyStr = "";
    	if (acceptLanguageStr == null) {
    		return emptyStr;
    	}
    	// Returns the first entry with its weight kept, e.g. "fr;q=0.9, en" gives "fr;q=0.9".
    	String langs[] = acceptLanguageStr.split(",");
    	if (langs != null && langs.length != 0) {
    		return langs[0].trim();
    	}
    	return emptyStr;
    }
    
    public static String toLanguageTag(Locale locale) {
    	String emptyStr = "";
    	if (locale == null) {
    		return emptyStr;
    	}
    	
    	// For example, Locale "en_US" gives "en-US".
    	String lang = locale.toString();
    	return lang.replace('_', '-');
    }
    
	public static String getUniqueTitle(String originalTitle,
			HttpServletRequest request, Set<String> titleSet) {
		// This check does not add the title. The copy name goes through the other overload, which
		// adds the chosen title to titleSet.
		if(!titleSet.contains(originalTitle)) {
			return originalTitle;
		} else {
			String newTitle = SGSMessages.getClientString(SGSMessages.WebUI_Query_CopyName, request, new Object[]{originalTitle});
			return getUniqueTitle(titleSet, newTitle);
		}
	}
    
    //	newTitle = "title(1)"...
    public static String getUniqueTitle(Set<String> titleSet, String originalTitle) {
    	String newTitle = originalTitle;
    	int ix = 0;
    	// add both tests and reserves the title, so titleSet is modified. If "Copy" is taken,
    	// "Copy(1)" is tried next, then "Copy(2)", and so on.
    	while(!titleSet.add(newTitle)) {
    		ix++;
    		newTitle = originalTitle + "(" + ix + ")";
    	}
    	return newTitle;
    }
}
