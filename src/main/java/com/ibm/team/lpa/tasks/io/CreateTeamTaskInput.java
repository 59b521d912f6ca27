/*
 * Gathers the inputs a team-creation step reads: an HTTP context, the creation URI, the team name,
 * description and summary, a project UUID and a set of member strings. Each value sits in the
 * inherited attribute store under its own key, prefixed with this class's canonical name. Setters
 * and getters pair by key, so a caller sets values before the task reads them. clear drops all
 * seven keys at once.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.util.Set;

import org.apache.http.protocol.HttpContext;

public class CreateTeamTaskInput extends AbstractTaskIO
{
   /**
    * The canonical name plus a dot gives each key a prefix unique to this class, such as
    * com.ibm.team.lpa.tasks.io.CreateTeamTaskInput.TEAM_NAME. Other task IO classes that use the
    * same suffix therefore never share a slot.
    */
   private static String NS = CreateTeamTaskInput.class.getCanonicalName() + ".";
   private static String HTTP_CONTEXT = NS + "HTTP_CONTEXT";
   private static String PROJECT_UUID = NS + "PROJECT_UUID";
   private static String TEAM_CREATION_URI = NS + "TEAM_CREATION_URI";
   private static String TEAM_DESCRIPTION = NS + "TEAM_DESCRIPTION";
   private static String TEAM_NAME = NS + "TEAM_NAME";
   private static String TEAM_SUMMARY = NS + "TEAM_SUMMARY";
   private static String MEMBERS = NS + "MEMBERS";

   public CreateTeamTaskInput(IExecutionContext context) {
      super(context);
   }

   /**
    * Removes each of the seven value keys, so a reused instance does not carry values from an
    * earlier run. A new key must be added here as well.
    */
   @Override
   public void clear() {
      removeAttribute(HTTP_CONTEXT);
      removeAttribute(TEAM_CREATION_URI);
      removeAttribute(TEAM_DESCRIPTION);
      removeAttribute(TEAM_NAME);
      removeAttribute(TEAM_SUMMARY);
      removeAttribute(PROJECT_UUID);
      removeAttribute(MEMBERS);
   }

   /**
    * Uses the base class's typed HttpContext accessor, which takes the same key that
    * setHttpContext writes.
    */
   public HttpContext getHttpContext() {
      return super.getHttpContextAttribute(HTTP_CONTEXT);
   }

   public URI getTeamCreationUri() {
      return super.getUriAttribute(TEAM_CREATION_URI);
   }

   public String getTeamDescription() {
      return super.getStringAttribute(TEAM_DESCRIPTION);
   }

   public String getTeamName() {
      return super.getStringAttribute(TEAM_NAME);
   }

   public String getTeamSummary() {
      return super.getStringAttribute(TEAM_SUMMARY);
   }
   
   public String getProjectUuid() {
      return super.getStringAttribute(PROJECT_UUID);
   }
   
   /**
    * The cast checks only that the value is a Set, so the element type is trusted to be String.
    * Null is returned as null.
    */
   @SuppressWarnings("unchecked")
   public Set<String> getMembers() {
      return (Set<String>)super.getAttribute(MEMBERS);
   }

   public void setHttpContext(HttpContext httpContext) {
      super.setAttribute(HTTP_CONTEXT, httpContext);
   }

   public void setTeamCreationUri(URI teamCreationUri) {
      super.setAttribute(TEAM_CREATION_URI, teamCreationUri);
   }

   public void setTeamDescription(String teamDescription) {
      super.setAttribute(TEAM_DESCRIPTION, teamDescription);
   }

   public void setTeamName(String teamName) {
      super.setAttribute(TEAM_NAME, teamName);
   }

   public void setTeamSummary(String teamSummary) {
      super.setAttribute(TEAM_SUMMARY, teamSummary);
   }
   
   public void setProjectUuid(String projectUuid) {
      super.setAttribute(PROJECT_UUID, projectUuid);  
   }
   
   public void setMembers(Set<String> members) {
      super.setAttribute(MEMBERS, members);
   }
   
}
