package com.ibm.team.qp.internal.client.nls;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.internal.Activator;
import com.ibm.team.qp.internal.resources.CacheSupport;
import com.ibm.team.qp.internal.resources.templated.TemplatedResource;
import com.ibm.team.qp.internal.resources.templated.templates.MessagesTemplate;
import com.ibm.team.qp.server.internal.RequestUtil;
import com.ibm.team.qp.transport.IServiceProvider;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Serves Messages.XX.js, generated from the messages bundle, for a locale taken from the file
 * name, or from the request when XX is "mobile".
 */
public class MessagesResource extends
		TemplatedResource<MessagesTemplate.MessagesContext, MessagesTemplate> {
	
	/**
	 * This regex determines whether the specific request can be serviced by this resource.  The format is described below:
	 * 
	 * The request path follows the format <code>Messages.XX.js</code>, where <code>XX</code> has 
	 * the format <code>(mobile)|(([^.-]+)(-([^.-]+))?)</code>
	 *  
	 * All meaningful entries are grouped with group IDs. 
	 * 	
	 *  -----------------------
	 *  
	 *  <b>Messages\.((mobile)|(([^.-]+)(-([^.-]+))?))\.js</b>
	 *     <ul>
	 *     <li><b>Group 1</b> Matches against <b>((mobile)|(([^.-]+)(-([^.-]+))?))</b></li>
	 *     <li><b>Group 2</b> Matches iff the expression is mobile</li> 
	 *     <li><b>Group 3</b> Matches against <b>(([^.-]+)(-([^.-]+))?)</b> </li>
	 *     <li><b>Group 4</b> Matches against <b>([^.-]+)</b></li>
	 *     <li><b>Group 5</b> Matches against <b>(-([^.-]+))</b></li>
	 *     <li><b>Group 6</b> Matches against <b>([^.-]+)</b></li> 
	 *     </ul>
	 *  -----------------------
	 *  
	 *  <b>Mobile</b>
	 *  ------
	 *  
	 *  When the locale specified is, exactly, <code>mobile</code>, the locale of the request is used.
	 *  
	 *  <b>Non-Mobile</b>
	 *  -----------------
	 *  
	 *  For all others, it matches against the format <code>$(LANG)(-$(COUNTRY))?</code>.
	 *  
	 *  That is, a language followed by an optional '-' plus a country code.  None of the specific
	 *  fields are validated, just that the content is non-zero length and contains neither '.' nor '-'.
	 */
	private final Pattern MESSAGES_FILE_PATTERN = Pattern.compile("Messages\\.((mobile)|(([^.-]+)(-([^.-]+))?))\\.js");

	/**
	 * The inverse of MESSAGES_FILE_PATTERN: Locale("pt", "BR") gives "Messages.pt-BR.js", which
	 * the pattern parses back into language "pt" and country "BR".
	 */
	private static final String MESSAGES_FILE_FORMAT = "Messages.%s.js";

	private final Messages fMessages = new Messages();
	
	public MessagesResource(){
		super(new MessagesTemplate());
	}
	
	@Override
	public boolean handlesUri(final String uri) {
		final String nonCachedUri = CacheSupport.fromCachingUri(uri);
		// The _c/<id>/ prefix is stripped first because matches() needs the whole string to be the
		// file name. Cached URLs get a one-year max age, but mobile output depends on each
		// request's locale.
		final Matcher matcher = MESSAGES_FILE_PATTERN.matcher(nonCachedUri);
		// the general Messages.*.js match
		return (matcher.matches() && (
				// a static locale message file
				( matcher.group(2) == null )
				// or a mobile request that is not cached
				|| !CacheSupport.isCachingUrl(uri)));
	}

	@Override 
	public String getETag(final String uri, final HttpServletRequest request) {
		final String resourceUri = CacheSupport.fromCachingUri(uri);
		final Matcher matcher = MESSAGES_FILE_PATTERN.matcher(resourceUri);
		// Only paths already accepted by handlesUri should arrive here; any other path is an
		// IllegalArgumentException.
		if (!matcher.matches())
			throw new IllegalArgumentException(resourceUri);
		// The mobile ETag includes the request's locale code, for example "<bundle etag>_en-us",
		// so responses for different locales never share an ETag.
		return (matcher.group(2) == null) ? // static locale
				Activator.getDefault().getBundleETag() //
				: Activator.getDefault().getBundleETag() + "_"
					+ getCode(request.getLocale()).toLowerCase(Locale.ROOT); // mobile
	}

	@Override
	protected MessagesTemplate.MessagesContext getContext(final String path, final HttpServletRequest req, final IServiceProvider clientServiceProvider) {
		final Locale locale = getLocale(path, req);
		// Indent on 2 spaces when in debug mode
		final boolean verbose = RequestUtil.inDebugMode(req);
		
		final JSONObject data = new JSONObject();
		final JSONObject dataClientLocale = new JSONObject();
		// Both parts are lower-cased, so Locale("en", "US") yields language "en", country "us" and
		// code "en-us".
		dataClientLocale.put("language", locale.getLanguage().toLowerCase(Locale.ROOT));
		dataClientLocale.put("country", locale.getCountry().toLowerCase(Locale.ROOT));
		dataClientLocale.put("code", getCode(locale).toLowerCase(Locale.ROOT)); 
		data.put("clientLocale", dataClientLocale);

		final JSONObject msgJson = fMessages.asJson(locale);
		data.put("messages", msgJson);
		return new MessagesTemplate.MessagesContext(data.toString(verbose));
	}

	/**
	 * Extracts the {@link java.util.Locale Locale} from the path format
	 * <code>Messages.$(LANG)(-$(COUNTRY))?.js</code> plus the variations
	 * described in {@link #MESSAGES_FILE_PATTERN}
	 * 
	 * @param path
	 *            The request path
	 * @param req
	 *            The HTTP request, whose locale is used for mobile requests
	 * @return A {@link java.util.Locale Locale}
	 */
	protected Locale getLocale(final String path, final HttpServletRequest req) {
		final String resourceUri = CacheSupport.fromCachingUri(path);
		final Matcher matcher = MESSAGES_FILE_PATTERN.matcher(resourceUri);
		if (!matcher.matches())
			throw new IllegalArgumentException(resourceUri);
		// For "mobile", group 2 is set and groups 4 and 6 are null. Otherwise group 4 always holds
		// the language.
		if(matcher.group(2) != null) //try to match mobile field
			return req.getLocale();
		final String language = matcher.group(4);
		final String country = matcher.group(6);
		// The fields are passed as they stand, with no validation: "Messages.fr.js" gives
		// Locale("fr") and "Messages.pt-BR.js" gives Locale("pt", "BR").
		return (country != null) ? new Locale(language, country) : new Locale(language);
	}

	/**
	 * Only language and country go into the path, so a locale's variant is not part of it.
	 */
	public static String getPath(final Locale locale) {
		final String code = getCode(locale);
		return String.format(MESSAGES_FILE_FORMAT, code );
	}

	/**
	 * Returns a locale code of the form <code>($(LANG))(-($(COUNTRY)))?</code>.
	 */
	private static String getCode(final Locale locale) {
		// An empty country adds nothing, so Locale("de") gives "de" rather than "de-".
		final String country = locale.getCountry().isEmpty() ? "" : "-"+locale.getCountry();
		final String language = locale.getLanguage()+country;
		return language;
	}
	

}
