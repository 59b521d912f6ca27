package com.ibm.team.repository.service;

import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.util.MessageBundle;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class Messages {
	private final MessageBundle bundle;
	
	public static Messages getMessages(Class<?> forClass) {
		// A new instance is built on every call; nothing is cached here.
		return new Messages(forClass);
	}

	private Messages(Class<?> forClass) {
		this.bundle = MessageBundle.findBundle(forClass);
	}

	public String getServerString(String key) {
		return bundle.getString(key);
	}
	
	/**
	 * @param key
	 * @param args
	 * @return the message for the key with the arguments filled in
	 */
	public String getServerString(String key, Object... args) {
		return bundle.getString(key, args);
	}
	
	public String getClientString(String key) {
	    // getClientLocales returns null when there is no service context or no servlet request,
	    // e.g. outside HTTP handling.
	    return bundle.findBundle(getClientLocales()).getString(key);
	}
	
	/**
	 * Gets a Message by key, with the specified values in the string
	 * @param key
	 * @param args
	 * @return the message for the key with the arguments filled in
	 */
   public String getClientString(String key, Object... args) {
        return bundle.findBundle(getClientLocales()).getString(key, args);
   }
   
   private static Enumeration<Locale> getClientLocales() {
       ITeamServiceContext context = TeamServiceContext.getCurrent();
       if (context == null)
           return null;
       
       // Guard against a null HttpServletRequest when the service method is not invoked through a servlet
       HttpServletRequest request = context.getHttpServletRequest();
       if (request == null)
           return null;
       
       // Per the servlet API, this holds the Accept-Language locales in preference order, or the
       // server default locale when the header is absent.
       return request.getLocales();
   }

}
