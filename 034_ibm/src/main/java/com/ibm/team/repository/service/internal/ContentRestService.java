/*
 * Serves stored content over HTTP and accepts uploads of new content. GET and HEAD take an id from
 * a "content/{id}" URI, load the item from the content service, and answer conditional headers
 * with 304 or 412 before writing caching headers and, for GET only, streaming the bytes. POST to
 * "content" reads hash, predecessor and line-delimiter query parameters, gives the upload a fresh
 * UUID, hands the request body to the content service, and replies 201 with a Location for the new
 * item. All three paths share one lazily looked-up content service.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IContentRestService;
import com.ibm.team.repository.common.transport.BadRequestException;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.util.LargeTimeUnit;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the raw content endpoints; HEAD and GET share perform_GetOrHead and differ only in
 * whether a body is sent.
 */
public class ContentRestService extends TeamRawService implements IContentRestService {
	/**
	 * Filled on first use by getContentService and reused for every later request on this
	 * instance.
	 */
	private IContentService contentService;

	/**
	 * The second null check inside the lock keeps threads that waited for the lock from repeating
	 * the lookup.
	 */
	private IContentService getContentService() {
		if (contentService == null) {
			synchronized(this) {
				if (contentService == null) {
					contentService = this.getService(IContentService.class);
				}
			}
		}
		return contentService;
	}

	private String etag() {
		// since content never changes and we make a unique URI for it upload, we use a 'fake' ETag
		return "\"immutable\"";
	}

	/**
	 * @param uri should be in the form "content/{uuid}", e.g. content/123456
	 * @return the {uuid} part of the uri
	 * @throws: BadRequestException
	 */
	private String parseGetUri(String uri) throws BadRequestException {
		// "content/abc" splits into ["content","abc"] and yields "abc"; "/content/abc" gives three
		// segments with an empty first one, and "content/abc/x" also gives three, so both are
		// rejected.
		String[] segments = uri.split("/");
		if (segments.length == 2 && segments[0].equals("content")) {
			return segments[1];
		} else {
			String msg = NLS.bind
				(Messages.getServerString("ContentRestService.ErrorInvalidUriGet"), //$NON-NLS-1$
				 uri, new Object[] {});
			throw new BadRequestException(msg);
		}
	}

	/**
	 * Carries the status a failed or matched condition calls for; perform_GetOrHead catches it and
	 * sets only that status, with no body.
	 */
	private static class HttpConditionalRequestException extends Exception {
		private static final long serialVersionUID = 1L;
		private final int httpStatus;

		public HttpConditionalRequestException(int code) {
			httpStatus = code;
		}

		public int getHttpStatus() { return httpStatus; }
	}

	/**
	 * If-Match wins over If-None-Match, and either one makes the date headers be skipped. Throwing
	 * ends the request early, so nothing after this call runs for a 304 or 412.
	 */
	private void processGetRequestCacheHeaders(HttpServletRequest request, TeamContent content)
		throws HttpConditionalRequestException
	{
		try {
			String header = request.getHeader("If-Match"); //$NON-NLS-1$
			if (header != null) {
				if ("*".equals(header)) return; //$NON-NLS-1$

				List<String> tags = ServerHttpUtil.splitHashRuleHeader
					(header, 1, Integer.MAX_VALUE);

				// Every item shares the same ETag, so any listed tag equal to it counts as a
				// match.
				if (tags.contains(etag())) return;

				throw new HttpConditionalRequestException(HttpServletResponse.SC_PRECONDITION_FAILED);
			} else {
				header = request.getHeader("If-None-Match"); //$NON-NLS-1$
				// note: When (header != null),
				// the spec says we MUST ignore all If-Unmodiifed-Since and If-Modified-Since headers
				if (header != null) {
					if ("*".equals(header)) {
						throw new HttpConditionalRequestException(HttpServletResponse.SC_NOT_MODIFIED);
					}

					List<String> tags = ServerHttpUtil.splitHashRuleHeader
						(header, 1, Integer.MAX_VALUE);
					if (tags.contains(etag())) {
						throw new HttpConditionalRequestException(HttpServletResponse.SC_NOT_MODIFIED);
					}
					return;
				}

				// Rounded the same way as the Last-Modified header written by
				// writeGetResponseHeaders, so a client that echoes that header compares equal.
				long lastMod = content.getLastModified().getTime();
				lastMod = ServerHttpUtil.roundToSeconds(lastMod);

				// getDateHeader returns -1 when the header is absent and throws
				// IllegalArgumentException when it cannot be parsed; the catch below then skips
				// the remaining checks. For example, a date one second older than lastMod gives
				// 412.
				long headerDate = request.getDateHeader("If-Unmodified-Since"); //$NON-NLS-1$
				if (headerDate > -1L && headerDate < lastMod) {
					throw new HttpConditionalRequestException(HttpServletResponse.SC_PRECONDITION_FAILED);
				}

				headerDate = request.getDateHeader("If-Modified-Since"); //$NON-NLS-1$
				// The >= means an exact echo of the Last-Modified value yields 304.
				if (headerDate > -1L && headerDate >= lastMod) {
					throw new HttpConditionalRequestException(HttpServletResponse.SC_NOT_MODIFIED);
				}
			}
		} catch (IllegalArgumentException e) {
			// Ignore the exceptions. RFC says if it fails then the conditional
			// request should be evaluated to false
		}
	}

