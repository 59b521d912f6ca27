package com.ibm.team.vvc.server.core.util;

import com.google.common.base.Charsets;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.shared.core.models.AbstractModel;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;

public class Util {

	/**
	 * Read once at class load, so a later change to the front-side URL is not seen. For a
	 * front-side URL "<front>", "<front>/x/1" maps to "vvc:x/1" and back.
	 */
	private static final String PUBLIC_VVC_URI_PREFIX = RequestContext.SYSTEM_CONTEXT.getConfigService().getAppFrontSideUrl() + "/";
	private static final String PERSISTED_VVC_URI_PREFIX = "vvc:";

	static Random random = new Random(System.currentTimeMillis());

	/**
	 * @return A millisecond time order for the current time
	 */
	public static BigInteger now() {
		return BigInteger.valueOf(System.currentTimeMillis());
	}

	/**
	 * Converts the given long value to a date value. The long value is
	 * interpretated as a time order value (A number of milliseconds since
	 * 1970-01-01)
	 * 
	 * @param value
	 *            The time order value (A number of milliseconds since
	 *            1970-01-01)
	 * @return A date corresponding to the time order value.
	 */
	public static Date timeOrderValueToDate(final long value) {
		// Equivalent to new Date(value). The calendar's time zone does not affect the resulting
		// instant.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(value);
		return cal.getTime();
	}

	/**
	 * Constructs a Date object from the given string. The string should be
	 * formatted according to the RFC 3339 date/time profile. If the string does
	 * not contain sub seconds they are assumed to be zero.
	 * 
	 * @param s
	 *            The string date/time value.
	 * @return A new Date object reflecting the parsed string value.
	 * @throws ParseException
	 *             In case the string is not formatted correctly.
	 */
	public static Date parseTimeRFC3339(String s) throws ParseException {
		// Inserts ".000" before each 'Z', e.g. "12:30:45Z" becomes "12:30:45.000Z". A string with
		// a numeric offset and no fraction is passed on unchanged.
		if (s.indexOf('.') < 0) { // If there are no sub seconds they are set to 0
			s = s.replace("Z", ".000Z");
		}
		return DateUtil.parseTimeRFC3339(s);
	}

	private static String changePrefix(final String uri, final String oldPrefix, final String newPrefix) {
		// Does not check that uri starts with oldPrefix. It only drops that many leading
		// characters.
		return new StringBuffer(newPrefix).append(uri.substring(oldPrefix.length())).toString();
	}

	/**
	 * @param url
	 *            Full vvc URL
	 * @return jpi (short, vvc:...) version
	 */
	private static String vvcUrlToJpi(final String url) {
		if (url.startsWith(PUBLIC_VVC_URI_PREFIX)) {
			return changePrefix(url, PUBLIC_VVC_URI_PREFIX, PERSISTED_VVC_URI_PREFIX);
		} else {
			return null;
		}
	}

	/**
	 * @param url
	 *            Full non-vvc url
	 * @return jpi (whatever jpi service gives back) version
	 */
	private static String jazzUrlToJpi(String url) {
		// Also matches "https". Without a mapping service the URL is returned unchanged.
		if (url.startsWith("http")) { // Non-vvc url
			final IJPIMappingService jpiMap = RequestContext.SYSTEM_CONTEXT.getConfigService().getJPIMappingService();
			if (jpiMap != null) {
				try {
					url = jpiMap.urlToJpi(url);
				} catch (TeamRepositoryException e) {
					throw new ServerRuntimeException(e);
				}
			}
			return url;
		} else {
			return null;
		}
	}

	/**
	 * Given a full VVC URL return its VVC style (vvc:) JPI, given another
	 * http URL return the JPI from the JPI mapping service, otherwise return
	 * the url unchanged.
	 * 
	 * @param url
	 * @return the JPI, or null if url is null
	 */
	public static String urlToJpi(String url) {
		if (url == null) {
			return null;
		}
		// The VVC prefix is tried first, so a VVC URL that also starts with "http" becomes the
		// vvc: form rather than going to the JPI mapping service.
		String res = vvcUrlToJpi(url);
		if (res != null) {
			return res;
		}
		res = jazzUrlToJpi(url);
		if (res != null) {
			return res;
		}
		return url;
	}

	/**
	 * @param url
	 *            persisted url
	 * @return full vvc public url
	 */
	private static String vvcJpiToUrl(final String url) {

		if (url.startsWith(PERSISTED_VVC_URI_PREFIX)) {
			return changePrefix(url, PERSISTED_VVC_URI_PREFIX, PUBLIC_VVC_URI_PREFIX);
		} else {
			return null;
		}
	}

	/**
	 * @param url
	 *            (some Jazz set url)
	 * @return full public url (whatever jpiService gives back)
	 */
	private static String jazzJpiToUrl(String url) {
		if (url.startsWith("http")) {
			final IJPIMappingService jpiMap = RequestContext.SYSTEM_CONTEXT.getConfigService().getJPIMappingService();
			if (jpiMap != null) {
				try {
					url = jpiMap.jpiToUrl(url);
				} catch (TeamRepositoryException e) {
					throw new ServerRuntimeException(e);
				}
			}
			return url;
		} else {
			return null;
		}
	}

