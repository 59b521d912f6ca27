/*
 * Serves an application's localized strings as JavaScript at <app>/Messages.<locale>.js, or at
 * <app>/Messages.mobile.js, where the locale comes from the request instead of the path. One
 * pattern, built at construction from getAppId(), drives handlesUri, getETag and getLocale, and
 * each of them strips any caching form of the uri before matching. getContext resolves the locale
 * and merges the JSON of every IMessagesProvider registered for the app into one object for the
 * template. The static getPath builds the plain path that pages link to.
 */
package com.ibm.team.qp.app;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.CacheSupport;
import com.ibm.team.qp.internal.Activator;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.templated.MessagesTemplate;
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

/**
 * Implementation of &lt;app&gt;/Messages.&lt;locale&gt;.js
 * <p>
 * This resource returns the localized string values of an application as JavaScript.
 * </p>
 * <p>
 * The locale, contextual and mobile specific messages are implemented here.
 * </p>
 * <p>
 * The actual values are supplied by the registered {@link IMessagesProvider} services.
 * </p>
 */
public abstract class ApplicationMessages extends TemplatedResource<MessagesTemplate.MessagesContext, MessagesTemplate> {

	private static final String PROPERTY_APP = "app"; //$NON-NLS-1$
	private static final String MESSAGES_FILE_FORMAT = "%s/Messages.%s.js"; //$NON-NLS-1$
	/**
	 * Group 2 is "mobile", group 4 the language and group 6 the optional country. For
	 * "app/Messages.en-US.js" group 4 is "en" and group 6 is "US", while "app/Messages.mobile.js"
	 * sets only group 2.
	 */
	private final Pattern fMessagesFilePattern;
	
	public ApplicationMessages() {
		super(new MessagesTemplate());
		fMessagesFilePattern = Pattern.compile(getAppId() + "/Messages\\.((mobile)|(([^.-]+)(-([^.-]+))?))\\.js");
	}
	
	@Override
	protected Map<Class<?>, String> getServiceAccessKeyProperties() {
		// Copies the inherited map before adding the "app" key for IMessagesProvider, so the
		// superclass map stays as it was.
		Map<Class<?>, String> props = new HashMap<>(super.getServiceAccessKeyProperties());
		props.put(IMessagesProvider.class, PROPERTY_APP);
		return props;
	}
	
	public String getContentType(String uri, HttpServletRequest request, ISessionContext sessionContext)
			throws HttpException {
		return "application/javascript";		
	}
	
