/*
 * Turns a resource URI found in process data into a URL on the repository's image content service.
 * The public entry point rejects null or empty input, parses the string, and then dispatches on
 * its scheme to a builder that computes the service path. Every branch ends in the same URL
 * builder, which appends that path to the repository URL and the service name.
 */
package com.ibm.team.workitem.web.process.ui.internal;

import com.ibm.jdojo.base._Url;
import com.ibm.jdojo.lang.DojoObject;

/**
 * ResourceLocation is the entrypoint for locating remote resources representing
 * icons found in workflow processes and plugins.
 * 
 */
@SuppressWarnings("nls")
public class ResourceLocation extends DojoObject {

    public static final String PLATFORM_RESOURCE_SCHEME = "platform";
    public static final String BUNDLE_RESOURCE_SCHEME = "bundleentry";
    public static final String PROCESS_ATTACHMENT_RESOURCE_SCHEME = "processattachment";

    private static final String SERVICE = "service";
    private static final String SLASH = "/";

    private static String IMAGE_CONTENT_SERVICE_NAME = "com.ibm.team.workitem.common.internal.model.IImageContentService";

    /**
     * Get the remote url where a resource can be found. Return null if there is no resource location defined.
     * @param uri the resource location
     * @param repositoryUrl the repository
     * @param projectAreaId the project area id
     * @return a _Url object with the remote resource location. May be null
     */
    public static _Url getRemoteResourceURL(String uri, String repositoryUrl, String projectAreaId) {
    	// Returns null here, before any parsing, so callers must allow for a null result when no
    	// icon is set.
    	if (uri == null || uri.equals(""))
    		return null;
    	return ResourceLocation.getResourceURL(new _Url(uri), repositoryUrl, projectAreaId);
    }

    private static _Url getResourceURL(_Url uri, String repositoryUrl, String projectAreaId) {
        if (PLATFORM_RESOURCE_SCHEME.equals(uri.scheme)) {
            return getPlatformURL(uri, repositoryUrl);
        } else if (PROCESS_ATTACHMENT_RESOURCE_SCHEME.equals(uri.scheme)) {
            return getProcessAttachmentURL(uri, repositoryUrl, projectAreaId);
        } else if (BUNDLE_RESOURCE_SCHEME.equals(uri.scheme)) {
            return getBundleURL(uri, repositoryUrl, projectAreaId);
		}
		// Any other scheme, including none at all, falls back to the parsed path unchanged, just
		// as the platform scheme does.
		return createImageContentServiceURL(repositoryUrl, uri.path);
	}

    private static _Url getProcessAttachmentURL(_Url uri, String repositoryUrl, String projectAreaId) {
        String path = createProcessAttachmentPath(uri, projectAreaId);
        return createImageContentServiceURL(repositoryUrl, path);
    }

    private static _Url getPlatformURL(_Url uri, String repositoryUrl) {
        return createImageContentServiceURL(repositoryUrl, uri.path);
    }

    private static _Url getBundleURL(_Url uri, String repositoryUrl, String projectAreaId) {
        return createImageContentServiceURL(repositoryUrl, createBundlePath(uri, projectAreaId));
    }

    /**
     * Joins the parts by plain concatenation: with repositoryUrl R and path /a.gif the result is
     * R, then /service/, then the service name, then /a.gif, so the path is expected to begin with
     * a slash.
     */
    private static _Url createImageContentServiceURL(String repositoryUrl, String path) {
        String repoUri = repositoryUrl;
        return new _Url(repoUri + SLASH + SERVICE + SLASH + IMAGE_CONTENT_SERVICE_NAME + path);
    }
    
    /**
     * Builds /processattachment/ plus projectAreaId plus the path, adding a slash only when the
     * path lacks one. With project area P, both icons/x.gif and /icons/x.gif give
     * /processattachment/P/icons/x.gif. The path must be non-empty, since its first character is
     * read.
     */
    private static String createProcessAttachmentPath(_Url uri, String projectAreaId) {
        String path = uri.path;
        String buffer = "/processattachment/"+projectAreaId;
        
        if (path.charAt(0) != '/')
            buffer += SLASH;
        
        buffer += path;
        return buffer;
    }
    
    
    private static String createBundlePath(_Url uri, String projectAreaId) {
        String path = uri.path;
        String buffer = "/bundleentry/"+projectAreaId;
        // Unlike the attachment path, this one also inserts the URI host: with host H, project
        // area P and path /img/x.gif, the result is /bundleentry/P/H/img/x.gif.
        buffer += SLASH + uri.host;
        if (path.charAt(0) != '/')
            buffer += SLASH;
        
        buffer += path;
        
        return buffer.toString();
    }
}