	/**
	 * Inverse of urlToJpi: "vvc:" gets the public prefix, http URLs go through the mapping
	 * service, anything else is returned unchanged, and null gives null.
	 */
	public static String jpiToUrl(final String url) {
		if (url == null) {
			return null;
		}
		String res = vvcJpiToUrl(url);
		if (res != null) {
			return res;
		}
		res = jazzJpiToUrl(url);
		if (res != null) {
			return res;
		}
		return url;
	}

	/**
	 * Throws even when JVM assertions are disabled. With them enabled, an AssertionError comes
	 * first.
	 */
	public static void _assert(final boolean assertion, final String message) {
		assert assertion : message;
		if (!assertion) {
			throw new ServerRuntimeException(message);
		}
	}

	// the part after the last '/', or the whole uri if there is none
	public static String id(String uri) {
		// Uses i > 0, not i >= 0, so "/abc" is returned whole, while "a/b/c" gives "c" and "a/"
		// gives "".
		int i = uri.lastIndexOf('/');
		if (i > 0) {
			return uri.substring(i + 1);
		}
		return uri;
	}

	public static List<String> ids(Collection<String> uris) {
		List<String> res = new ArrayList<String>(uris.size());
		for (String uri : uris) {
			res.add(id(uri));
		}
		return res;
	}

	/**
	 * Convenience method which transforms a collection of models/resources to
	 * their uris.
	 * 
	 * @param resources
	 *            The collection of models to get the uris for.
	 * @return The uris of all models
	 */
	public static List<String> toUris(Collection<? extends AbstractModel> resources) {
		List<String> res = new ArrayList<String>(resources.size());
		for (AbstractModel resource : resources) {
			res.add(resource.getUri());
		}
		return res;
	}

	public static Resource addLDPContainerDataToModel(String subjectUri, String title, Model result) {

		result.setNsPrefix("ldp", "http://www.w3.org/ns/ldp#");
		result.setNsPrefix("vvc", "http://galbenia.net/ns/vvc#");
		result.setNsPrefix("rdf", RDF.getURI());
		result.setNsPrefix("rdfs", RDFS.getURI());
		// The dcterms prefix is only needed when a title property is added below.
		if (title != null) {
			result.setNsPrefix("dcterms", "http://purl.org/dc/terms/");
		}

		Resource container = result.getResource(subjectUri);
		Resource ldpContainerType = result.getResource("http://www.w3.org/ns/ldp#Container");

		Property membershipSubjectProperty = result.createProperty("http://www.w3.org/ns/ldp#membershipSubject");
		Property membershipPredicateProperty = result.createProperty("http://www.w3.org/ns/ldp#membershipPredicate");
		Property membershipObjectProperty = result.createProperty("http://www.w3.org/ns/ldp#membershipObject");

		result.add(container, RDF.type, ldpContainerType);

		// The container is its own membership subject, with rdfs:member as the membership
		// predicate.
		container.addProperty(membershipSubjectProperty, container);
		container.addProperty(membershipPredicateProperty, RDFS.member);
		container.addProperty(membershipObjectProperty, result.getResource("http://www.w3.org/ns/ldp#MemberSubject"));

		if (title != null) {
			Property dcTermsTitleProperty = result.createProperty("http://purl.org/dc/terms/title");
			container.addProperty(dcTermsTitleProperty, title);
		}
		return container;
	}

	public static void addLDPResponseHeader(HttpResponse response) {
		response.setHeader("Link", "<http://www.w3.org/ns/ldp/Resource>; rel=type");
	}

	public static String genETag() {
		// Negating Integer.MIN_VALUE leaves it unchanged, so that one value still gives a string
		// with a leading minus sign.
		int r = random.nextInt();
		if (r < 0) {
			r = -r;
		}
		return Integer.toString(r);
	}

	/**
	 * Convenience method to url-decode a string.
	 * 
	 * @param encoded
	 *            the encoded string.
	 * @return the urldecoded string.
	 */
	public static String urlDecode(final String encoded) {
		try {
			// UTF-8 is always supported, so the catch and the null return are not reached in
			// practice.
			return URLDecoder.decode(encoded, Charsets.UTF_8.toString());
		} catch (UnsupportedEncodingException e) {
			ServerRuntimeException.propagate(e);
		}
		return null;
	}

	/**
	 * Convenience method to url encode a string.
	 * 
	 * @param raw
	 *            the raw string.
	 * @return the urlencoded string.
	 */
	public static String urlEncode(final String raw) {
		try {
			return URLEncoder.encode(raw, Charsets.UTF_8.toString());
		} catch (UnsupportedEncodingException e) {
			ServerRuntimeException.propagate(e);
		}
		return null;
	}

	/**
	 * HashMap order is unspecified. The result does not depend on it only because neither
	 * replacement contains the other key, and a new entry must keep it that way.
	 */
	private final static Map<String, String> metamap;

	static {
		metamap = new HashMap<String, String>();
		metamap.put("*", ".*");
		metamap.put("\\", "\\\\");
	}

	/**
	 * Example: "foo bar" becomes "*foo*bar*", then ".*foo.*bar.*". Only '*' and '\' are
	 * translated, so other regex metacharacters such as '.' or '(' keep their regex meaning.
	 */
	public static String makeFilteredTerm(String regexTerm) {
		// spaces act as wildcards
		regexTerm = regexTerm.replace(" ", "*");
		String filteredTerm = "*" + regexTerm + "*";
		for (String meta : metamap.keySet()) {
			filteredTerm = filteredTerm.replace(meta, metamap.get(meta));
		}
		return filteredTerm;
	}

}
