/*
 * Builds the script environment for planning scripts, with a context that answers lookups from the
 * plan returned by an IPlanAccessor. createEnvironmentContext makes four callback objects
 * (contributor, category, process area and work item type) and returns a context whose get(type)
 * dispatches on the requested class. Every callback calls planAccessor.getPlan() at the moment it
 * is used, so scripts follow whatever plan the accessor returns then, not the plan at creation
 * time.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.scripting.facades.CategoryScriptType;
import com.ibm.team.apt.internal.common.scripting.facades.ContributorScriptType;
import com.ibm.team.apt.internal.common.scripting.facades.ProcessAreaScriptType;
import com.ibm.team.apt.internal.common.scripting.facades.WorkItemTypeScriptType;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.FeatureScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.DefaultDojoEnvironment;
import com.ibm.team.rtc.common.scriptengine.internal.IScriptEnvironmentContext;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.workflow.WorkflowManager;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import org.eclipse.core.runtime.NullProgressMonitor;

@SuppressWarnings("restriction")
public class PlanningUIScriptEnvironment {

  /**
   * The context comes from createEnvironmentContext, and the feature set is the default one
   * supplied by DefaultDojoEnvironment.
   */
  public static IScriptEnvironment createScriptEnvironment(final IPlanAccessor planAccessor) {
    return new FeatureScriptEnvironment(createEnvironmentContext(planAccessor),
                                        DefaultDojoEnvironment.createFeatures());
  }
  
  private static IScriptEnvironmentContext createEnvironmentContext(final IPlanAccessor planAccessor) {
    final ContributorScriptType.IContributorContext contributorContext = new ContributorScriptType.IContributorContext() {
      
      @Override
      public IContributor getAuthenticatedContributor() {
        // Returns the logged-in contributor of the repository that holds the plan's project area.
        return PlanningClientPlugin.getTeamRepository(planAccessor.getPlan().getProjectAreaHandle()).loggedInContributor();
      }
      
    };
    final CategoryScriptType.ICategoryContext categoryContext = new CategoryScriptType.ICategoryContext() {
      
      @Override
      public ICategory getCategory(CategoryId categoryId) {
        // Does a linear search of the plan's categories by category id. The first match is
        // returned, and null is returned when nothing matches.
        ItemCollection<ICategory> categories = planAccessor.getPlan().getCategories();
        for (ICategory category : categories) {
          if (category.getCategoryId().equals(categoryId)) return category;
        }
        return null;
      }
      
    };
    final ProcessAreaScriptType.IProcessAreaContext processAreaContext = new ProcessAreaScriptType.IProcessAreaContext() {
      
      @Override
      public IProcessArea getParent(IProcessArea area) {
        ResolvedPlan plan = planAccessor.getPlan();
        // A plan that is not an iteration plan, or a null plan (instanceof is false for null),
        // yields no parent.
        if (!(plan instanceof ResolvedIterationPlan)) return null;
        ResolvedIterationPlan rip = (ResolvedIterationPlan) plan;
        return rip.getParentFor(area);
      }
      
    };
    final WorkItemTypeScriptType.IWorkItemTypeContext workItemTypeContext = new WorkItemTypeScriptType.IWorkItemTypeContext() {
      
      @Override
      public boolean isTopLevelType(IWorkItemType workItemType) {
        // Top-level status is decided by whether the type's identifier is in the plan's top-level
        // type set.
        return planAccessor.getPlan().getTopLevelWorkItemTypes().contains(workItemType.getIdentifier());
      }
      
      @Override
      public IWorkflowInfo getWorkflowInfo(IWorkItemType workItemType) {
        IProjectAreaHandle projectAreaHandle = planAccessor.getPlan().getProjectAreaHandle();
        IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(projectAreaHandle);
        // The cast requires the client's workflow manager to be a WorkflowManager; any other
        // implementation throws ClassCastException.
        WorkflowManager workflowManager = (WorkflowManager) workItemClient.getWorkflowManager();
        String workflowId = workflowManager.getWorkflowIdForCategory(projectAreaHandle,
                                                                     workItemType.getCategory(),
                                                                     true,
                                                                     new NullProgressMonitor());
        // The workflow id is resolved from the type's category and then looked up in the plan.
        // getPlan() is called here and again above, so both calls must return the same plan for
        // the id to match.
        return planAccessor.getPlan().getWorkflowInfo(workflowId);
      }
    };
    
    return new IScriptEnvironmentContext() {

      @Override
      public <T> T get(Class<T> type) {
        // isAssignableFrom tests whether the requested type is ResolvedPlan or a supertype of it.
        // Because of this, get(Object.class) returns the plan, since that check comes first. Order
        // matters here, and a type matching none of the checks gets null.
        if (ResolvedPlan.class.isAssignableFrom(type)) {
          return type.cast(planAccessor.getPlan());
        }
        
        if (ContributorScriptType.IContributorContext.class.isAssignableFrom(type)) {
          return type.cast(contributorContext);
        }
        
        if (CategoryScriptType.ICategoryContext.class.isAssignableFrom(type)) {
          return type.cast(categoryContext);
        }
        
        if (ProcessAreaScriptType.IProcessAreaContext.class.isAssignableFrom(type)) {
          return type.cast(processAreaContext);
        }
        
        if (WorkItemTypeScriptType.IWorkItemTypeContext.class.isAssignableFrom(type)) {
          return type.cast(workItemTypeContext);
        }
        
        return null;
      }
      
    };
  }
  
  /**
   * Supplies the current plan. Every context lookup calls it again, so it should return quickly.
   */
  public interface IPlanAccessor {
    public ResolvedPlan getPlan();
    
  }
  
}
