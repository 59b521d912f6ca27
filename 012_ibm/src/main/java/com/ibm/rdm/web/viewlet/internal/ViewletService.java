/*
 * Serves viewlet definitions as JSON. The definition file name is taken from the part of the
 * request URI after /ViewletService, and paths with a ".." segment are rejected. The file is read
 * from the classpath under /resources, and its $-prefixed placeholders are replaced with messages
 * for the request locale. The result is returned as UTF-8 JSON. A URI without a definition name,
 * or any exception along the way, produces a 400 response with a text message instead.
 */
package com.ibm.rdm.web.viewlet.internal;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.RestService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import net.galbenia.ajax.BootstrapProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

public class ViewletService extends RestService {
	/**
	 * Marks where the definition name starts in the request URI. It is also the boundary used to
	 * compute the servlet root.
	 */
	private static final String LOCAL_PATH = "/ViewletService";
	private static final String CONTENT_TYPE = "application/json; charset=UTF-8";
	private static final Log LOG = LogFactory.getLog(ViewletService.class);

	
	public void doGet(HttpRequest request, HttpResponse response)
			throws IOException {
			
		try {
			// The same locale is set on the response and later passed to the message lookups in
			// replaceStrings.
			Locale myLocale = RequestParams.getLocale(request.getParams());
			response.setLocale(myLocale);
			
			// Falls back to the URI prefix before /ViewletService when no frontside URL is
			// configured.
			String rootUrl = BootstrapProperties.getFrontsideUrl();
			if (rootUrl == null) {
				rootUrl = getServletRoot(request.getRequestLine().getUri());
			}

			String viewletDef = null;
			String requestURI = request.getRequestLine().getUri();

			// Both markers must be present; otherwise viewletDef stays null and the 400 branch
			// below is taken.
			if ((requestURI.indexOf(LOCAL_PATH) != -1)
					&& (requestURI.indexOf(".json") != -1)) {

				// For "/rdm/ViewletService/WelcomeDefinition.json?x=1", the split gives
				// "/WelcomeDefinition.json?x=1". The substring then ends 5 characters (the length
				// of ".json") past the ".json" index, which yields "WelcomeDefinition.json" and
				// drops the query string.
				requestURI = requestURI.split(LOCAL_PATH)[1];
				// strip off the starting /
				viewletDef = requestURI.substring(1, requestURI
						.indexOf(".json") + 5);
				// The exception is caught below and reported as a 400 with the message "Invalid
				// resource path".
				if (!isWithinResourceFolder(viewletDef)) {
					throw new IllegalArgumentException("Invalid resource path");
				}
			}

			//
			// stream the json definition of the requested viewlet
			//
			response.setStatusCode(200);
			// Status was preset to 200; it is overwritten to 400 here when the URI had no
			// definition name.
			if (viewletDef != null) {
				// The path is resolved against the classpath root, e.g.
				// "/resources/WelcomeDefinition.json".
				String fileContent = readFileAsString("/resources" + "/"
						+ viewletDef);
				// Placeholders are substituted on the text before it is encoded to bytes.
				ByteArrayEntity entity = new ByteArrayEntity(replaceStrings(
						viewletDef, fileContent,myLocale));
				entity.setContentType(CONTENT_TYPE);
				response.setEntity(entity);
			} else {
				response.setStatusCode(400);
				response.setEntity(new StringEntity("Error while reading file, resource cannot be null","utf-8"));
			}

		} catch (Exception e) {
			// Path rejections, read failures and message lookup errors all end here, as a 400
			// carrying the exception's localized message plus a logged warning.
			response.setStatusCode(400);
			response.setEntity(new StringEntity("400 "
					+ "Internal error:" + e.getLocalizedMessage(),"utf-8"));
			LOG.warn("Exception in catalog service:" + request.getRequestLine().getUri(), e);
		}
	}

	/**
	 * Returns the URI prefix before /ViewletService, e.g. "/rdm" for "/rdm/ViewletService/x.json".
	 * It returns null when the marker is absent or at index 0.
	 */
	private static String getServletRoot(String uri) {
		int b_index = uri.indexOf(ViewletService.LOCAL_PATH);
		if (b_index > 0) {
			return uri.substring(0, b_index);
		}
		return null;
	}

