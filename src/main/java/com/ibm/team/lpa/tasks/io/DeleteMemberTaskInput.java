/*
 * Holds the inputs for deleting a member: an HTTP context for the admin and the member's URI, each
 * under a class-prefixed key in the inherited attribute store. clear removes both.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class DeleteMemberTaskInput extends AbstractTaskIO
{
   private static String NS = DeleteMemberTaskInput.class.getCanonicalName() + ".";
   private static String ADMIN_CONTEXT = NS + "ADMIN_CONTEXT";
   private static String MEMBER_URI = NS + "MEMBER_URI";
   
   public DeleteMemberTaskInput(IExecutionContext context) {
      super(context);
   }
   
   @Override
   public void clear() {
      removeAttribute(ADMIN_CONTEXT);
      removeAttribute(MEMBER_URI);
   }

   /**
    * Reads the ADMIN_CONTEXT key that setHttpContext writes.
    */
   public HttpContext getAdminHttpContext() {
      return super.getHttpContextAttribute(ADMIN_CONTEXT);
   }
  
   public URI getMemberUri() {
      return super.getUriAttribute(MEMBER_URI);
   }
   
   /**
    * Although it is named setHttpContext, it writes the ADMIN_CONTEXT key read by
    * getAdminHttpContext.
    */
   public void setHttpContext(HttpContext adminHttpContext) {
      super.setAttribute(ADMIN_CONTEXT, adminHttpContext);
   }
   
   public void setMemberUri(URI memberUri) {
      super.setAttribute(MEMBER_URI, memberUri);
   }
}
