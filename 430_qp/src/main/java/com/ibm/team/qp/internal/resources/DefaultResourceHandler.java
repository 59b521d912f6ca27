/*
 * Fallback handler that treats any URI as a path inside the public folder. It prefixes the path
 * with the folder, keeping any caching id. It then passes the result to a Handler bound to that
 * folder, which serves the file from the bundle.
 */
package com.ibm.team.qp.internal.resources;

import com.ibm.team.qp.CacheSupport;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultResourceHandler implements IResourceHandler {

	@Override
	public boolean handle(String uri, HttpServletRequest request, HttpServletResponse response,
	        ISessionContext sessionContext) throws HttpException {

        return handleWithContext(PublicResourceHandler.PUBLIC_FOLDER, uri, request, response, sessionContext);
	}

    private boolean handleWithContext(String context, String uri, HttpServletRequest request,
            HttpServletResponse response, ISessionContext sessionContext)
            throws HttpException {
        Handler handler = new Handler(context);

        // Example: "app.js" becomes "public/app.js".
        uri = processUri(context, uri);

        return handler.handle(uri, request, response, sessionContext);
    }

    /**
     * For a caching URI, the id is taken out, the bare path is prefixed, and the id is wrapped
     * back on, so the cache id check still sees it.
     */
    private String processUri(String root, String uri) {
        if (CacheSupport.isCachingUrl(uri)) {
            String cachingId = CacheSupport.getCachingId(uri);
            String nonCacheUri = CacheSupport.fromCachingUri(uri);

            return CacheSupport.toCachingUri(toPublicUri(root, nonCacheUri), cachingId);
        }

        return toPublicUri(root, uri);
    }

    private String toPublicUri(String root, String uri) {
        return root + PATH_SEPARATOR + uri;
    }

    /**
     * A new Handler is built per request, and its context is fixed at construction.
     */
    private static class Handler extends AbstractContextualResourceHandler {

        private final String fContext;

        public Handler(String context) {
            fContext = context;
        }

        @Override
        public String getContext() {
            return fContext;
        }

    }
}
