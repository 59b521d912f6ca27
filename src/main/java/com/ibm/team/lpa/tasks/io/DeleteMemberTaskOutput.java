/*
 * Task output for member deletion that stores no attributes.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class DeleteMemberTaskOutput extends AbstractTaskIO
{
   private static final String NS = DeleteMemberTaskOutput.class.getCanonicalName() + ".";
   
   public DeleteMemberTaskOutput(IExecutionContext context) {
      super(context);
   }

   /**
    * Nothing is stored, so there is nothing to remove.
    */
   @Override
   public void clear() {
      // noop
   }
}
