/*
 * Writes a bare HTML credential form that posts a username, a password and a hidden repository
 * key, and works out the authentication endpoint URI from a resource-service request URI.
 */
package com.ibm.team.git.service.internal.util;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.git.service.internal.handlers.AuthHandler;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GitExternalAuthUtil {

	/**
	 * submitUri and repoKey are escaped before they go into attributes; if writing fails, the
	 * status is set to 500 and the stack trace is printed rather than thrown.
	 */
	public static void sendFormResponse(HttpServletRequest request, HttpServletResponse response, String repoKey, String submitUri) {
		
		
		response.setContentType(ContentType.HTML.getValue());
		
		
		try {
			PrintWriter writer = response.getWriter();
			writer.write("<html>");
			
			writer.write("<body>");
			writer.write("<form name=\"creds\" method=\"post\" action=\"" + escapeHtml(submitUri) + "\">");
			writer.write("<input type=\"text\" name=\"username\"/> <br /><br />");
			writer.write("<input type=\"password\" name=\"password\" /> <br /> <br />");
			writer.write("<input type=\"hidden\" name=\"repoKey\" value=\"" + escapeHtml(repoKey) + "\"/>  <br /> <br />");
			writer.write("<input type=\"submit\" value=\"Submit\"/> <br />");
			writer.write("</form>");
			writer.write("</body>");
			writer.write("</html>");
			writer.flush();
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			e.printStackTrace();
		}
		
	}

	// Escapes a value for safe use inside an HTML attribute
	private static String escapeHtml(String value) {
		// Null comes back unchanged, so string concatenation in the caller writes the text "null"
		// into the attribute.
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * Keeps everything before the resource service segment and appends AuthHandler.KEY. For
	 * example, "/ccm/com.ibm.team.git.internal.resources.IGitResourceRestService/x" gives "/ccm"
	 * plus KEY. The segment must be present, because indexOf returns -1 otherwise and substring
	 * then throws StringIndexOutOfBoundsException.
	 */
	public static String computeAuthUri(String uri) {
		int index = uri.indexOf("/com.ibm.team.git.internal.resources.IGitResourceRestService");
		String prefixUri = uri.substring(0, index);
		return prefixUri + AuthHandler.KEY;
	}
}