	private void processGetRequestAcceptHeaders(HttpServletRequest request) {
		// the accept headers are read but not acted upon
		request.getHeader("Accept"); //$NON-NLS-1$
		request.getHeader("Accept-Charset"); //$NON-NLS-1$
		request.getHeader("Accept-Encoding"); //$NON-NLS-1$
		request.getHeader("Accept-Language"); //$NON-NLS-1$
	}

	private void writeGetResponseHeaders(HttpServletResponse response, TeamContent content) {
		response.setContentType(content.getContentType());

		long lastMod = ServerHttpUtil.roundToSeconds(content.getLastModified().getTime());
		response.setDateHeader("Last-Modified", lastMod); //$NON-NLS-1$

		// One value drives both headers: Expires is now plus this span in milliseconds, and
		// s-maxage is the same span in whole seconds.
		long maxageMillis = LargeTimeUnit.months.millis(12);
		long maxageSeconds = maxageMillis / 1000L;
		long expires = System.currentTimeMillis() + maxageMillis;
		response.setDateHeader("Expires", expires); //$NON-NLS-1$

		response.setHeader("Cache-Control", //$NON-NLS-1$
						   String.format("%s, %s=%d", //$NON-NLS-1$
										 "public", //$NON-NLS-1$
										 "s-maxage", //$NON-NLS-1$
										 maxageSeconds));
		response.setHeader("ETag", this.etag()); //$NON-NLS-1$
		// The length comes from the stored size, so HEAD reports it even though no body is
		// written.
		response.setContentLength(content.getSize());
	}

	private void perform_GetOrHead(String uri, HttpServletRequest request, HttpServletResponse response, boolean sendBody)
		throws IOException
	{
		// When this check fails, only the warning is written and no content lookup takes place.
		if (!SecurityHelper.isSafeToAllowDirectContentFetch(request)) {
			SecurityHelper.showContentWarningDialog(request, response);
			return;
		}
		
		try {
			String contentId = parseGetUri(uri);
			
			ITeamContentService contentSvc = this.getContentService();
			TeamContent teamContent = contentSvc.get(contentId);

			if (teamContent == null) {
				String message = NLS.bind
					(Messages.getClientString("ContentRestService.ContentNotFound"), //$NON-NLS-1$
					 contentId, new Object[] {});
				// Neither catch below handles this exception, so a missing id propagates to the
				// caller.
				throw new IllegalArgumentException(message);
			}

			// The conditions are checked before any header is set, so a 304 or 412 carries none of
			// the caching headers.
			processGetRequestCacheHeaders(request, teamContent);
			processGetRequestAcceptHeaders(request);

			writeGetResponseHeaders(response, teamContent);

			response.setStatus(HttpServletResponse.SC_OK);

			// HEAD stops here with headers and status only; the body is also skipped if the
			// response is already committed.
			if (sendBody && !response.isCommitted()) {
				OutputStream responseStream = response.getOutputStream();

				returnContent(teamContent, responseStream);

				responseStream.close();
			}
		} catch (IOException e) {
			ServerHttpUtil.
				serializeError(request, response, this.getRepositoryURL(), e);

		} catch (TeamRepositoryException e) {
			ServerHttpUtil.
				serializeError(request, response, this.getRepositoryURL(), e);
		} catch (HttpConditionalRequestException e) {
			response.setStatus(e.getHttpStatus());
		}
	}

	private void returnContent(TeamContent teamContent, final OutputStream responseStream)
		throws IOException, TeamRepositoryException
	{
		// The bytes are fetched again by the item's UUID and pumped straight into the response
		// stream from inside the receiver callback.
		this.getContentService().getWithReceiver(teamContent.getContentId().getUuidValue(),
            new IDirectWritingContentService.ITeamContentReceiver() {
				@Override
                public void receiveContent(TeamContent receivedContent) throws IOException,
                        InternalRepositoryException{
					receivedContent.pumpBytes(responseStream, -1);
                }});
	}


