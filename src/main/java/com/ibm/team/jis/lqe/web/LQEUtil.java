package com.ibm.team.jis.lqe.web;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;

public class LQEUtil {
	
	/**
	 * The first language match wins. Only Chinese also checks the country, to choose between the
	 * simplified and traditional entries.
	 */
	private static final Locale[] SUPPORTED_LOCALES = { Locale.ENGLISH, Locale.GERMAN, Locale.JAPANESE, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE,
															Locale.ITALIAN, Locale.FRENCH, Locale.KOREAN, new Locale("cs"), new Locale("hu"), new Locale("pl"),
															new Locale("pt", "br"), new Locale("ru"), new Locale("es")}; 

	public static String getResourcesPath(HttpServletRequest request) {
		// Any debug parameter switches to the _resources path, even one with an empty value.
		if (request.getParameter("debug") != null) {
			return MessageFormat.format("{0}/_resources", request.getContextPath());
		} 
		return MessageFormat.format("{0}/resources/js", request.getContextPath());
	}

	/**
	 * Returns the best supported locale based on the locales provided by the request.
	 */
	public static Locale getBestSupportedLocale(HttpServletRequest request) {
		return getBestSupportedLocale(request.getLocales());
	}	

	/**
	 * Returns the best supported locale based on the locales provided by 'Accept-Language'
	 * header sent by the user-agent.
	 * 
	 * @param requestedLocales The locales provided by the accept header of the http request 
	 * @return the best supported locale
	 */
	public static Locale getBestSupportedLocale(Enumeration<Locale> requestedLocales) {
		// Requested locales are tried in request order, and the first one with a supported match
		// wins. A null or empty enumeration, or no match at all, falls back to English.
		if (requestedLocales != null) {
			while (requestedLocales.hasMoreElements()) {
				Locale curLocale = requestedLocales.nextElement();
				for (Locale i : SUPPORTED_LOCALES) {
					if (i.getLanguage().equals(curLocale.getLanguage())) {
						if (!curLocale.getLanguage().equals("zh")) {
							return i;
						} else {
							String curCountry = curLocale.getCountry();
							String supportedCountry = i.getCountry();
							// Chinese with no country, SG or CN maps to simplified, and TW or HK
							// maps to traditional. Any other Chinese country matches neither and
							// moves on to the next requested locale.
							if ((curCountry.equals("") || curCountry.equals("SG") || curCountry.equals("CN"))
									&& supportedCountry.equals("CN")) {
								return i;	
							} else if ((curCountry.equals("TW") || curCountry.equals("HK")) && supportedCountry.equals("TW")) {
								return i;
							}
						}
					}
				}
			}
		}
		return Locale.ENGLISH;
	}
	
	/**
	 * A method for encoding strings for use in URLs, using URL-safe Base64.
	 * @param aValue the value to be base64 encoded
	 * @return the encoded value
	 */
	public static String encode( String aValue ) throws UnsupportedEncodingException {
		// Uses the URL-safe alphabet without padding, so "a" encodes to "YQ" rather than "YQ==".
		byte[] b = Base64.encodeBase64URLSafe( aValue.getBytes("UTF-8") );
		return new String( b );
	}

	/**
	 * Decode the given Base64-encoded string.
	 * @param aValue the value to be base64 decoded
	 * @return the decoded value
	 */
	public static String decode( String aValue ) throws UnsupportedEncodingException{
		// The decoder accepts both the standard and URL-safe alphabets, so values from encode
		// round-trip.
		byte[] b = Base64.decodeBase64( aValue.getBytes("UTF-8"));
		return new String( b, "UTF-8" );
	}
}