	public boolean handlesUri(String uri) {
		String nonCachedUri = CacheSupport.fromCachingUri(uri);
		Matcher matcher = fMessagesFilePattern.matcher(nonCachedUri);
		if (matcher.matches()) {
			// Locale files are accepted in both plain and caching form, but a mobile file is
			// accepted only in plain form, because its content varies with the request locale.
			if (matcher.group(2) == null || !CacheSupport.isCachingUrl(uri)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For request locale fr_CA a mobile file gets the bundle etag plus "_fr-ca". A locale file
	 * gets only the bundle etag, since its path fixes the locale.
	 */
	public String getETag(String uri, HttpServletRequest request, ISessionContext sessionContext) {
		uri = CacheSupport.fromCachingUri(uri);
		Matcher matcher = fMessagesFilePattern.matcher(uri);
		if (!matcher.matches()) {
			throw new IllegalArgumentException(uri);
		}
		
		// Mobile messages depend on the request locale, so it is part of their etag
		return matcher.group(2) == null
			? Activator.getDefault().getBundleETag()
			: Activator.getDefault().getBundleETag() + "_" + getCode(request.getLocale()).toLowerCase(Locale.ROOT); 
	}
	
	@Override
	protected MessagesTemplate.MessagesContext getContext(String uri, 
			HttpServletRequest request, ISessionContext sessionContext) throws HttpException, IOException {
		// The result holds clientLocale with lowercased language, country and code (de_AT gives
		// "de", "at", "de-at") next to the merged messages. The debug flag only affects
		// serialization.
		Locale clientLocale = getLocale(uri, request);
		boolean debugMode = RequestUtil.inDebugMode(request);

		JSONObject json = new JSONObject();
		
		JSONObject clientLocaleJson = new JSONObject();
		clientLocaleJson.put("language", clientLocale.getLanguage().toLowerCase(Locale.ROOT));
		clientLocaleJson.put("country", clientLocale.getCountry().toLowerCase(Locale.ROOT));
		clientLocaleJson.put("code", getCode(clientLocale).toLowerCase(Locale.ROOT));
		json.put("clientLocale", clientLocaleJson);
		
		json.put("messages", getMessagesJson(uri, clientLocale, request, sessionContext));
		
		return new MessagesTemplate.MessagesContext(json.toString(debugMode));
	}

	protected Locale getLocale(String uri, HttpServletRequest request) {
		uri = CacheSupport.fromCachingUri(uri);
		Matcher matcher = fMessagesFilePattern.matcher(uri);
		if (!matcher.matches()) {
			throw new IllegalArgumentException(uri);
		}

		Locale clientLocale;
		// A mobile path carries no locale, so the request locale is used. Otherwise
		// "app/Messages.de.js" gives new Locale("de") and "app/Messages.pt-BR.js" gives language
		// "pt" with country "BR".
		if (matcher.group(2) != null) {
			clientLocale = request.getLocale();
		} else {
			String lang = matcher.group(4);
			String country = matcher.group(6);
			if (country != null) {
				clientLocale = new Locale(lang, country);
			} else {
				clientLocale = new Locale(lang);
			}
		}
		return clientLocale;
	}

	protected JSONObject getMessagesJson(String uri, Locale clientLocale, HttpServletRequest request, ISessionContext sessionContext) 
			throws HttpException, IOException {
		JSONObject messagesJson = new JSONObject();
		// A provider with a context is nested whole under that key. A provider without one has
		// each of its keys merged at the top level. A key seen twice in either case fails the
		// request with a 500 via addMessage.
		for (IMessagesProvider messagesProvider : getMessagesProviders()) {
			String providerContext = messagesProvider.getContext();
			JSONObject providerMessages = messagesProvider.getMessages(clientLocale);
			if (providerContext != null) {
				addMessage(messagesJson, providerContext, providerMessages);
				messagesJson.put(providerContext, providerMessages);
			} else {
				for(Object key : providerMessages.keySet()) {
					addMessage(messagesJson, key, providerMessages.get(key));
				}
			}
		}
		return messagesJson;
	}
	
	protected List<IMessagesProvider> getMessagesProviders() {
		return getMessagesProviders(getAppId());
	}
	
	protected List<IMessagesProvider> getMessagesProviders(String application) {
		return getServices(application, IMessagesProvider.class);
	}
	
	protected abstract String getAppId();
	
	private void addMessage(JSONObject messagesJson, Object key, Object value) throws HttpException {
		// Duplicate detection relies on put returning the previous value; null means the key was
		// new.
		Object oldValue = messagesJson.put(key, value);
		if (oldValue != null) {
			throw new HttpException(500, NLS.bind(Messages
					.getString("ApplicationMessages_DUPLICATE_KEY"), key, new Object[] { IMessagesProvider.class //$NON-NLS-1$
					.getCanonicalName() })); 
		}
	}
	
	/**
	 * Return the application messages uri for locale <code>locale</code> under app
	 * <code>appId</code>
	 * @param appId
	 * @param locale
	 * @return a non-caching uri
	 */
	public static String getPath(String appId, Locale locale) {
		// getPath("app", new Locale("en", "US")) gives "app/Messages.en-US.js", a path that
		// fMessagesFilePattern matches.
		String code = getCode(locale);
		return String.format(MESSAGES_FILE_FORMAT, appId, code);
	}

	private static String getCode(Locale locale) {
		// A hyphen and the country are added only when a country is present, so Locale("en") gives
		// "en".
		String country = locale.getCountry().isEmpty() ? "" : "-" + locale.getCountry();
		return locale.getLanguage() + country;
	}
	

}
