/*
 * Serves a fixed array of work item handles as a read-only work item source. The name, project
 * area and retrieval strategy are stored as given, and the handles array itself is returned as the
 * definition. There is no query expression. Unless a strategy is passed in, retrieval is done by
 * an ArrayWorkItemRetrievalStrategy built over the same array. The repository is taken from the
 * first handle's origin.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.Assert;

public class WorkItemArraySource extends AbstractWorkItemSource {

    private IWorkItemHandle[] fHandles;
    private WorkItemRetrievalStrategy fRetrievalStrategy;
    private String fName;
    private IProjectAreaHandle fProjectArea;
    
    public WorkItemArraySource(IProjectAreaHandle projectArea, IWorkItemHandle[] workItems, String name) {
        this(projectArea, workItems, name, new ArrayWorkItemRetrievalStrategy(workItems));
    }
    
    public WorkItemArraySource(IProjectAreaHandle projectArea, IWorkItemHandle[] workItems, String name, WorkItemRetrievalStrategy strategy) {
        // Only the array is checked: a null array fails the assertion, while a null name, project
        // area or strategy is stored as is.
        Assert.isNotNull(workItems);
        fName = name;
        fHandles = workItems;        
        fRetrievalStrategy = strategy;
        fProjectArea = projectArea;
    }
    
    public String getName() {
        return fName;
    }

    public ITeamRepository getTeamRepository() {
        // With at least one handle, only the first handle's origin decides the repository; handles
        // from other repositories later in the array are not looked at.
        if (fHandles.length > 0) {
            return (ITeamRepository)fHandles[0].getOrigin();
        }
        // no work items: fall back to the first known team repository
        ITeamRepository[] teamRepos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        return (teamRepos.length > 0) ? teamRepos[0] : null;
    }
    
    public IProjectAreaHandle getProjectArea() {
        return fProjectArea;
    }
    
    public boolean isEditable() {
        return false;
    }

    public IWorkItemRetrievalStrategy getRetrievalStrategy() {
        return fRetrievalStrategy;
    }

    public Object getDefinition() {
        return fHandles;
    }

    public Expression getExpression() {
        return null;
    }
}
