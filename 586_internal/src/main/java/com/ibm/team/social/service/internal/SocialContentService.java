/*
 * Serves raw HTTP requests for the social hover popups and the member photo upload. GET splits the
 * uri on '/' and picks a branch by its first decoded segment. It fetches HTML from the social REST
 * service, either a list entry's content property or wiki preview markup, wraps it with an
 * iframe-resizing script and writes it with status 200. POST with uri "memberPhoto" reads the
 * logged-in user's profile photo from the social site, stores it in the content service, and
 * points the authenticated contributor's photo at the stored content. The public s_ajaxModule flag
 * is read by ProfileBusinessCardProvider.
 */
package com.ibm.team.social.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.transport.ParameterWrapperHandler;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.IAdminRestService;
import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.UserProfileManager;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.common.internal.ISocialContentService;
import com.ibm.team.social.common.internal.ISocialRestService;
import com.ibm.team.social.common.internal.model.ListEntry;
import com.ibm.team.social.common.internal.model.ListPage;
import com.ibm.team.social.common.internal.model.Property;
import com.ibm.team.social.common.internal.model.SocialSiteCredential;
import com.ibm.team.social.lotus.connections.web.WebHttpException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.Checksum;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpMethod;

public class SocialContentService extends TeamRawService implements ISocialContentService {

	/**
	 * Charset used when the request declares none, for the HTML response, and as the encoding
	 * argument when the photo is stored.
	 */
	private static final String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * Decodes a URI with the request's encoding, falling back to UTF-8
	 * 
	 * @param str  the URI to decode
	 * @param request  the request whose character encoding is used
	 * 
	 * @return the decoded URI
	 */
	public static String decodeURI(String str, HttpServletRequest request) {
		// A null or blank request encoding falls back to UTF-8.
		String encoding = request.getCharacterEncoding();
		if(null == encoding || encoding.trim().equals(""))
			encoding = DEFAULT_ENCODING;
		
		try {
			return URLDecoder.decode(str, encoding);
		} catch (UnsupportedEncodingException e) {
			// An encoding name the JVM does not support leaves the string undecoded instead of
			// failing the request.
			return str;
		}
	}
	
