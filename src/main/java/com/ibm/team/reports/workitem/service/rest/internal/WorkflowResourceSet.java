/*
 * Serves workflows, each an id and a name, as a single-pass row set. StateResourceSet builds one
 * over a single workflow to answer its nested workflow field. next() moves to the next workflow,
 * matching workflowId when it is not null, and getFieldValue reads the id or name from it.
 */
package com.ibm.team.reports.workitem.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;

import java.util.Iterator;
import java.util.List;

public class WorkflowResourceSet extends AbstractRepositoryResourceSet<IWorkItemsResource> {

  private final Iterator<Workflow> iterator;
  private final String workflowId;
  /**
   * Current row, set only by next() and null before its first successful call.
   */
  private Workflow workflow = null;

  public WorkflowResourceSet(IWorkItemsResource resource, List<Workflow> workflows) {
    this(resource, workflows, null);
  }

  public WorkflowResourceSet(IWorkItemsResource resource, List<Workflow> workflows, String workflowId) {
    super(resource);
    this.iterator = workflows.iterator();
    this.workflowId = workflowId;
  }

  @Override
  public Object getFieldValue(IFieldDefinition field) {
    if (field.getSimpleName().equals("id")) //$NON-NLS-1$
      return workflow.id;
    if (field.getSimpleName().equals("name")) //$NON-NLS-1$
      return workflow.name;
    return null;
  }

  @Override
  public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter nestedFilter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
    // Workflows have no nested resources, so every nested request gets null.
    return null;
  }

  @Override
  public boolean next() throws ResourceErrorMessageException {
    while (iterator.hasNext()) {
      workflow = iterator.next();
      // Plain string equality on the id. A null filter lets every workflow through, so a
      // one-element list always yields exactly one row.
      if (workflowId == null || workflowId.equals(workflow.id))
        return true;
    }
    return false;
  }

  public static class Workflow {
    
    public final String id;
    public final String name;
    
    public Workflow(String id, String name) {
      super();
      this.id = id;
      this.name = name;
    }
  }
}
