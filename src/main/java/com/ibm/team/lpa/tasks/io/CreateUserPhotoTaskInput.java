/*
 * Carries the inputs for posting a member photo: an HTTP context, the URI to post to, and the URL
 * of the photo. Each is kept under its own class-prefixed key in the inherited attribute store,
 * and clear removes all three.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.net.URL;

import org.apache.http.protocol.HttpContext;

public class CreateUserPhotoTaskInput extends AbstractTaskIO
{
   private static String NS = CreateUserPhotoTaskInput.class.getCanonicalName() + ".";
   private static String HTTP_CONTEXT = NS + "HTTP_CONTEXT";
   private static String POST_MEMBER_PHOTO_URI = NS + "POST_MEMBER_PHOTO_URI";
   private static String MEMBER_PHOTO_URL = NS + "MEMBER_PHOTO_URL";
   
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
      return super.getHttpContextAttribute(HTTP_CONTEXT);
   }

   public void setHttpContext(HttpContext httpContext) {
      super.setAttribute(HTTP_CONTEXT, httpContext);
   }

   public void setPostMemberPhotoUri(URI uri) {
      super.setAttribute(POST_MEMBER_PHOTO_URI, uri);
   }

   public URI getPostMemberPhotoUri() {
      return super.getUriAttribute(POST_MEMBER_PHOTO_URI);
   }

   
   /**
    * A java.net.URL is stored here, unlike the URI values, so it must be read back through
    * getMemberPhotoUrl.
    */
   public void setMemberPhotoUrl(URL url) {
      super.setAttribute(MEMBER_PHOTO_URL, url);
   }

   /**
    * No typed URL accessor is used, so a plain cast recovers the value. It throws
    * ClassCastException if a non-URL was stored under this key.
    */
   public URL getMemberPhotoUrl() {
      return (URL) super.getAttribute(MEMBER_PHOTO_URL);
   }

}
