/*
 * Lets scripts create plan-check problems, and wraps existing Problem objects for script access.
 * forItem builds a Problem for a plan element, and forItemAttribute builds an AttributeProblem
 * that also names an attribute. Both first resolve the problem id to a description through
 * findProblemDefinition. That lookup reads the ResolvedPlan adapted from the current script
 * environment, and falls back to a new WARNING description when there is no plan or no matching
 * definition.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.client.planchecker.AttributeProblem;
import com.ibm.team.apt.internal.client.planchecker.Problem;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.common.plantype.IProblemDescription;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Shim type
 * 
 * @see com.ibm.team.apt.client.plancheck.Problem
 */
@Stub("com.ibm.team.apt.client.plancheck.Problem")
@WrapType(Problem.class)
public class ProblemScriptType extends AbstractWrapperScriptType
{

   public ProblemScriptType(Context cx, Scriptable scope, Problem wrapped)
   {
      super(cx, scope, wrapped);
   }

   @Function
   public static Problem forItem(String problemId, PlanElement planElement, String message) {
       return new Problem(findProblemDefinition(problemId), planElement, message);
   }

   @Function
   public static Problem forItemAttribute(String problemId, PlanElement planItem, IPlanningAttributeIdentifier attributeId, String message) {
       return new AttributeProblem(findProblemDefinition(problemId), planItem, attributeId, message);
   }
   
   /**
    * Replaces a missing plan or an unknown id with a fresh description built from the id, an empty
    * string and WARNING severity, so a script can report problems whose ids the plan does not
    * define.
    */
   private static IProblemDescription findProblemDefinition(String problemId) {
       IProblemDescription result = null;
       ResolvedPlan resolvedPlan = (ResolvedPlan) IScriptEnvironment.CURRENT.adapt(ResolvedPlan.class);
       if (resolvedPlan != null) {
           result = resolvedPlan.getProblemDefinition(problemId);
           if( result == null ) {
               result = IProblemDescription.FACTORY.create(problemId, "", Severity.WARNING);
           }
       } else {
           result = IProblemDescription.FACTORY.create(problemId, "", Severity.WARNING);
       }
       return result;
   }
   
   @Override
   protected Problem getSubject()
   {
      return (Problem) super.getSubject();
   }
}
