/*
 * Serves a contributor's avatar as a PNG over HTTP GET, taking the contributor's item id from the
 * itemId query parameter. It loads the contributor and, when present, their details. It derives an
 * ETag from a per-server-start value plus the details' state id. Conditional requests are answered
 * with 412 or 304 before any image is rendered. Otherwise the image comes from
 * ContributorImageProvider and is written as PNG with a one-day public cache header.
 */
package com.ibm.team.rtc.common.service;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the service that handles the requests for the member photo.
 */
public class MemberPhotoService extends TeamRawService implements IMemberPhotoService {

	/**
	 * Generated once when the class loads, so a server restart changes every ETag and clients
	 * fetch the image again.
	 */
	private static final String SERVER_STATE_HASH= UUID.generate().getUuidValue();

	/**
	 * 86400 seconds, used as the max-age of both full and 304 responses.
	 */
	private static final long MAX_AGE_SECONDS= 24 * 60 * 60; // one day

	@Override
	public void perform_GET(String pathInfo, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// A missing or malformed id ends the request with 400 before any repository access.
		String itemId= request.getParameter("itemId");
		if (itemId == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "missing contributor item id"); //$NON-NLS-1$
			return;
		}

		UUID uuid;
		try {
			uuid= UUID.valueOf(itemId);
		} catch (IllegalArgumentException e) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "malformed item id"); //$NON-NLS-1$
			return;
		}

		try {
			// Fetches the full contributor, then its details only if a details handle exists; null
			// details still produce an avatar from the mask.
			IContributor member= (IContributor) getRepoItemService().fetchItem(IContributor.ITEM_TYPE.createItemHandle(uuid, null), IRepositoryItemService.COMPLETE);
			IContributorDetails details= member.getDetails() != null ? (IContributorDetails) getRepoItemService().fetchItem(member.getDetails(), IRepositoryItemService.COMPLETE) : null;

			// The ETag check runs before rendering, so a matching conditional request never builds
			// the image.
			if (handleETag(computeEtag(details), request, response)) {
				return;
			}
			ContributorImageProvider.ContributorImage image= new ContributorImageProvider().getImage(member, details, getContentService());
			respond(response, image);
		} catch (TeamRepositoryException e) {
			// Repository failures, including a missing mask resource, become a 500 carrying the
			// exception text.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
		}

	}

	/**
	 * Builds a quoted ETag such as "H:S" from server hash H and details state id S, or "H" when
	 * there are no details, so it changes when the details' state id changes.
	 */
	private String computeEtag(IContributorDetails details) {
		StringBuilder sb= new StringBuilder();
		sb.append(SERVER_STATE_HASH);
		sb.append((details != null ? ":" + details.getStateId().getUuidValue() : ""));
		sb.insert(0, '"');
		sb.append('"');
		String etag= sb.toString();
		return etag;
	}

	/**
	 * The cache header and content type are set before the body is written, as headers must
	 * precede it.
	 */
	private void respond(HttpServletResponse response, ContributorImageProvider.ContributorImage image) throws IOException {
		setCachingHeader(response);
		response.setContentType("image/png"); //$NON-NLS-1$
		ImageIO.write(image.getImage(), "png", response.getOutputStream()); //$NON-NLS-1$
		response.getOutputStream().close();
	}

	/**
	 * Returns true when the response is already complete. An If-Match list without this ETag gives
	 * 412. Otherwise the ETag header is set, and an If-None-Match list containing it, or *, gives
	 * 304 with the cache header. False means the caller must send the image.
	 */
	private boolean handleETag(String etag, HttpServletRequest request, HttpServletResponse response) {
		String ifMatch= request.getHeader("If-Match"); //$NON-NLS-1$
		if (ifMatch != null && !ifMatch.equals("*")) {
			List<String> tags= HttpUtil.splitHashRuleHeader(ifMatch, 1, Integer.MAX_VALUE);
			if (!tags.contains(etag)) {
				response.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
				return true;
			}
		}

		response.setHeader("ETag", //$NON-NLS-1$
				etag);

		String ifNoneMatch= request.getHeader("If-None-Match"); //$NON-NLS-1$

		if (ifNoneMatch != null) {
			List<String> tags= HttpUtil.splitHashRuleHeader(ifNoneMatch, 1, Integer.MAX_VALUE);
			if (tags.contains(etag) ||
					ifNoneMatch.equals("*")) { //$NON-NLS-1$
				setCachingHeader(response);
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				return true;
			}
		}
		return false;
	}

	private static void setCachingHeader(HttpServletResponse response) {
		response.setHeader("Cache-Control", String.format("public, max-age=%d", MAX_AGE_SECONDS)); //$NON-NLS-1$
	}

	private IRepositoryItemService getRepoItemService() {
		return getService(IRepositoryItemService.class);
	}

	private IContentService getContentService() {
		return getService(IContentService.class);
	}

}
