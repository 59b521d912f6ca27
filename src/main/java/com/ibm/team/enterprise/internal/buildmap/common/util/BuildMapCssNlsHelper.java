package com.ibm.team.enterprise.internal.buildmap.common.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Useful for implementation clients that need to resolve any NLS lookup symbols
 * that are contained in the buildmap stylesheet.
 * 
 * This implementation reads "/schema/buildmap2.xsl" from the classpath, replaces
 * the ${key} symbols with the translated messages and returns an inputstream for
 * the translated content. If the file is not found, null is returned.
 */
public class BuildMapCssNlsHelper
{
	private static final String UTF_8 = "UTF-8";

	/**
	 * The greedy first group means the last ${...} on a line is matched. Keys may hold only
	 * letters, digits and underscores.
	 */
	private static final String	MSG_PATTERN_STRING	= "(.*)(\\$\\{[0-9a-zA-Z_]*})(.*)";

	private static final Pattern MSG_PATTERN = Pattern.compile(MSG_PATTERN_STRING);
	
	public InputStream getTranslatedContent() throws UnsupportedEncodingException, IOException
	{		
		ResourceBundle resourceBundle = ResourceBundle.getBundle("com.ibm.team.enterprise.build.buildmap.common.nls.messages");
		InputStream is = getClass().getClassLoader().getResourceAsStream("/schema/buildmap2.xsl");
		StringBuffer sb = null;
		if (is != null) {
			sb = new StringBuffer();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is, UTF_8));
	            String line;
	            while ((line = reader.readLine()) != null)
	            {
	                // readLine drops line terminators, so the translated lines are joined with no
	                // newlines between them.
	                sb.append(resourceBundle != null ? translate(line, resourceBundle) : line);
	            }
			} finally {
				is.close();
				if (reader != null) {
					reader.close();
				}
			}
		}
        // When the stylesheet is not on the classpath, is is null and null is returned.
        return sb == null ? is : new ByteArrayInputStream(sb.toString().getBytes(UTF_8));
	}

	private String translate(String line, ResourceBundle resourceBundle) {
		String result = line;
		Matcher m;
		// Each pass substitutes the last remaining symbol, then rescans the rebuilt line. The loop
		// ends once no ${...} is left.
		for(m = MSG_PATTERN.matcher(result); m.find(); m = MSG_PATTERN.matcher(result)) {
			String key = m.group(2);
			// Strips the "${" and "}", e.g. "${col_name}" becomes "col_name".
			key = key.substring(2, key.length()- 1);
			try {
				// When the key is missing, the bare key replaces the symbol. The symbol is then
				// gone, so the rescan does not find it again.
				key = resourceBundle.getString(key);
			} catch (Exception e) {
					//do nothing, the value remains the corresponding key
			}
			result = new StringBuilder(m.group(1)).append(key).append(m.group(3)).toString();
		} 
		return result;
	}

}
