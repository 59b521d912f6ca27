/*
 * Exposes a list of work item states as a single-pass row set. next() moves a cursor to the next
 * state, optionally only states whose identifier equals a given one, and getFieldValue and
 * getNestedResources read the state under that cursor. Fields are chosen by simple name, and a
 * state's workflow is served as a nested one-row WorkflowResourceSet. The static helper maps a
 * numeric state group to its name.
 */
package com.ibm.team.reports.workitem.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StateResourceSet extends AbstractRepositoryResourceSet<IWorkItemsResource> {
    
    /**
     * Created once in the constructor, so the set can be walked only one time; a second pass needs
     * a new instance.
     */
    private final Iterator<State> iterator;
    private final Identifier<IState> stateId;
    /**
     * Holds the current row and stays null until next() first returns true, so field and nested
     * reads are valid only after that.
     */
    private State state = null;

    public StateResourceSet(IWorkItemsResource resource, List<State> states) {
        this(resource, states, null);
    }
    
    public StateResourceSet(IWorkItemsResource resource, List<State> states, Identifier<IState> state) {
        super(resource);
        this.iterator = states.iterator();
        this.stateId = state;
    }

    @Override
    public Object getFieldValue(IFieldDefinition field) {
        if (field.getSimpleName().equals("id")) //$NON-NLS-1$
            return state.id.getStringIdentifier();
        if (field.getSimpleName().equals("name")) //$NON-NLS-1$
            return state.name;
        if (field.getSimpleName().equals("group")) //$NON-NLS-1$
            return state.group;
        return null;
    }

    @Override
    public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter nestedFilter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
        // Filtering the nested set by the workflow's own id makes it yield just this one workflow.
        // A missing workflow, or any other field name, gives no nested set.
        if (field.getSimpleName().equals("workflow") && state.workflow != null) //$NON-NLS-1$
            return new WorkflowResourceSet((IWorkItemsResource) getResource(), Collections.singletonList(state.workflow), state.workflow.id);
        return null;
    }

    @Override
    public boolean next() throws ResourceErrorMessageException {
        while (iterator.hasNext()) {
            state = iterator.next();
            // A null filter accepts every state. For example, with states A, B, C and filter B,
            // the first call skips A and stops on B, and the next call passes C and returns false.
            if (stateId == null || stateId.equals(state.id))
                return true;
        }
        return false;
    }

    public static class State {
        
        public final Identifier<IState> id;
        public final String name;
        public final String group;
        public final WorkflowResourceSet.Workflow workflow;
        
        public State(Identifier<IState> id, String name, String group, WorkflowResourceSet.Workflow workflow) {
            super();
            this.id = id;
            this.name = name;
            this.group = group;
            this.workflow = workflow;
        }
    }
    
    // Maps the numeric state group (1 open, 4 in progress, 2 closed) to its name; anything else counts as open.
    public static String getStateGroupName(int group) {
      if (group == 1)
        return "open"; //$NON-NLS-1$
      if (group == 4)
        return "inprogress"; //$NON-NLS-1$
      if (group == 2)
        return "closed"; //$NON-NLS-1$
      return "open"; //$NON-NLS-1$
    }
}
