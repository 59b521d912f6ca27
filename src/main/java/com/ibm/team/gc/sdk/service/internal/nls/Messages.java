/*
 * Looks up localized strings from one messages bundle. Client strings use the client's locale
 * through ClientMessages. Server strings use the JVM default locale, from a bundle loaded once at
 * class initialization. It can also pull a numeric error code out of a client message.
 */
package com.ibm.team.gc.sdk.service.internal.nls;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ClientMessages;

import java.util.Locale;
import java.util.ResourceBundle;

public class Messages {

	private static final String
		BUNDLE_NAME = "com.ibm.team.gc.sdk.service.internal.nls.messages"; //$NON-NLS-1$

	private static final ResourceBundle serverLocaleBundle =
		ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), Messages.class.getClassLoader());
	
	public static String getClientString(String key) {
		String message = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
		return message;
	}
	public static String getClientString(String key, Object binding, Object... bindings) {
		return NLS.bind(getClientString(key), binding, bindings);
	}
	
    public static int extractErrorCode(String key) {
        String result = getClientString(key);
        if (result.matches("CRJGC\\d\\d\\d\\d[EWI].*")) { 
            int index = result.indexOf("CRJGC") + 5;
            return Integer.parseInt(result.substring(index, index+4));
        }
        return -1;        
    }
    
	public static String getServerString(String key, Object... bindings) {
		return NLS.bind(serverLocaleBundle.getString(key), bindings, new Object[] {});
	}

	public static String getServerFormatString(String key) {
		return serverLocaleBundle.getString(key);
	}	
	
}