	/**
	 * Get <code>byte[]</code> representation of the given String.
	 */
	public static byte[] bytes(String str) {
		try {
			// Every Java platform must support UTF-8, so the empty-array fallback below is not
			// expected to be reached.
			return str.getBytes("UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException  e) { }
		
		return new byte[0];
	}
	
	/**
	 * Used by writeOKResponse and perform_POST as the last step of a successful response.
	 */
	public static void setStatusOK(HttpServletResponse response) throws IOException {
		setStatus(response, HttpServletResponse.SC_OK);
	}
	
	public static void setStatus(HttpServletResponse response, int statusCode) throws IOException {
		response.getOutputStream().flush();
		response.setStatus(statusCode);
	}
	
	// true: user tooltips use ajax-modules/ContributorTooltipProvider,
	// false: user tooltips use this service
	public static boolean s_ajaxModule = true;
	
	// HTTP proxy setting; no proxy by default
	public static Proxy s_Proxy = Proxy.NO_PROXY;

	/**
	 * A single instance shared by all requests, used to build the typed ISocialRestService
	 * parameter objects from a request parameter map.
	 */
	private static ParameterWrapperHandler paramHandler = new ParameterWrapperHandler();
			
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse  response) throws IOException
	{
		// A null or empty uri is rejected before the split, because there would be no segment to
		// select an operation.
		if(JTextUtil.IsNullOrEmpty(uri)) {
			throw new IOException("SocialContentService: Empty uri");
		}
		
		// Only the first path segment selects the operation: "WikiContent/abc" gives wrapid
		// "WikiContent", while a leading slash gives an empty first segment and ends in the
		// unsupported-operation exception.
		String[] tid = uri.split("/");
		String wrapid = decodeURI(tid[0], request);
		// This body is sent with status 200 whenever the branch cannot get content: on a
		// repository failure, a null page, or an entry without a content property.
		String bodyContent = "<html><body><p>Error occured in fetch content</p></body></html>";
			
		if("Content".equals(wrapid)){
			try{
				// The servlet parameter map cannot be modified, so it is copied; the copy lets
				// indexInPage be removed, which keeps it out of the list parameters.
				Map mapPrm  = new HashMap(request.getParameterMap());
				if(mapPrm != null)
				{
					// Each parameter value is a String array, and only its first element is read.
					String strIdxPage = ((String[])mapPrm.remove("indexInPage"))[0];
					if(!JTextUtil.IsNullOrEmpty(strIdxPage))
					{
						// A non-numeric index throws NumberFormatException, which the
						// TeamRepositoryException handler below does not catch, so it leaves
						// perform_GET.
						int indexInPage = Integer.parseInt(strIdxPage);
						ISocialRestService.ParmsGetList parameter = (ISocialRestService.ParmsGetList)paramHandler.createFromRequest(ISocialRestService.ParmsGetList.class, mapPrm);
						
						ISocialRestService socialServ = (ISocialRestService)getService(ISocialRestService.class);
						ListPage page = socialServ.getList(parameter);
						if(page != null){
							// indexInPage is a zero-based position in this page's entries, and an
							// index outside the page throws IndexOutOfBoundsException.
							ListEntry entry = (ListEntry)page.getEntries().get(indexInPage);				
							for(Iterator iterator  = entry.getProperties().iterator(); iterator.hasNext();){
								Property prop = (Property)iterator.next();
								// Only the first property keyed "content" is used, and only its
								// first value; the break stops the search there.
								if("content".equals(prop.getKey()))
								{
									bodyContent = (String)prop.getValues().get(0);
									bodyContent = addResizeIFrame(bodyContent);
									break;
								}
							}
						}
					}							
				}
			}
			catch (TeamRepositoryException e) {
				// Repository failures are logged, and the default error body is still written with
				// status 200.
				getLog().error("Failed to obtain content html for iframe.src inside hoverpopup (blogs, bookmarks)", e);
			}
			writeOKResponse(response, bodyContent);
			return;
		}
		else if ("WikiContent".equals(wrapid)) {
			try{
				Map mapPrm  = new HashMap(request.getParameterMap());
				if(mapPrm != null)
				{
					// Here the whole copied map, with nothing removed, becomes the wiki preview
					// parameters.
					ISocialRestService.ParmsGetWikiPreviewMarkup parameter = (ISocialRestService.ParmsGetWikiPreviewMarkup)paramHandler.createFromRequest(ISocialRestService.ParmsGetWikiPreviewMarkup.class, mapPrm);
					
					ISocialRestService socialServ = (ISocialRestService)getService(ISocialRestService.class);
					bodyContent = socialServ.getWikiPreviewMarkup(parameter);				
					bodyContent = addResizeIFrame(bodyContent);
				}
			}
			catch (TeamRepositoryException e) {
				getLog().error("Failed to obtain content html for iframe.src inside hoverpopup (wikis - getWikiPreviewMarkup)", e);
			}
			writeOKResponse(response, bodyContent);
			return;
		}		
		
		// Any first segment other than "Content" or "WikiContent" ends here.
		throw new IOException("SocialContentService: unsupported operation");
	}

	/**
	 * Wraps fragment HTML in a page whose onload script sizes the parent's element with id
	 * hoverpopupiframe to the body's scroll size, then copies each stylesheet link of the parent
	 * into this page's head. The script reads parent.document, which browsers allow only when the
	 * iframe and its parent share an origin.
	 */
	private String addResizeIFrame(String content)
	{   
		// makes the content iframe resize on load to tightly wrap around its content and copies the parent's stylesheets
        String s_resizeScript = "<head>" +
                "<script language='javascript'>function setIFrameSize() {" +
                " var iframe=parent.document.getElementById('hoverpopupiframe');" +
                " iframe.height = document.body.scrollHeight; iframe.width = document.body.scrollWidth;" +
                " var iframe_head = document.getElementsByTagName('head').item(0);" +
                " var linkrels = parent.document.getElementsByTagName('link');" +
                " for (var i = 0, max = linkrels.length; i < max; i++) {" +
                " if (linkrels[i].rel && linkrels[i].rel == 'stylesheet') {" +
                "  var thestyle = document.createElement('link');" +
                " var attrib = linkrels[i].attributes; for (var j = 0, attribmax = attrib.length; j < attribmax; j++) {" +
                " thestyle.setAttribute(attrib[j].nodeName, attrib[j].nodeValue); }" +
                " iframe_head.appendChild(thestyle);" +
                " } } } </script></head>" +                            
                "<html><body onload=\"setIFrameSize();\">";              
        return s_resizeScript + content + "</body></html>";
	}

	/**
	 * Sets the content type and charset before writing the body and then marks the response OK;
	 * the body is encoded as UTF-8 to match the declared charset.
	 */
	private void writeOKResponse(HttpServletResponse  response, String bodyContent) throws IOException {
		response.setContentType("text/html");
		response.setCharacterEncoding(DEFAULT_ENCODING);
		response.getOutputStream().write(bytes(bodyContent));

		setStatusOK(response);		
	}
	
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		ISocialRestService socialRestService = (ISocialRestService)getService(ISocialRestService.class);
		
		try {
		// A social site is created on every POST, even for uris that do nothing else here, so its
		// failures reach the handlers below.
		ISocialSite site = socialRestService.createSite();
		if ("memberPhoto".equals(uri)) {
			
			// The logged-in user's social credentials pick which profile photo is read from the
			// site.
			SocialSiteCredential  creds = socialRestService.getLoggedInUserCredentials();
			
			UserProfileManager upm = (UserProfileManager)  site.getInterface(UserProfileManager.class);
			
			// The returned object is cast to a commons-httpclient HttpMethod whose response body
			// holds the photo; its connection is released once the body is read.
			HttpMethod httpMethod = (HttpMethod) upm.getProfilePhotoObject(creds.getUserId(), null);
			
			InputStream is = httpMethod.getResponseBodyAsStream();
			
			// The photo is stored first, and the contributor is then updated with the resulting
			// location, size, type and checksum.
			postContributor( postPhotoToService(request, encodeCookieValue(request), is));				
					
			is.close();
						
			httpMethod.releaseConnection();
		}
		else if (uri != null && uri.startsWith("upload"))
		{
		}		
		
		// Reached after the contributor update for "memberPhoto", and directly for every other
		// uri.
		setStatusOK(response);
		} catch (TeamRepositoryException tre) {
			// Repository errors are rethrown as IOExceptions that carry only the message.
			throw new IOException(tre.getMessage());
		} catch (Exception e) {
			// For a WebHttpException, the HTTP response it carries, if any, has its connection
			// released before the error is rethrown as an IOException.
			if ( e instanceof WebHttpException) {
				WebHttpException whe = (WebHttpException)e;
				HttpMethod res = whe.getResponse();
				if ( res != null)
					res.releaseConnection();
			}
			
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Buffers the whole stream in memory and computes its checksum in the same pass, because
	 * storeContent3 takes the length and hash along with the stream. Returns the location, raw
	 * length, content type and checksum as strings in that order, and postContributor reads them
	 * by index.
	 */
	private String[] postPhotoToService(HttpServletRequest request, String cookie, InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		byte[] buf = new byte[4096];
		Checksum checksum = HashCode.newChecksum();
		for (;;) {
			// A read that returns 0 or -1 bytes ends the copy.
			int res = is.read(buf, 0, buf.length);
			if (res <= 0)
				break;
			
			checksum.update(buf, 0, res);
			baos.write(buf, 0, res);
		}
		
		byte[] bytes = baos.toByteArray();
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		
		HashCode contentHashCode = new HashCode(checksum);
		
		IContentService contentService = (IContentService)getService(IContentService.class);
		if (contentService == null)
			throw new IOException("SocialContentService: Failed getService(IContentService)");
        
		Content content = null;
		
		try
		{
			// Stored as image/jpeg with no line-delimiter conversion, and the length passed is the
			// buffered byte count.
			content = (Content)contentService.storeContent3("image/jpeg", DEFAULT_ENCODING , 
				LineDelimiter.LINE_DELIMITER_NONE, bais, bytes.length, null, contentHashCode);
		}
		catch (TeamRepositoryException e) {
			SocialLogger.instance().error("postPhotoToService: Failed to store image in contentService", e);
		}
		// The location is "content/" followed by the stored content's UUID.
		String[] photoParams = { "content/"+content.getContentId().getUuidValue(),  
				Long.toString(content.getRawLength()), 
				content.getContentType(),
				Long.toString(content.getChecksum()) };
		return photoParams;
	}

	/**
	 * Rebuilds a Cookie header value from the request's cookies, URL-encoding names and values
	 * with the request charset or UTF-8. For cookies a=1 and b="x y" the loop builds "a=1; b=x+y;
	 * ", and cutting the last two characters gives "a=1; b=x+y".
	 */
	private String encodeCookieValue(HttpServletRequest request)
			throws UnsupportedEncodingException {
		String encoding = request.getCharacterEncoding();
		if(null == encoding || encoding.trim().equals(""))
			encoding = DEFAULT_ENCODING;
		
		Cookie[] cookies = request.getCookies();
		String cookieValue = "";
		// No cookies gives an empty string, which also keeps the substring below from running on
		// an empty value.
		if (cookies == null || cookies.length == 0)
			return cookieValue;
		for (int i = 0; i < cookies.length; i++) {
			Cookie cookie = (Cookie) cookies[i];
			cookieValue += URLEncoder.encode(cookie.getName(), encoding) + "=" + URLEncoder.encode(cookie.getValue(), encoding) + "; ";
		}
		cookieValue = cookieValue.substring(0, cookieValue.length() - 2);
		return cookieValue;
	}

	/**
	 * Sets the authenticated contributor's photo fields from the array built by
	 * postPhotoToService; the numbers parsed here were written with Long.toString there.
	 */
	private void postContributor(String[] photoParams) throws TeamRepositoryException {
		IRepositoryItemService repositoryItemService = (IRepositoryItemService)this.getService(IRepositoryItemService.class);
		// The complete current item is fetched so that its item id and state id name the version
		// being updated.
		IContributor contributor = (IContributor)repositoryItemService.fetchItem(getAuthenticatedContributor(),
					IRepositoryItemService.COMPLETE);
		
		IAdminRestService.ParmsPostContributor contribParms = new IAdminRestService.ParmsPostContributor();
		contribParms.repoOnly = true;
		contribParms.itemId = contributor.getItemId().getUuidValue();
		contribParms.stateId = contributor.getStateId().getUuidValue();
		contribParms.photoLocation = photoParams[0];
		contribParms.photoSize = Long.parseLong(photoParams[1]);
		contribParms.photoContentType = photoParams[2];
		contribParms.photoChecksum = Long.parseLong(photoParams[3]);
		
		IAdminRestService adminRestService = (IAdminRestService)this.getService(IAdminRestService.class);
		adminRestService.postContributor(contribParms);
	}
}
