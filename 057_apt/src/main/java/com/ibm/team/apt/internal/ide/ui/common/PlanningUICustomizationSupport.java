/*
 * Turns plan-type configuration descriptors into runtime planning attributes and plan checks, and
 * prunes configuration entries that the desktop planning UI does not use. createCustomAttributes
 * picks an attribute class for each descriptor by its implementation name, and createPlanChecks
 * builds one check per description unless a license check fails. The filter methods each return a
 * new list without one fixed mode id, and handleV3Columns turns plan columns into attribute
 * descriptors. V3_ATTRIBUTES is the one piece of shared data: both createCustomAttributes and
 * handleV3Columns skip every id it contains. Every method is static and keeps no state between
 * calls.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.internal.client.AbstractPlanningAttribute;
import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanItemWorkItemAttribute;
import com.ibm.team.apt.internal.client.ReferenceAttribute;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.client.ScriptableAttribute;
import com.ibm.team.apt.internal.client.planchecker.PlanCheck;
import com.ibm.team.apt.internal.client.planchecker.RequiredAttributeCheck;
import com.ibm.team.apt.internal.client.planchecker.ScriptablePlanCheck;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IColumnDescriptor;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IGroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Holds only static helpers, so it needs no instance and keeps no per-plan state.
 */
@SuppressWarnings("restriction")
public class PlanningUICustomizationSupport {

  /**
   * Lists ids that attribute creation and column conversion skip. The list comes from
   * Arrays.asList, so it has a fixed size: add or remove throws UnsupportedOperationException.
   * contains is a linear scan over these entries.
   */
  public static List<String> V3_ATTRIBUTES = Arrays.asList(new String[] {
                                                               "com.ibm.team.apt.attribute.dcTitle",
                                                               "com.ibm.team.apt.attribute.tracksWorkItem",
                                                               "com.ibm.team.apt.attribute.trackedWorkItem",
                                                               "com.ibm.team.apt.attribute.uri",
                                                               "com.ibm.team.apt.attribute.calm.filter.openDefects",
                                                               "com.ibm.team.apt.attribute.calm.filter.failingTestCases",
                                                               "com.ibm.team.apt.attribute.projectArea",
                                                               "com.ibm.team.apt.attribute.planmodel.timeline",
                                                               "com.ibm.team.apt.attribute.planmodel.iteration",
                                                               "com.ibm.team.apt.attribute.planmodel.owner",
                                                               "com.ibm.team.apt.attribute.planmodel.iterationHierarchy",
                                                               "com.ibm.team.apt.attribute.planmodel.categoryHierarchy",
                                                               "com.ibm.team.apt.attribute.planmodel.processAreaHierarchy",
                                                               "com.ibm.team.apt.attribute.planmodel.processArea2Categories",
                                                               "com.ibm.team.apt.client.CALMServiceProviderAttribute",
                                                               "com.ibm.team.apt.attribute.scheduler.agile",
                                                               "com.ibm.team.apt.attribute.sequenceValueRaw",
                                                               "com.ibm.team.apt.attribute.accumulatedTime",
                                                               "com.ibm.team.apt.attribute.accumulatedTimeReadOnly",
                                                               "com.ibm.team.apt.attribute.planitem.planInclusion",
                                                               "com.ibm.team.apt.attribute.planitem.startDate",
                                                               "com.ibm.team.apt.attribute.planitem.workflowInfo",
                                                               "com.ibm.team.apt.attribute.planitem.humanReadableRanking",
                                                               "com.ibm.team.apt.attribute.planitem.humanReadableNewRanking",
                                                               "com.ibm.team.apt.attribute.planitem.store",
                                                               "com.ibm.team.apt.attribute.planmodel.linkStore",
                                                               "com.ibm.team.apt.attribute.planitem.folder",
                                                               "com.ibm.team.apt.attribute.planitem.customSort",
                                                               "com.ibm.team.apt.attribute.planitem.workflowResolution",
                                                               "com.ibm.team.apt.attribute.planitem.workflowStateGroup",
                                                               "com.ibm.team.apt.attribute.planlinks",
                                                               "com.ibm.team.apt.attribute.proposedTime",
                                                               "com.ibm.team.apt.attribute.proposedStartDate",
                                                               "com.ibm.team.apt.attribute.proposedEndDate",
                                                               "com.ibm.team.apt.attribute.plannedTime",
                                                               "com.ibm.team.apt.attribute.plannedStartDate",
                                                               "com.ibm.team.apt.attribute.plannedEndDate",
                                                               "com.ibm.team.apt.attribute.plannedTimeVariance",
                                                               "com.ibm.team.apt.attribute.plannedSchedule",
                                                               "com.ibm.team.apt.attribute.scheduler.rollUp",
                                                               "com.ibm.team.apt.plancheck.invalidEstimateCheck.attribute",
                                                               "com.ibm.team.apt.plancheck.priorityMismatch.attribute",
                                                               "com.ibm.team.apt.plancheck.schedulingCheck.attribute",
                                                               "com.ibm.team.apt.plancheck.traditionalSchedulingCheck.attribute",
                                                               "com.ibm.team.apt.attribute.planmodel.allCategory",
                                                               "com.ibm.team.apt.attribute.contextRoot",
                                                               "com.ibm.team.apt.plancheck.universalPlanCheck.attribute",
                                                               "com.ibm.team.apt.plancheck.crossProjectPlanCheck.attribute",
                                                               "com.ibm.team.apt.client.parentsInclusion",
                                                               "com.ibm.team.apt.plancheck.archivedWorkItemType.attribute"});
  
