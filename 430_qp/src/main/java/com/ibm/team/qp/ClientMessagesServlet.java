/*
 * Serves every client message string from the Messages bundle as one JSON object, with each value
 * resolved against the request's accepted locales and a "clientLanguage" entry added. doGet first
 * builds an ETag from the request language and a random value made once per class load. It then
 * lets handleETag answer with 412 or 304 from the If-Match and If-None-Match headers. Only when
 * neither applies does respond build and write the body, so cached copies go stale once the class
 * is loaded again.
 */
package com.ibm.team.qp;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.internal.client.nls.Messages;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("restriction")
public class ClientMessagesServlet extends HttpServlet {

	private static final long serialVersionUID = 7814461700160375582L;

	/**
	 * Generated once during class initialisation, so ETags stay stable within one run and change
	 * after a restart.
	 */
	private static final String SERVER_STATE_HASH = UUID.generate().getUuidValue();
	
	
	@Override
	public void init(ServletConfig config) throws ServletException {
	}
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// handleETag returns true once it has set a 412 or 304 status, and then no body is
		// written.
		if (handleETag(computeEtag(req), req, resp)) {
            return;
        }
		respond(req,resp);
	}	
	
	/**
	 * The country is ignored, so en_US and en_GB get the same tag; for language "de" the result is
	 * a quote, "de", the hash and a closing quote.
	 */
	private String computeEtag(HttpServletRequest req) {
		/* the resulting Etag needs to change when the server restarts for example.
		 * it also needs to change depending on the locale 
		 * so an ETag value is a combination of these 2 factors
		 */
		return new StringBuilder("\"").append(req.getLocale().getLanguage()).append(SERVER_STATE_HASH).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@SuppressWarnings("unchecked")
	private boolean handleETag(String etag, HttpServletRequest request, HttpServletResponse response) {
		String ifMatch = request.getHeader("If-Match"); //$NON-NLS-1$
        // "*" matches any current representation, so only a concrete list is checked, and a list
        // lacking this ETag ends the request with 412.
        if (ifMatch != null && !ifMatch.equals("*")) { //$NON-NLS-1$
            List<String> tags = HttpUtil.splitHashRuleHeader(ifMatch, 1, Integer.MAX_VALUE);
            if (!tags.contains(etag)) { // there should only be 1
                response.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
                return true;
            }
        }
        //if no header or it did match then send one here

        // Generate substitution header
        response.setHeader("ETag", etag); //$NON-NLS-1$

        String ifNoneMatch = request.getHeader("If-None-Match"); //$NON-NLS-1$
        if (ifNoneMatch != null) {
        	List<String> tags = HttpUtil.splitHashRuleHeader(ifNoneMatch, 1, Integer.MAX_VALUE);
            // A "*" here always counts as a match and yields 304.
            if (tags.contains(etag) || ifNoneMatch.equals("*")) { //$NON-NLS-1$
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                return true;
            }
        }
        return false;
	}
	
	private void respond(HttpServletRequest req, HttpServletResponse resp) throws IOException, UnsupportedEncodingException {
		JSONObject respJson = new JSONObject();
		// Bundle keys drive the loop, so the JSON has exactly one entry per key, plus
		// clientLanguage.
		Set<String> keySet = Messages.keySet();
		for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
			String nextKey = iter.next();
			respJson.put(nextKey, Messages.getClientString(nextKey, req.getLocales()));
		}
		// Written after the loop, so it replaces any bundle key that has the same name.
		respJson.put("clientLanguage", req.getLocale().getLanguage()); //$NON-NLS-1$
		
		String respJsonStr = respJson.toString();
		// The content length is taken from the UTF-8 byte count, not the character count, so
		// non-ASCII messages are measured correctly.
		byte[] respBytes = respJsonStr.getBytes("UTF-8"); //$NON-NLS-1$
		
		resp.setContentType("text/json"); //$NON-NLS-1$
		resp.setContentLength(respBytes.length);
		resp.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
		resp.setStatus(HttpServletResponse.SC_OK);
		resp.getOutputStream().write(respBytes);
		resp.getOutputStream().close();
	}
}
