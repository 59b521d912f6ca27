package com.ibm.team.repository.service.opensocial.gadgetprovider;

import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.repository.service.TeamRawService;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * REST service that returns the gadget provider whitelist configuration in wrapper form 
 * for use by the OpenSocial container JavaScript code.
 */
 

public class OpenSocialGadgetProviderRestService extends TeamRawService
							implements IOpenSocialGadgetProviderRestService {

	/**
	 * Produces the header value, for example "application/x-www-form-urlencoded; charset=UTF-8".
	 */
	protected static final String CONTENT_TYPE_FMT = "%s; charset=%s"; //$NON-NLS-1$

	
	
	public final static String PROP_WHITELIST =  "opensocial.whitelist";
	public final static String PROP_ENABLE_SSO =   "opensocial.enableSso";
	

	@Override
	public void perform_GET(String pathInfo, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// GET and HEAD share one path, so both report the same status, headers and acceptance
		// checks.
		doGetOrHead(req, resp);
	}

	@Override
	public void perform_HEAD(String pathInfo, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGetOrHead(req, resp);
	}

	
	private void doGetOrHead(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		
		// check that we can accept requests in the desired content type
		if (!ServletRequestUtil.isMimeTypeAcceptable(req, RESULT_CONTENT_TYPE, null)) {
			// The check runs before the status and content type are set, so a rejected request
			// gets only the 406 error.
			resp.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
			return;
		}
		if (!ServletRequestUtil.isCharsetAcceptable(req, RESULT_CHARSET_ENCODING)) {
			resp.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
			return;
		}
		
		// set up the response
		resp.setStatus(HttpServletResponse.SC_OK);
		resp.setContentType(String.format(CONTENT_TYPE_FMT, RESULT_CONTENT_TYPE, RESULT_CHARSET_ENCODING));
		
		String whitelist = getStringConfigProperty(PROP_WHITELIST);
		// Null and empty both become "", so the whitelist parameter is always written, as
		// "&gadget_provider_whitelist=".
		if (whitelist == null || whitelist.length() == 0) {
			whitelist = "";
		}
		Boolean enableSSO = getBooleanConfigProperty(PROP_ENABLE_SSO);
		// A missing flag defaults to false, which is written as "&gadget_enable_sso=false".
		if (enableSSO == null) {
			enableSSO = Boolean.FALSE;
		}
		
		
		// The writer encodes with the same charset the content type declares.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(resp.getOutputStream(), RESULT_CHARSET_ENCODING));
		try {
			/*
			 * This is returning the gadget provider whitelist as a specially-formatted
			 * query string that can be appended to the gadget provider servlet's URL
			 * to apply the whitelist.
			 */
			String parm = String.format("&%s=%s", //$NON-NLS-1$
					URLEncoder.encode(RESULT_PARAM_WHITELIST, RESULT_CHARSET_ENCODING),
					URLEncoder.encode(whitelist, RESULT_CHARSET_ENCODING));
			// Each parameter begins with "&" so the whole body can be appended to a URL that
			// already has a query. Example with whitelist "a,b":
			// "&gadget_provider_whitelist=a%2Cb&gadget_enable_sso=true".
			writer.write(parm);
			
			parm = String.format("&%s=%s", //$NON-NLS-1$
					URLEncoder.encode(RESULT_PARAM_ENABLE_SSO, RESULT_CHARSET_ENCODING),
					URLEncoder.encode(enableSSO.toString(), RESULT_CHARSET_ENCODING));
			writer.write(parm);
			
		} finally {
			// Closing the writer flushes its buffer, and it sits in finally so the stream is
			// closed even if encoding throws. flushBuffer then commits the response.
			writer.close();
			resp.flushBuffer();
		}
	}
	
}
