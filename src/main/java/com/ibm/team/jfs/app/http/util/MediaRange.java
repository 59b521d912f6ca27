package com.ibm.team.jfs.app.http.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

/**
 * A media range of an Accept or Content-Type header, such as "text/html;level=1;q=0.5", and
 * the content negotiation between the ranges a client accepts and those a server offers
 * (RFC 2616, section 14.1).
 */
public class MediaRange extends ContentRange {

	private static final String ANY = "*"; //$NON-NLS-1$

	/**
	 * @param type the media type, such as "application/rdf+xml" (kept in lower case)
	 * @param parameters its parameters, or null
	 * @param qValue its quality, or null for 1
	 * @param extensions the accept extensions after its quality, or null
	 */
	public MediaRange(String type, HashMap<String, String[]> parameters, Float qValue, HashMap<String, String[]> extensions) {
		super(type == null ? null : type.trim().toLowerCase(Locale.ENGLISH), parameters, qValue, extensions);
	}

	/**
	 * Parses an Accept or Content-Type header value.
	 *
	 * @return the ranges, most preferred first: by quality, then the more specific first (a full
	 *         type before "type/*" before "*&#47;*"); an empty array for null or empty
	 */
	public static MediaRange[] parse(String value) {
		ContentRange[] ranges = ContentRange.parse(value, new RangeParseCallback() {
			@Override
			public ContentRange rangeParsed(String type, HashMap<String, String[]> parameters, Float qValue,
					HashMap<String, String[]> extensions) {
				return new MediaRange(type, parameters, qValue, extensions);
			}

			@Override
			public void preSort(ArrayList<ContentRange> rangeList) {
				// nothing to add
			}

			@Override
			public void postSort(ArrayList<ContentRange> range) {
				// nothing to change
			}
		});
		MediaRange[] mediaRanges = (MediaRange[]) Array.newInstance(MediaRange.class, ranges.length);
		System.arraycopy(ranges, 0, mediaRanges, 0, ranges.length);
		return mediaRanges;
	}

	/**
	 * Orders by quality, then by specificity, then by the number of parameters, the more
	 * specific first; otherwise the order stays.
	 */
	@Override
	public int compareTo(ContentRange that) {
		int byQuality = super.compareTo(that);
		if (byQuality != 0 || !(that instanceof MediaRange)) {
			return byQuality;
		}
		MediaRange other = (MediaRange) that;
		int bySpecificity = other.specificity() - specificity();
		if (bySpecificity != 0) {
			return bySpecificity;
		}
		return other._parameters.size() - _parameters.size();
	}

	/** @return 0 for "*&#47;*" (or "*"), 1 for "type/*", 2 for a full type */
	private int specificity() {
		String[] pair = typeAndSubtype(_type);
		if (ANY.equals(pair[0])) {
			return 0;
		}
		return ANY.equals(pair[1]) ? 1 : 2;
	}

	private static String[] typeAndSubtype(String type) {
		if (type == null || ANY.equals(type)) {
			return new String[] { ANY, ANY };
		}
		int slash = type.indexOf('/');
		return slash == -1 ? new String[] { type, "" } : new String[] { type.substring(0, slash), type.substring(slash + 1) }; //$NON-NLS-1$
	}

	/**
	 * @return how closely this range, as an accepted range, covers the offered one: -1 not at
	 *         all, 0 as "*&#47;*", 1 as "type/*", 2 by its type, 3 by its type and all its
	 *         parameters
	 */
	private int covers(MediaRange offered) {
		String[] accepted = typeAndSubtype(_type);
		String[] offer = typeAndSubtype(offered._type);
		if (ANY.equals(accepted[0])) {
			return 0;
		}
		if (!accepted[0].equals(offer[0])) {
			return -1;
		}
		if (ANY.equals(accepted[1])) {
			return 1;
		}
		if (!accepted[1].equals(offer[1])) {
			return -1;
		}
		if (_parameters.isEmpty()) {
			return 2;
		}
		for (Map.Entry<String, String[]> parameter : _parameters.entrySet()) {
			String[] offeredValues = offered._parameters.get(parameter.getKey());
			if (offeredValues == null || !java.util.Arrays.asList(offeredValues).containsAll(java.util.Arrays.asList(parameter.getValue()))) {
				return -1;
			}
		}
		return 3;
	}

	/**
	 * Negotiates a media type: each offered range gets the quality of the most specific
	 * accepted range that covers it, times its own quality.
	 *
	 * @param accepts the ranges the client accepts
	 * @param offers the ranges the server can produce, in the server's order of preference
	 * @return the offered range of the highest quality above 0 (the first of equals), or null
	 *         if the client accepts none of them
	 */
	public static MediaRange match(MediaRange[] accepts, MediaRange[] offers) {
		if (accepts == null || offers == null) {
			return null;
		}
		MediaRange best = null;
		float bestQuality = 0;
		for (MediaRange offer : offers) {
			int closest = -1;
			float quality = 0;
			for (MediaRange accept : accepts) {
				int cover = accept.covers(offer);
				if (cover > closest) {
					closest = cover;
					quality = accept._qValue;
				}
			}
			quality *= offer._qValue;
			if (closest >= 0 && quality > bestQuality) {
				best = offer;
				bestQuality = quality;
			}
		}
		return best;
	}

	/**
	 * @param contentType a Content-Type or Accept header value
	 * @return the offered range that the value accepts best (see {@link #match(MediaRange[], MediaRange[])}),
	 *         or null
	 */
	public static MediaRange match(String contentType, MediaRange[] offers) {
		return match(parse(contentType), offers);
	}

	/**
	 * Negotiates a media type for a request: its Accept headers (all of anything when it has
	 * none) against the ranges given.
	 *
	 * @return the best of the supported ranges, or null if the request accepts none of them
	 */
	public static MediaRange computePreferredMediaRange(List<MediaRange> supported, HttpRequest request) {
		StringBuilder accept = new StringBuilder();
		for (Header header : request.getHeaders("Accept")) { //$NON-NLS-1$
			if (header.getValue() == null || header.getValue().trim().length() == 0) {
				continue;
			}
			if (accept.length() > 0) {
				accept.append(", "); //$NON-NLS-1$
			}
			accept.append(header.getValue().trim());
		}
		MediaRange[] accepts = parse(accept.toString());
		if (accepts.length == 0) {
			accepts = parse("*/*"); //$NON-NLS-1$
		}
		return match(accepts, supported.toArray(new MediaRange[supported.size()]));
	}
}