	private static boolean isWithinResourceFolder(String path) {
		// Splits on both forward slash and backslash, so "a\..\b" is rejected as well as "a/../b".
		// Only a segment exactly equal to ".." fails; "." or "a..b" pass.
		for (String segment : path.split("[/\\\\]")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	private static String readFileAsString(String filename) throws IOException {
		StringBuffer sb = new StringBuffer();
		// Loads through this class's resource lookup, so the absolute path is resolved from the
		// classpath root.
		InputStream is = ViewletService.class.getResourceAsStream(filename);
		// InputStreamReader without a charset decodes with the platform default encoding.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		// Reads in 2048-character chunks, appending only the count actually read each time.
		char[] buf = new char[2048];
		int chars = 0;
		while ((chars = reader.read(buf)) != -1)
			sb.append(buf, 0, chars);

		reader.close();
		return sb.toString();
	}

	/**
	 * Picks a placeholder set by exact, case-sensitive file name; any other name, including one
	 * with a folder prefix, is returned with its content unchanged. Each "$key" is replaced by
	 * Messages.getString(key, locale). String.replace matches literal substrings, so a new
	 * placeholder whose name begins with an existing one must be replaced before it.
	 */
	private static byte[] replaceStrings(String viewletDef, String fileContent, Locale myLocale) {
		String myDefinition = "";

		if (viewletDef.equals("WelcomeDefinition.json")) {
			// Each branch starts from fileContent and then chains on myDefinition, so every
			// replacement sees the previous ones' output.
			myDefinition = fileContent.replace("$viewlet.welcome.path", Messages.getString("viewlet.welcome.path", myLocale));
		} else if (viewletDef.equals("TipsViewletDefinition.json")) {
			myDefinition = fileContent.replace("$viewlet.prefs.url", Messages.getString("viewlet.prefs.url", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.tipsFeed", Messages.getString("viewlet.prefs.tipsFeed", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.itemsToShow", Messages.getString("viewlet.prefs.itemsToShow", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.user", Messages.getString("viewlet.prefs.user", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.password", Messages.getString("viewlet.prefs.password", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.newWindow", Messages.getString("viewlet.prefs.newWindow", myLocale));
		} else if (viewletDef.equals("RecentRequirementsDefinition.json")) {
			myDefinition = fileContent.replace("$viewlet.prefs.artifactType", Messages.getString("viewlet.prefs.artifactType", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.itemsToShow", Messages.getString("viewlet.prefs.itemsToShow", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.showHistory", Messages.getString("viewlet.prefs.showHistory", myLocale));
		} else if (viewletDef.equals("ArtifactQueryDefinition.json")) {
			myDefinition = fileContent.replace("$viewlet.prefs.artifactType", Messages.getString("viewlet.prefs.artifactType", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.itemsToShow", Messages.getString("viewlet.prefs.itemsToShow", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.query", Messages.getString("viewlet.prefs.query", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.description", Messages.getString("viewlet.prefs.description", myLocale));
		} else if (viewletDef.equals("ReqWithImplWorkItemsDefinition.json")) {
			myDefinition = fileContent.replace("$viewlet.prefs.collection", Messages.getString("viewlet.prefs.collection", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.itemsToShow", Messages.getString("viewlet.prefs.itemsToShow", myLocale));		
			myDefinition = myDefinition.replace("$viewlet.prefs.linkType", Messages.getString("viewlet.prefs.linkType", myLocale));	
			myDefinition = myDefinition.replace("$viewlet.prefs.status", Messages.getString("viewlet.prefs.status", myLocale));	
			myDefinition = myDefinition.replace("$viewlet.calm.totalsItemToQuery",  Messages.getString("viewlet.calm.totalsItemToQuery", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.option.ImplementedBy", Messages.getString("viewlet.prefs.option.ImplementedBy", myLocale));	
			myDefinition = myDefinition.replace("$viewlet.prefs.option.AffectedBy", Messages.getString("viewlet.prefs.option.AffectedBy", myLocale));	
			myDefinition = myDefinition.replace("$viewlet.prefs.option.TrackedBy", Messages.getString("viewlet.prefs.option.TrackedBy", myLocale));	
			myDefinition = myDefinition.replace("$viewlet.prefs.option.ValidatedBy", Messages.getString("viewlet.prefs.option.ValidatedBy", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.option.All", Messages.getString("viewlet.prefs.option.All", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.option.Open", Messages.getString("viewlet.prefs.option.Open", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.option.Resolved", Messages.getString("viewlet.prefs.option.Resolved", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.option.allResolved", Messages.getString("viewlet.prefs.option.allResolved", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.option.allPassed", Messages.getString("viewlet.prefs.option.allPassed", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.option.Passing", Messages.getString("viewlet.prefs.option.Passing", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.option.Failing", Messages.getString("viewlet.prefs.option.Failing", myLocale));
			myDefinition = myDefinition.replace("$viewlet.prefs.option.Unattempted", Messages.getString("viewlet.prefs.option.Unattempted", myLocale));
		} else if (viewletDef.equals("ProjectMembersDefinition.json")) {
			myDefinition = fileContent.replace("$viewlet.prefs.membersPerPage", Messages.getString("viewlet.prefs.membersPerPage", myLocale));		
			myDefinition = myDefinition.replace("$viewlet.prefs.displayType", Messages.getString("viewlet.prefs.displayType", myLocale));	
			myDefinition = myDefinition.replace("$viewlet.prefs.option.detailedListWithPhotos", Messages.getString("viewlet.prefs.option.detailedListWithPhotos", myLocale));	
			myDefinition = myDefinition.replace("$viewlet.prefs.option.simpleList", Messages.getString("viewlet.prefs.option.simpleList", myLocale));	
		} else {
			myDefinition = fileContent;
		}
		byte[] bytes = null;
		try {
			// Encoded as UTF-8 to match the charset declared in CONTENT_TYPE.
			bytes = myDefinition.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// every JRE must support UTF-8, so we should never get here
			bytes = myDefinition.getBytes();
		}
		return bytes;
	}

}
