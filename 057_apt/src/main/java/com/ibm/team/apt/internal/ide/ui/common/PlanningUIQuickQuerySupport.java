/*
 * Builds a quick-query parser whose definition object is created by name inside the script
 * environment. The script class receives one constructor argument: a function that, on each call,
 * converts the environment's ResolvedPlan to a script value. The plan is fetched when the function
 * is called, not when the parser is created, so scripts see whatever plan the environment supplies
 * at that moment. The same environment is then handed to the parser.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.quickquery.IQuickQueryDefinition;
import com.ibm.team.apt.internal.ide.ui.quickquery.QuickQueryParser;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@SuppressWarnings("restriction")
public class PlanningUIQuickQuerySupport {

  public static QuickQueryParser createQuickQueryParser(Class<? extends IQuickQueryDefinition> definitionType,
                                                        final IScriptEnvironment scriptEnvironment)
  {
    IQuickQueryDefinition quickQueryDefinition = ScriptUtilities.newInstance(scriptEnvironment,
                                                                             IQuickQueryDefinition.class,
                                                                             "com.ibm.team.apt.shared.ui.internal.quickquery.QuickQueryDefinition", //$NON-NLS-1$
                                                                             new Object[] {
                                                                               new BaseFunction() {
                                                                              
                                                                                 // Ignores thisObj and args. It passes the caller's
                                                                                 // context and scope to the converter so that the
                                                                                 // returned value belongs to the calling script's
                                                                                 // scope.
                                                                                 @Override
                                                                                 public Object call(Context cx,
                                                                                                    Scriptable scope,
                                                                                                    Scriptable thisObj,
                                                                                                    Object[] args)
                                                                                 {
                                                                                   // The converter factory and the plan are both looked
                                                                                   // up through adapt on every call, so nothing is
                                                                                   // cached between calls.
                                                                                   return scriptEnvironment.adapt(IScriptTypeConverterFactory.class)
                                                                                                           .getConverter(ResolvedPlan.class)
                                                                                                           .toScript(cx, scope, scriptEnvironment.adapt(ResolvedPlan.class));
                                                                                 }
                                                                                 
                                                                               }});
    return new QuickQueryParser(quickQueryDefinition, scriptEnvironment);
  }
  
}
