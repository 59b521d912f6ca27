/*
 * Script wrapper for work item workflow information. It exposes the workflow id, the sorted state
 * ids, state groups and labels, and the state an action leads to, converting between script
 * strings and typed Identifier objects. getStartStateId depends on getStateIds and on the shared
 * action-result helper, and state ids are cached per wrapper after first use.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.common.WorkflowUtils;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@Stub("com.ibm.team.apt.client.WorkflowInfo")
@WrapType(IWorkflowInfo.class)
public class WorkflowInfoScriptType extends AbstractWrapperScriptType
{
    /**
     * Cached sorted state ids; null until getStateIds first runs.
     */
    private String[] fAllStateIds;

    public WorkflowInfoScriptType(Context cx, Scriptable scope, IWorkflowInfo wrapped)
    {
        super(cx, scope, wrapped);
    }

    @Function  
    public String getId()
    {
        return getSubject().getIdentifier();   
    }
    
    @Function
    public String getStartStateId() {
        Identifier<IWorkflowAction> startActionId = getSubject().getStartActionId();
        // Without a start action the first sorted state is used; a workflow with no states makes
        // this index throw.
        if (startActionId == null) {
            return getStateIds()[0];
        }
        return getActionResultState(getSubject(), startActionId).getStringIdentifier();
    }

    @Function
    public String[] getStateIds() {
        // Sorted once per wrapper; the same array is returned on every later call, so callers
        // share it and later workflow changes are not seen.
        if (fAllStateIds == null) {
            Identifier<IState>[] allStateIds = WorkflowUtils.getSortedStates(getSubject());
            fAllStateIds = new String[allStateIds.length];
            for (int i = 0; i < allStateIds.length; i++) {
                fAllStateIds[i] = allStateIds[i].getStringIdentifier();
            }
        }
        return fAllStateIds;
    }
    
    @Function
    public int getStateGroup(String stateId) {
        // Script strings are turned into IState identifiers before the workflow is asked.
        return getSubject().getStateGroup(Identifier.create(IState.class, stateId));
    }
    
    @Function
    public String getStateLabel(String stateId) {
        return getSubject().getStateName(Identifier.create(IState.class, stateId));
    }
    
    @Function
    public String getActionResultState(String actionId) {
        return getActionResultState(getSubject(), Identifier.create(IWorkflowAction.class, actionId)).getStringIdentifier();
    }

    /**
     * Both getStartStateId and the script function getActionResultState go through here, so their
     * state ids carry the same stripped form.
     */
    private static Identifier<IState> getActionResultState(IWorkflowInfo workflowInfo, Identifier<IWorkflowAction> action) {
        Identifier<IState> result = workflowInfo.getActionResultState(action);
        // strip off the "s" prefix of the state identifier
        String stripOffPrefix = Utils.stripOffPrefix(result.getStringIdentifier(), 's');
        return com.ibm.team.workitem.common.model.Identifier.create(IState.class, stripOffPrefix);
    }
    
    @Override
    protected IWorkflowInfo getSubject()
    {
        return (IWorkflowInfo) super.getSubject();
    }   
}
