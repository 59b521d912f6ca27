/*
 * Serves the client message bundle as a rendered script whose name encodes the locale, either
 * "Messages.<language>[-<country>].js" or "Messages.mobile.js". One name pattern drives URI
 * matching, ETag choice and locale resolution, and each of these first strips the caching form of
 * the URI through CacheSupport. getContext packs the resolved locale and the localized messages
 * into JSON for the template. The static getPath builds the file name that index pages link to.
 */
package com.ibm.team.qp.internal.client.nls;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.internal.Activator;
import com.ibm.team.qp.internal.resources.CacheSupport;
import com.ibm.team.qp.internal.resources.templated.TemplatedResource;
import com.ibm.team.qp.internal.resources.templated.templates.MessagesTemplate;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.transport.IServiceProvider;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class MessagesResource extends TemplatedResource<MessagesTemplate.MessagesContext, MessagesTemplate>
{
  private static final String MESSAGES_FILE_FORMAT = "Messages.%s.js";

  /**
   * Group 2 is set only for the mobile name; otherwise group 4 holds the language and group 6 the
   * optional country, e.g. "Messages.en-us.js" gives "en" and "us".
   */
  private final Pattern MESSAGES_FILE_PATTERN = Pattern.compile("Messages\\.((mobile)|(([^.-]+)(-([^.-]+))?))\\.js");

  private final Messages fMessages;

  public MessagesResource()
  {
    super(new MessagesTemplate());
    fMessages = new Messages();
  }

  @Override
  public boolean handlesUri(String uri)
  {
    String nonCachedUri = CacheSupport.fromCachingUri(uri);
    Matcher matcher = MESSAGES_FILE_PATTERN.matcher(nonCachedUri);
    // The mobile name is accepted only when the raw URI is not a caching URL; locale-named files
    // are accepted in either form.
    if (matcher.matches() && ((matcher.group(2) == null) || !CacheSupport.isCachingUrl(uri)))
    {
      return true;
    }
    return false;
  }

  @Override
  public String getETag(String uri, HttpServletRequest request)
  {
    uri = CacheSupport.fromCachingUri(uri);
    Matcher matcher = MESSAGES_FILE_PATTERN.matcher(uri);
    if (!matcher.matches())
    {
      throw new IllegalArgumentException(uri);
    }
    // A locale-named file carries its locale in the URI, so the bundle tag alone is used. The
    // mobile file takes its locale from the request, so the request's lowercased code, e.g.
    // "en-us", is appended after an underscore.
    return (matcher.group(2) == null) ? Activator.getDefault().getBundleETag()
        : Activator.getDefault().getBundleETag() + "_" + getCode(request.getLocale()).toLowerCase(Locale.ROOT);
  }

  protected MessagesTemplate.MessagesContext getContext(String uri, HttpServletRequest request, IServiceProvider serviceProvider)
  {
    Locale locale = getLocale(uri, request);
    // The debug flag is passed to JSON serialization below.
    boolean verbose = RequestUtil.inDebugMode(request);

    JSONObject data = new JSONObject();
    JSONObject localeJson = new JSONObject();
    localeJson.put("language", locale.getLanguage().toLowerCase(Locale.ROOT)); //$NON-NLS-1$
    localeJson.put("country", locale.getCountry().toLowerCase(Locale.ROOT)); //$NON-NLS-1$
    localeJson.put("code", getCode(locale).toLowerCase(Locale.ROOT)); //$NON-NLS-1$
    data.put("clientLocale", localeJson);
    data.put("messages", fMessages.asJson(locale));
    return new MessagesTemplate.MessagesContext(data.toString(verbose));
  }

  protected Locale getLocale(String uri, HttpServletRequest request)
  {
    uri = CacheSupport.fromCachingUri(uri);
    Matcher matcher = MESSAGES_FILE_PATTERN.matcher(uri);
    if (!matcher.matches())
    {
      throw new IllegalArgumentException(uri);
    }
    if (matcher.group(2) != null)
    {
      return request.getLocale();
    }
    String language = matcher.group(4);
    String country = matcher.group(6);
    // The Locale constructor normalizes case, so "Messages.en-us.js" yields en_US.
    return country != null ? new Locale(language, country) : new Locale(language);
  }

  public static String getPath(Locale locale)
  {
    String language = getCode(locale);
    return String.format(MESSAGES_FILE_FORMAT, language);
  }

  /**
   * Joins language and country with a hyphen, e.g. en_US becomes "en-US" and a country-less French
   * locale becomes "fr". getContext and getETag lowercase the result, while getPath keeps its
   * case.
   */
  private static String getCode(Locale locale)
  {
    String country = locale.getCountry().isEmpty() ? "" : "-" + locale.getCountry();
    String language = locale.getLanguage() + country;
    return language;
  }

}
