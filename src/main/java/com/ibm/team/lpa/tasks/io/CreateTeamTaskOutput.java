/*
 * Holds the single result of team creation, a team UUID string, under a class-prefixed key in the
 * inherited attribute store. clear removes it.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class CreateTeamTaskOutput extends AbstractTaskIO
{
   private static final String NS = CreateTeamTaskOutput.class.getCanonicalName() + ".";
   private static final String TEAM_UUID = NS + "TEAM_UUID";
   
   public CreateTeamTaskOutput(IExecutionContext context) {
      super(context);
   }
   
   @Override
   public void clear() {
      removeAttribute(TEAM_UUID);
   }
   
   public String getTeamUuid() {
      return super.getStringAttribute(TEAM_UUID);
      
   }
   
   /**
    * The value is stored under TEAM_UUID despite the parameter's name, and getTeamUuid reads it
    * back.
    */
   public void setTeamUuid(String projectUuid) {
      super.setAttribute(TEAM_UUID, projectUuid);
   }
}