  /**
   * Makes one pass over the descriptors, so the result keeps their order. One descriptor may yield
   * no attribute, one, or two. For example, a ranking descriptor whose "attribute" parameter is
   * "X" adds a sequence-value attribute with id "X." plus the fixed suffix, and then a
   * ScriptableAttribute for the descriptor itself.
   */
  public static List<IPlanningAttribute<?, ?>> createCustomAttributes(List<IAttributeDefinitionDescriptor> attributeDescriptors,
                                                                      IScriptEnvironment scriptEnvironment)
  {
    List<IPlanningAttribute<?, ?>> result = new ArrayList<IPlanningAttribute<?,?>>();
    
    for (IAttributeDefinitionDescriptor attributeDescriptor : attributeDescriptors) {
      // The id check comes before any implementation-name check, so a listed id is dropped
      // whatever implementation it names.
      if (V3_ATTRIBUTES.contains(attributeDescriptor.getId())) continue;
      if ("com.ibm.team.apt.client.WorkItemAttribute".equals(attributeDescriptor.getImplementationName())) { //$NON-NLS-1$
        // Defaults to true. Boolean.parseBoolean returns true only for "true" in any letter case,
        // so any other value of "addCustomAttributes", including null, turns the flag off.
        boolean addCustomAttribute = true;
        Identifier<IAttribute> workItemAttributeId = null;
        // Every parameter is scanned without breaking early, so if a key appears twice, its last
        // value wins.
        for (IParameter parameter : attributeDescriptor.getParameters()) {
          if ("attribute".equals(parameter.getKey())) { //$NON-NLS-1$
            workItemAttributeId = Identifier.create(IAttribute.class, parameter.getValue());
          }
          if ("addCustomAttributes".equals(parameter.getKey())) { //$NON-NLS-1$
            addCustomAttribute = Boolean.parseBoolean(parameter.getValue());
          }
        }
        // A work item descriptor that has no "attribute" parameter produces no attribute at all.
        if (workItemAttributeId != null) result.add(new PlanItemWorkItemAttribute(attributeDescriptor, workItemAttributeId, addCustomAttribute));
      } else if ("com.ibm.team.apt.shared.client.RankingAttribute".equals(attributeDescriptor.getImplementationName()) 
          || "com.ibm.team.apt.shared.client.NewRankingAttribute".equals(attributeDescriptor.getImplementationName())) {
        // Only the first "attribute" parameter with a non-null value is used, because the break
        // ends the scan once the sequence attribute is added.
        for (IParameter parameter : attributeDescriptor.getParameters()) {
          if ("attribute".equals(parameter.getKey())) { //$NON-NLS-1$
            String enumerationAttributeId = parameter.getValue();
            if (enumerationAttributeId != null) {
              // The sequence attribute id is the enumeration attribute id, a dot and a fixed
              // suffix; for "rank" it becomes "rank." followed by that suffix.
              Identifier<IAttribute> sequenceAttributeId =
                  Identifier.create(IAttribute.class, enumerationAttributeId + '.' + "_pm7NmRYUEd6L1tNIGdz5qQ"); //$NON-NLS-1$
              // A new descriptor is built here, not a copy of the ranking descriptor. Only its id
              // and its SEQUENCEVALUE type are set below.
              IAttributeDefinitionDescriptor rankSequenceDesc = ConfigurationElementFactory.emptyInstance(IAttributeDefinitionDescriptor.class);
              rankSequenceDesc.setId(sequenceAttributeId.getStringIdentifier());
              rankSequenceDesc.setType(PlanningAttributeType.SEQUENCEVALUE);
              // The synthetic sequence attribute is always created with the custom-attribute flag
              // set to true.
              result.add(new PlanItemWorkItemAttribute(rankSequenceDesc, sequenceAttributeId, true));
              break;
            }
          }
        }
        // The ranking descriptor is added as a scriptable attribute whether or not a sequence
        // attribute was made. When one was made, it comes first in the result.
        result.add(new ScriptableAttribute(attributeDescriptor, scriptEnvironment));
      } else if ("com.ibm.team.apt.client.ReferenceAttribute".equals(attributeDescriptor.getImplementationName())) {
    	if (!attributeDescriptor.getId().equals("com.ibm.team.apt.attribute.planlinks")) { //$NON-NLS-1$
    	  result.add(new ReferenceAttribute(attributeDescriptor));  		
    	}
      } else if ("com.ibm.team.apt.shared.client.internal.model.attributes.InversReferenceAttribute".equals(attributeDescriptor.getImplementationName())) {
    	// The link type is the text after the last '/' in the id; an id "a/b/parent" gives
    	// "parent". If there is no '/', lastIndexOf returns -1 and the whole id is used.
    	IParameter param1 = IParameter.FACTORY.create("linkType", attributeDescriptor.getId().substring(attributeDescriptor.getId().lastIndexOf('/')+1)); //$NON-NLS-1$
    	IParameter param2 = IParameter.FACTORY.create("isSource", Boolean.toString(false)); //$NON-NLS-1$
    	// This replaces every parameter on the caller's descriptor in place. The descriptor passed
    	// in therefore carries these two parameters after the call.
    	attributeDescriptor.setParameters(new IParameter[]{param1, param2});
    	result.add(new ReferenceAttribute(attributeDescriptor));
      } else if ("com.ibm.team.apt.client.BuiltInAttribute".equals(attributeDescriptor.getImplementationName())) { //$NON-NLS-1$
        // built-in attributes are not created here
      } else {
        // Any other implementation name becomes a scriptable attribute. This includes a null name,
        // because each literal .equals(null) above is false.
        result.add(new ScriptableAttribute(attributeDescriptor, scriptEnvironment));
      }
    }
    
    return result;
  }
  
