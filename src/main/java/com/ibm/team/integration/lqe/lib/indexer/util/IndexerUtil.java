package com.ibm.team.integration.lqe.lib.indexer.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderValueParser;

public class IndexerUtil {
	private static final Pattern LINK_PATTERN = Pattern.compile("^\\s*<([^>]+)>\\s*;.*$"); //$NON-NLS-1$
	private static final String REL = "rel"; //$NON-NLS-1$
	private static final String NEXT = "next"; //$NON-NLS-1$
	private static final String LINK = "Link"; //$NON-NLS-1$
	private static final String CANONICAL = "canonical"; //$NON-NLS-1$
	private static final String ETAG = "etag"; //$NON-NLS-1$
	private static final String TYPE = "type"; //$NON-NLS-1$
	private static final String LDP_PAGE = "<http://www.w3.org/ns/ldp#Page>"; //$NON-NLS-1$
	
	/**
	 * Function getNextPageUrlFromResponse takes a response object returned by an earlier query to 
	 * an RDR system, and returns a URL for the 'next' page, should an additional query
	 * need to be executed.
	 * @param response
	 * @return null if no next page is present
	 */
	public static String getNextPageUrlFromResponse(HttpResponse response) {
		String result = null;
		if (response.containsHeader(LINK)) {
			for (Header l : response.getHeaders(LINK)) {
				// Replace rel='next' with rel="next"
				String link = l.getValue().replaceAll("rel='next'", "rel=\"next\""); //$NON-NLS-1$ //$NON-NLS-2$
				// The header parser only unquotes double-quoted values, so without the rewrite
				// above a single-quoted rel would read as 'next' and never match.
				for (HeaderElement e : BasicHeaderValueParser.parseElements(link, BasicHeaderValueParser.INSTANCE)) {
					// The pattern needs the URL in angle brackets followed by ';', so an element
					// with no parameters is skipped.
					Matcher m = LINK_PATTERN.matcher(e.toString());
					if (m.matches()){
						if (m.groupCount() == 1){
							String href = m.group(1);
							NameValuePair param = e.getParameterByName(REL);
							if (param != null && param.getValue().equals(NEXT)){
								// If several elements carry rel="next", the last one read wins.
								result = href;
							}
						}
					}
				}
			}
		}			
		return result;
	}
	
	/**
	 * Returns the etag parameter of the rel="canonical" link when a link also declares type
	 * ldp#Page. Otherwise it falls back to the ETag header, but only when no canonical etag was
	 * found.
	 */
	public static String getEtagFromResponse(HttpResponse response){
		String etag = null;
		boolean usesValidPageType = false;
		if (response.containsHeader(LINK)) {
			for (Header l : response.getHeaders(LINK)) {
				// Replace rel='canonical' with rel="canonical" and rel='type' with rel="type" 
				String link = l.getValue().replaceAll("rel='canonical'", "rel=\"canonical\"").replaceAll("rel='type'", "rel=\"type\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				for (HeaderElement e : BasicHeaderValueParser.parseElements(link, BasicHeaderValueParser.INSTANCE)) {
					String name = e.getName();
					
					NameValuePair param = e.getParameterByName(REL);
					if (param != null){
						if (param.getValue().equals(CANONICAL)){
							//get the value of the etag parameter..
							NameValuePair etagInfo = e.getParameterByName(ETAG);
							if (etagInfo != null){
								etag = etagInfo.getValue();
							}
						}
						// The element name keeps its angle brackets, so it is compared with the
						// bracketed URI.
						if (param.getValue().equals(TYPE) && name.equals(LDP_PAGE)){
							usesValidPageType = true; 
						}
					}
				}
			}
			if (usesValidPageType){
				return etag;
			}
		}
		
		if (etag == null && response.containsHeader("ETag")){ //$NON-NLS-1$
			etag = response.getFirstHeader("ETag").getValue().toString(); //$NON-NLS-1$
		}
		return etag;	
	}
}
