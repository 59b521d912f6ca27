/*
 * Fetches compact previews of resources by POSTing their URIs to the server's "_compactRendering"
 * endpoint and parsing the JSON reply into ResourcePreview objects. Both public fetch methods
 * build a body of "uri=" parameters, hand it to performPost, and pass the response to
 * createPreviews. The HTTP client and base URL are set once in the constructor and shared by every
 * request.
 */
package com.ibm.team.calm.foundation.server.internal.preview;

import com.ibm.team.calm.foundation.common.HttpHeaders;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.IHttpClient.IResponse;
import com.ibm.team.calm.foundation.common.preview.ResourcePreview;
import com.ibm.team.calm.foundation.server.IHttpService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class CompactRenderingServer {

	private final IHttpClient fHttpAccess;
    private final String fServerUrl;

	public CompactRenderingServer(String serverUrl, IHttpService httpService) {
        fServerUrl = serverUrl;
		fHttpAccess = httpService.getHttpClient(true);
	}

	/**
	 * Only the first parsed preview is returned; a null URI and an empty result both end in the
	 * not-supported exception.
	 */
	public ResourcePreview fetchPreview(URI resourceUri) throws TeamRepositoryException {
		if (resourceUri != null) {
			String content = "uri=" + resourceUri.toString(); //$NON-NLS-1$
			List<ResourcePreview> documents = createPreviews(performPost(content));
			if (!documents.isEmpty()) {
				return documents.get(0);
			}
		}
		throw new TeamRepositoryException(Messages.getString("CompactRenderingServer_ERROR_COMPACT_RENDERING_NOT_SUPPORTED")); //$NON-NLS-1$
	}

    public List<ResourcePreview> fetchPreviews(List<URI> resourceUris) throws TeamRepositoryException {
        if (resourceUris == null || resourceUris.isEmpty()) {
            return Collections.emptyList();
        }
        StringBuffer buffer = new StringBuffer();
        int len = resourceUris.size();
        // A null entry aborts the whole batch before any request is sent.
        for (int idx = 0; idx < len; idx++) {
            URI curUri= resourceUris.get(idx);
            if (curUri == null) {
                throw new TeamRepositoryException(Messages.getString("CompactRenderingServer_ERROR_INVALID_RESOURCE_URI")); //$NON-NLS-1$
            }
            // The separator goes only before later entries, so two URIs a and b give
            // "uri=a&uri=b".
            if (idx > 0) {
                buffer.append("&");
            }
            buffer.append("uri=" + curUri.toString());
        }
        return createPreviews(performPost(buffer.toString()));
    }

    private IResponse performPost(String content) throws TeamRepositoryException {
		try {
			// The base URL is joined with no separator, so a base ending in "/" gives
			// ".../_compactRendering".
			URI compactRenderingUri = URI.create(fServerUrl + "_compactRendering"); //$NON-NLS-1$
			IResponse response = fHttpAccess.performPost(
						compactRenderingUri.toString(),
						content,
						"UTF-8", //$NON-NLS-1$
						new HttpHeaders());
			return response;
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(Messages.getString("CompactRenderingServer_ERROR_INVALID_RESOURCE_URI"), e); //$NON-NLS-1$
		}
	}

	private List<ResourcePreview> createPreviews(IResponse response) throws TeamRepositoryException {
		// A null response yields an empty list rather than an error.
		if (response != null) {
			Reader reader = new InputStreamReader(response.getResponseStream());
			try {
				return ResourcePreview.createPreviews(JSONObject.parse(reader));
			} catch (IOException e) {
				throw new TeamRepositoryException(e.getMessage(), e);
			}
		}
		return Collections.emptyList();
	}
}