  /**
   * Builds checks in description order. The required-attribute id gets its own check class; every
   * other id becomes a scriptable check. Only LicenseNotGrantedException is absorbed, so any other
   * exception from assertLicense ends the whole call with no partial list.
   */
  public static List<PlanCheck> createPlanChecks(IPlanCheckDescription[] planChecks,
                                                 IScriptEnvironment scriptEnvironment,
                                                 ILicenseClient licenseClient,
                                                 IProgressMonitor monitor)
		  throws TeamRepositoryException
  {
    List<PlanCheck> result = new ArrayList<PlanCheck>();

    for (IPlanCheckDescription checkDescriptor : planChecks) {
      if ("com.ibm.team.apt.plancheck.requiredAttribute".equals(checkDescriptor.getId())) { //$NON-NLS-1$
        result.add(new RequiredAttributeCheck(checkDescriptor));
      } else {
        if ("com.ibm.team.tempo.simulation".equals(checkDescriptor.getId())) { //$NON-NLS-1$
          try {
            // The license is asserted once for each simulation description, using the caller's
            // monitor.
            licenseClient.assertLicense("com.ibm.team.apt.riskManagement.probabilitySimulation", monitor); //$NON-NLS-1$
          } catch (LicenseNotGrantedException e) {
            // Skips only this simulation check; the loop goes on with the remaining descriptions.
            continue;
          }
        }

        result.add(new ScriptablePlanCheck(checkDescriptor, scriptEnvironment));
      }
    }

    return result;
  }

  /**
   * Returns true for a plan mode that uses any of three things: the roadmap mode id, the kanban
   * view implementation, or the newRanking sort mode. The checks run in that order. getViewMode()
   * and getSortMode() are dereferenced directly, so both must be non-null unless an earlier check
   * has already returned.
   */
  public static boolean filterV3PlanMode(IPlanModeDescription description) {
	  if ("com.ibm.team.apt.viewmodes.internal.milestone.roadmap".equals(description.getId())) { //$NON-NLS-1$
		    return true;
		  }
		  IViewModeDescription viewMode = description.getViewMode();
		  // Kanban is matched here by the view's implementation name, whereas filterViewModes
		  // matches it by view mode id.
		  if ("com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode".equals(viewMode.getImplementationName())) { //$NON-NLS-1$
		    return true;
		  }
		  ISortModeDescription sortMode = description.getSortMode();
		  if ("com.ibm.team.apt.sortmode.newRanking".equals(sortMode.getId())) { //$NON-NLS-1$
		    return true;
		  }
		  return false;
  }
  
