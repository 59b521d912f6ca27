/*
 * Holds the inputs of a task that posts a member photo: the HTTP context, the URI to post to, and
 * the URL of the photo. Setters store each value under a key built from this class's canonical
 * name, and the getters read them back. clear removes all three.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.net.URL;

import org.apache.http.protocol.HttpContext;

public class CreateUserPhotoTaskInput extends AbstractTaskIO {

    private static final String NS = CreateUserPhotoTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$

    private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT"; //$NON-NLS-1$
    private static final String POST_MEMBER_PHOTO_URI = NS + "POST_MEMBER_PHOTO_URI"; //$NON-NLS-1$
    private static final String MEMBER_PHOTO_URL = NS + "MEMBER_PHOTO_URL"; //$NON-NLS-1$

    public CreateUserPhotoTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(HTTP_CONTEXT);
        removeAttribute(POST_MEMBER_PHOTO_URI);
        removeAttribute(MEMBER_PHOTO_URL);
    }

    public HttpContext getHttpContext() {
        return getHttpContextAttribute(HTTP_CONTEXT);
    }

    public void setHttpContext(HttpContext httpContext) {
        setAttribute(HTTP_CONTEXT, httpContext);
    }

    public void setPostMemberPhotoUri(URI uri) {
        setAttribute(POST_MEMBER_PHOTO_URI, uri);
    }

    public URI getPostMemberPhotoUri() {
        return getUriAttribute(POST_MEMBER_PHOTO_URI);
    }

    public void setMemberPhotoUrl(URL url) {
        setAttribute(MEMBER_PHOTO_URL, url);
    }

    /**
     * Plain cast, so a value of another type stored under this key throws ClassCastException here.
     */
    public URL getMemberPhotoUrl() {
        return (URL) getAttribute(MEMBER_PHOTO_URL);
    }

}
