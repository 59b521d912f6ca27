package com.ibm.team.qp.app;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.CacheSupport;
import com.ibm.team.qp.internal.Activator;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.templated.MessagesTemplate;
import com.ibm.team.qp.templated.MessagesTemplate.MessagesContext;
import com.ibm.team.qp.templated.TemplatedResource;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A resource handler for JS localized message loading.  
 */
public abstract class ApplicationMessages extends TemplatedResource<MessagesContext, MessagesTemplate> {
    
	private static final String PROPERTY_APP = "app"; //$NON-NLS-1$
	private static final String MESSAGES_FILE_FORMAT = "%s/Messages.%s.js"; //$NON-NLS-1$
	
	/**
	 * Group 2 is "mobile", group 4 is the language and group 6 the optional country.
	 * "qp/Messages.en-US.js" gives "en" and "US". The app ID is inserted as regex text. It is read
	 * during construction, before subclass fields are set, so getAppId must not depend on them.
	 */
	private final Pattern fMessagesFilePattern = Pattern.compile(getAppId() + "/Messages\\.((mobile)|(([^.-]+)(-([^.-]+))?))\\.js"); //$NON-NLS-1$
    
    public ApplicationMessages() {
        super(new MessagesTemplate());
    }
    
	@Override
	protected Map<Class<?>, String> getServiceAccessKeyProperties() {
		// The superclass map is copied into a new map before the "app" entry is added.
		Map<Class<?>, String> serviceAccessKeyProperties = new HashMap<Class<?>, String>(super.getServiceAccessKeyProperties());
		serviceAccessKeyProperties.put(IMessagesProvider.class, PROPERTY_APP);
		return serviceAccessKeyProperties;
	}

    @Override
	public boolean handlesUri(String uri) {
	    String nonCachedUri = CacheSupport.fromCachingUri(uri);
    	
		Matcher matcher = fMessagesFilePattern.matcher(nonCachedUri);
		// Locale files are handled in plain or caching form. The mobile file takes its locale from
		// the request, so only its plain form is handled.
		if (matcher.matches() && (matcher.group(2)==null || !CacheSupport.isCachingUrl(uri)))
			return true;
		return false;
	}
    
    @Override
    public String getETag(String uri, HttpServletRequest request, ISessionContext sessionContext) {
		uri = CacheSupport.fromCachingUri(uri);
		
		Matcher matcher = fMessagesFilePattern.matcher(uri);
		if (!matcher.matches())
			throw new IllegalArgumentException(uri);
		
		// Locale files carry their locale in the path, so the bundle ETag alone is enough. The
		// mobile file appends the request locale, e.g. "<etag>_en-us".
		return matcher.group(2)==null ? Activator.getDefault().getBundleETag() :
			Activator.getDefault().getBundleETag() + "_" + getCode(request.getLocale()).toLowerCase(Locale.ROOT); //$NON-NLS-1$
	}

    @Override
    protected MessagesContext getContext(String uri, HttpServletRequest request, final ISessionContext sessionContext) throws HttpException, IOException {

        // Throws IllegalArgumentException if the URI is not a messages file, as getETag does.
        Locale locale = getLocale(uri, request);
        boolean verbose = RequestUtil.inDebugMode(request);

        JSONObject data = new JSONObject();

        JSONObject localeJson = new JSONObject();
        localeJson.put("language", locale.getLanguage().toLowerCase(Locale.ROOT)); //$NON-NLS-1$
        localeJson.put("country", locale.getCountry().toLowerCase(Locale.ROOT)); //$NON-NLS-1$
        localeJson.put("code", getCode(locale).toLowerCase(Locale.ROOT));
        data.put("clientLocale", localeJson); //$NON-NLS-1$
        data.put("messages", getMessagesJson(uri, locale, request, sessionContext)); //$NON-NLS-1$

        return new MessagesContext(data.toString(verbose));
    }

	protected Locale getLocale(String uri, HttpServletRequest request) {
		uri = CacheSupport.fromCachingUri(uri);
		
		Matcher matcher = fMessagesFilePattern.matcher(uri);
		if (!matcher.matches())
			throw new IllegalArgumentException(uri);
		
		// Generic mobile file
		if (matcher.group(2)!=null)
			return request.getLocale();
		
		// "Messages.fr.js" leaves group 6 null, which gives a language-only Locale.
		String language = matcher.group(4);
		String country = matcher.group(6);

		Locale locale = country != null ? new Locale(language, country) : new Locale(language);
		
		return locale;
	}

    protected JSONObject getMessagesJson(String uri, Locale locale, HttpServletRequest request, final ISessionContext sessionContext)
            throws HttpException, IOException {

        JSONObject messages = new JSONObject();

        // include messages from aggregated providers
        for (IMessagesProvider messagesProvider : getMessagesProviders()) {
            String context = messagesProvider.getContext();
            JSONObject messagesJson = messagesProvider.getMessages(locale);
            // A context puts the provider's whole object under one key. Two providers with the
            // same context fail like duplicate keys.
            if (context != null) {
                addMessage(messages, context, messagesJson);
                messages.put(context, messagesJson);
            } else {
                // Without a context, keys are merged into the top level. A key already set by an
                // earlier provider fails the request.
                for (Object key : messagesJson.keySet()) {
                    addMessage(messages, key, messagesJson.get(key));
                }
            }
        }

        return messages;
    }
    
    /**
     * Gets a list of all messages providers for the application for this implementation's ID.
     * @return a list of all messages providers for the application for this implementation's ID.
     */
    protected List<IMessagesProvider> getMessagesProviders() {
        return getMessagesProviders(getAppId());
    }

    /**
     * Gets a list of all messages providers for a specified application ID.
     * @param application The Application ID the service is registered with
     * @return a list of all service providers for the specified application ID
     */
    protected List<IMessagesProvider> getMessagesProviders(String application) {
        return getServices(application, IMessagesProvider.class);
    }
	
	/**
	 * Gets the app ID associated with this handler
	 * @return the app ID associated with this handler
	 */
	protected abstract String getAppId();

	/**
	 * Add an entry to the JSON object messages detecting if the key is already present.
	 * @param messages the JSON object messages
	 * @param key the message map key
	 * @param value the message map value
	 */
	private void addMessage(JSONObject messages, Object key, Object value) throws HttpException {
		// put returns the earlier value, so a non-null result means a second provider supplied the
		// same key. The response is then a 500.
		if (messages.put(key, value) != null) {
			throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, NLS.bind(Messages.getString("ApplicationMessages_DUPLICATE_KEY"), key, IMessagesProvider.class.getCanonicalName())); //$NON-NLS-1$
		}
	}

	/**
	 * Builds a path that fmMessagesFilePattern accepts: "qp" with Locale("en","US") gives
	 * "qp/Messages.en-US.js". Case is kept here, while getETag lower-cases.
	 */
	public static String getPath(String appId, Locale locale) {
		String language = getCode(locale);

        return String.format(MESSAGES_FILE_FORMAT, appId, language);
	}
	
	private static String getCode(Locale locale) {
		// An empty country is dropped, which gives "en" rather than "en-".
		String country = locale.getCountry().isEmpty() ?"":"-"+locale.getCountry(); //$NON-NLS-1$ //$NON-NLS-2$
		String language = locale.getLanguage()+country;
		return language;
	}

}