  /**
   * Returns a new list sized to the input and leaves the input unchanged. Order is kept, and every
   * entry with the quickQuery id is dropped, duplicates included. An empty input gives an empty
   * list.
   */
  public static List<IGroupModeDescription> filterGroupModes(List<IGroupModeDescription> descriptions) {
    List<IGroupModeDescription> result = new ArrayList<IGroupModeDescription>(descriptions.size());
    for (IGroupModeDescription description : descriptions) {
      if ("com.ibm.team.apt.groupmode.quickQuery".equals(description.getId())) { //$NON-NLS-1$
        continue;
      }
      result.add(description);
    }
    return result;
  }

  /**
   * Works like filterGroupModes, but drops each view mode whose id is the kanban id.
   */
  public static List<IViewModeDescription> filterViewModes(List<IViewModeDescription> descriptions) {
    List<IViewModeDescription> result = new ArrayList<IViewModeDescription>(descriptions.size());
    for (IViewModeDescription description : descriptions) {
      if ("com.ibm.team.apt.internal.viewmode.kanban".equals(description.getId())) { //$NON-NLS-1$
        continue;
      }
      result.add(description);
    }
    return result;
  }
  
  /**
   * Works like filterGroupModes, but drops each sort mode with the newRanking id.
   */
  public static List<ISortModeDescription> filterSortModes(List<ISortModeDescription> descriptions) {
    List<ISortModeDescription> result = new ArrayList<ISortModeDescription>(descriptions.size());
    for (ISortModeDescription description : descriptions) {
      if ("com.ibm.team.apt.sortmode.newRanking".equals(description.getId())) { //$NON-NLS-1$
        continue;
      }
      result.add(description);
    }
    return result;
  }

  
  /**
   * Hands the work to IterationPlanData so that both callers apply the same web-only rule.
   */
  public static List<IFilterDescription> excludeWebOnlyFilters(List<IFilterDescription> descriptions) {
  	return IterationPlanData.excludeWebOnlyFilters(descriptions);
  }
  
  /**
   * Maps columns to their attribute descriptors in column order, dropping listed ids. The one
   * exception is the human-readable ranking column, which is replaced by the priority attribute's
   * descriptor when no priority column exists and plan is non-null. For example, [summary,
   * humanReadableRanking] gives [summary, priority descriptor], while [priority,
   * humanReadableRanking] gives [priority]. The priority id is not in V3_ATTRIBUTES, so a priority
   * column is always kept.
   */
  public static IAttributeDefinitionDescriptor[] handleV3Columns(IColumnDescriptor[] columns, ResolvedPlan plan) {
	  List<IAttributeDefinitionDescriptor> result = new ArrayList<IAttributeDefinitionDescriptor>();
	  for (IColumnDescriptor columnDesc : columns) {
		  IAttributeDefinitionDescriptor attributeDesc = columnDesc.getAttribute();
		  if (V3_ATTRIBUTES.contains(attributeDesc.getId())) {
			  // The priority descriptor takes the ranking column's place. If the registry's
			  // priority attribute is not an AbstractPlanningAttribute, nothing is added for that
			  // column.
			  if ("com.ibm.team.apt.attribute.planitem.humanReadableRanking".equals(attributeDesc.getId()) && !hasPriority(columns) && plan != null) { //$NON-NLS-1$
				  IPlanningAttribute attribute = plan.getAttributeRegistry().getAttribute(PlanItem.PRIORITY);
				  if (attribute instanceof AbstractPlanningAttribute<?,?>) {
					  result.add(((AbstractPlanningAttribute<?, ?>)attribute).getAttributeDescriptor());
				  }
			  }
			  
		  } else {
			  result.add(attributeDesc);
		  }
	  }
	  return result.toArray(new IAttributeDefinitionDescriptor[result.size()]);
  }
  
  /**
   * Returns true as soon as any column's attribute id is the priority id. Every column must have a
   * non-null attribute, since getAttribute() is dereferenced directly.
   */
  private static boolean hasPriority(IColumnDescriptor[] columns) {
	  for (IColumnDescriptor column : columns) {
		  if ("com.ibm.team.apt.attribute.planitem.priority".equals(column.getAttribute().getId())) { //$NON-NLS-1$
			  return true;
		  }
	  }
	  return false;
  }
}
