package com.ibm.team.rtc.service.oslc.util;

public final class MediaUtils {
	
	private MediaUtils() {
		throw new RuntimeException(new StringBuilder("Do not create instances of ").append(getClass().getName()).toString()); //$NON-NLS-1$
	}
	
	/**
	 * Checks if the media type string is accepted by the accepted types string.
	 * 
	 * @param mediaType String identifying media type, for example, text/html.
	 * @param acceptedTypes String with comma-separated accepted media types, for example: text/html,text/plain
	 * @return true if media type string is accepted by accept types string
	 */
	public static boolean mediaAccepted(String mediaType, String acceptedTypes) {
		
		if (mediaType == null) {
			throw new NullPointerException();
		}		
		for (String type : acceptedTypes.split("\\s*,\\s*")) { //$NON-NLS-1$
			if (acceptedMediaType(mediaType, type)) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean acceptedMediaType(String mediaType, String acceptedType) {
		
		if (acceptedType.equals(mediaType)) {
			return true;
		}		
		if ("*/*".equals(acceptedType)) { //$NON-NLS-1$
			return true;
		}		
		return false;
	}	
}