	@Override
	public void perform_HEAD(String uri, HttpServletRequest request,
		HttpServletResponse response) throws IOException
	{
		perform_GetOrHead(uri, request, response, false);
	}

	@Override
	public void perform_GET(String uri, HttpServletRequest request,
		HttpServletResponse response) throws IOException
	{
		perform_GetOrHead(uri, request, response, true);
	}

	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response)
		throws IOException
	{
		// Only the single segment "content" is accepted; "content/x" is rejected as a bad request.
		String[] segments = uri.split("/");

		if (segments.length != 1 || !segments[0].equals("content")) { //$NON-NLS-1$
			String msg = NLS.bind
				(Messages.getServerString("ContentRestService.ErrorInvalidUriPost"), //$NON-NLS-1$
				 uri, new Object[] {});
			throw new BadRequestException(msg);
		}
		Map<String, List<String>> parsedQuery = QueryStringUtil.parseQueryString(request.getQueryString());
		HashCode contentHashCode = null;
		List<String> hashCodeList = parsedQuery.get("hashcode");   //$NON-NLS-1$
		// Exactly one hashcode is required. "?hashcode=42" gives HashCode(42), two values or none
		// throw, and a non-numeric value makes Long.parseLong throw NumberFormatException.
		if (hashCodeList == null || hashCodeList.size() != 1)
			throw new IllegalArgumentException(NLS.bind("Wrong number of Hash Code parameters; Only 1 is allowed but {0} were given", hashCodeList == null ? 0 : hashCodeList.size()));
		contentHashCode = new HashCode(Long.parseLong(hashCodeList.get(0)));
		
		// The predecessor and linedelimiter parameters are optional, but each may appear at most
		// once.
		List<String> predecessorList = parsedQuery.get("predecessor");   //$NON-NLS-1$
		String predecessorId = null;
		if (predecessorList != null)
		{
			if (predecessorList.size() != 1)
				throw new IllegalArgumentException(NLS.bind("Wrong number of predecessor parameters; Only 1 is allowed but {0} were given", predecessorList.size()));
			predecessorId = predecessorList.get(0);
		}
		List<String> lineDelimiterList = parsedQuery.get("linedelimiter");   //$NON-NLS-1$
		String lineDelimiter = null;
		if (lineDelimiterList != null)
		{
			if (lineDelimiterList.size() != 1)
				throw new IllegalArgumentException(NLS.bind("Wrong number of line delimiter parameters; Only 1 is allowed but {0} were given", lineDelimiterList.size()));
			lineDelimiter = lineDelimiterList.get(0);
		}
		
		// Each upload gets a new UUID, and so a new URI; this is what lets GET hand out one
		// constant ETag.
		UUID contentUUID = UUID.generate();
		String contentId =  contentUUID.getUuidValue();

		// A request URL ending in "/content" becomes "/content/<uuid>"; the slash is added only
		// when the URL does not already end with one.
		String contentAbsUrl = request.getRequestURL().toString();
		if (!contentAbsUrl.endsWith("/"))
		{
			contentAbsUrl += "/";
		}
		contentAbsUrl += contentId;
				
		TeamContent teamContent = new TeamContent();
		teamContent.setContentType(request.getContentType());
		teamContent.setCharacterEncoding(TeamServiceContext.getCurrent().getContentEncoding());
		// An absent header makes getDateHeader return -1, which becomes the instant one
		// millisecond before the epoch.
		teamContent.setLastModified(new Timestamp(request.getDateHeader("Last-Modified"))); //$NON-NLS-1$
		teamContent.setSize(request.getContentLength());
		// The body is not read here; the request stream itself is passed on inside the TeamContent
		// for put to consume.
		teamContent.setInputStream(request.getInputStream());
		teamContent.setContentHashCode(contentHashCode);
		teamContent.setContentId(contentUUID);
		if(predecessorId != null)
			teamContent.setPredecessorContentId(UUID.valueOf(predecessorId));
		if(lineDelimiter != null)
			teamContent.setLineDelimiter(lineDelimiter);
		
		try
		{
	      // Location and 201 are set only after put returns. A TeamRepositoryException becomes a
	      // 500 with its message, and other exceptions propagate.
	      getContentService().put(teamContent);
	      
		  response.setHeader("Location", //$NON-NLS-1$
				  response.encodeURL(contentAbsUrl));
		  response.setStatus(HttpServletResponse.SC_CREATED);
		  response.getOutputStream().close();
		} catch (TeamRepositoryException e) {
		  ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}
	
}
