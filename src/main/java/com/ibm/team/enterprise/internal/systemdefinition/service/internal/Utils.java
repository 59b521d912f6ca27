/*
 * Loads classpath resources, resolved relative to this class, either as text or as raw image
 * bytes. Text is decoded as UTF-8 line by line, and unless translation is turned off, each ${key}
 * placeholder in a line is replaced with the client string that Messages returns for the given
 * locales. A missing resource gives null instead of an exception.
 */
package com.ibm.team.enterprise.internal.systemdefinition.service.internal;

import com.ibm.team.enterprise.internal.systemdefinition.service.nls.Messages;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	private static final int MAX_IMAGE_SIZE = 4096;
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	/**
	 * The greedy first group makes each match land on the last placeholder in the line. Group 2
	 * captures the whole ${...} token.
	 */
	private static final String MSG_PATTERN_STRING = "(.*)(\\$\\{[0-9a-zA-Z_]*})(.*)";
	
	private static final Pattern MSG_PATTERN = Pattern.compile(MSG_PATTERN_STRING);

	public static String getStringFromResource(String resourcePath) throws UnsupportedEncodingException, IOException {
		return getStringFromResource(resourcePath, true, null);
	}
	
	public static String getStringFromResource(String resourcePath, boolean translate) throws UnsupportedEncodingException, IOException {
		return getStringFromResource(resourcePath, translate, null);		
	}
	
	public static String getStringFromResource(String resourcePath, boolean translate, Vector<Locale> locales) throws UnsupportedEncodingException, IOException {
		InputStream stream = Utils.class.getResourceAsStream(resourcePath);
		StringBuffer sb = null;
		if (stream != null) {
			sb = new StringBuffer();
			try {
				// readLine drops line terminators and nothing adds them back, so the lines are
				// joined with no separators.
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream, UTF_8));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(translate ? translate(line, locales) : line);
				}
			} finally {
				stream.close();
			}
		}	
		return sb == null ? null : sb.toString();		
	}
	
	public static byte[] getImageFromResource(String resourcePath) throws IOException {		
		InputStream stream = Utils.class.getResourceAsStream(resourcePath);
		byte [] imageData = null;
		if (stream != null) {
			imageData = new byte[MAX_IMAGE_SIZE];
			try {
				BufferedInputStream bis = new BufferedInputStream(stream);
				// A single read fills at most MAX_IMAGE_SIZE bytes, and the buffer is then cut
				// down to the count actually read.
				int len = bis.read(imageData);
				if (len > 0) {
					byte[] resized = new byte[len];
					System.arraycopy(imageData, 0, resized, 0, len);
					imageData = resized;
				}
			} finally {
				stream.close();
			}
		}	
		return imageData;		
	}
	
	/*
	 * if the given string is translatable, translate the string. This translation is done via the 
	 * locales in the clients request.  
	 */
	private static String translate(String line, Vector<Locale> locales) {
		String result = line;
		
		Matcher matcher;
		
		// The matcher is rebuilt on each pass because result changes. For "a ${x} b ${y}", ${y} is
		// replaced first, then ${x}.
		while ((matcher = MSG_PATTERN.matcher(result)).find()) {
			String key = matcher.group(2);
			// Strips "${" and "}", so "${title}" becomes "title".
			key = key.substring(2,key.length()-1);
			
			String value = Messages.getClientString(key, locales);
			
			result = new StringBuilder(matcher.group(1))
					.append(value)
					.append(matcher.group(3)).toString();
		}
	
		return result;
	}

}
