/*
 * Keeps a sample task's output as execution-context attributes: a JSON sample context and a
 * missing-service flag, keyed by this class's canonical name.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class CreateSampleTaskOutput extends AbstractTaskIO
{
   private static final String NS = CreateSampleTaskOutput.class.getCanonicalName() + ".";
   private static final String SAMPLE_CONTEXT = NS + "SAMPLE_CONTEXT";
   private static final String SAMPLE_SERVICE_NOT_FOUND = NS + "SAMPLE_SERVICE_NOT_FOUND";

   public CreateSampleTaskOutput(IExecutionContext context) {
      super(context);
   }

   @Override
   public void clear() {
      // Only the sample context is removed, so the not-found flag keeps its value.
      removeAttribute(SAMPLE_CONTEXT);
   }
   
   public void setSampleContext(JSONObject context) {
      setAttribute(SAMPLE_CONTEXT, context);
   }
   
   public JSONObject getSampleContext() {
      // The cast relies on this key holding a JSONObject, as setSampleContext stores.
      return (JSONObject) getAttribute(SAMPLE_CONTEXT);
   }
   
   public void setSampleServiceNotFound(boolean notFound) {
      // The boolean is autoboxed to a Boolean when stored.
      setAttribute(SAMPLE_SERVICE_NOT_FOUND, notFound);
   }
   
   
}
