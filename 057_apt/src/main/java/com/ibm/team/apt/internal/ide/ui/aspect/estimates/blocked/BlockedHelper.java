/*
 * Static lookups that the blocked configuration relies on. They read the work item types from an
 * aspect editor site and locate the planning attributes and work item types aspects relative to
 * the plan info aspect. They also check permission, whether the configuration already exists, and
 * whether to warn about a shared process. The aspect lookups navigate a fixed tree of aspect ids,
 * so each returns whatever that tree holds at the given id.
 */
package com.ibm.team.apt.internal.ide.ui.aspect.estimates.blocked;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("restriction")
public class BlockedHelper {

	private static final String WORK_ITEMS_ASPECT_ID = "com.ibm.team.workitem.category"; //$NON-NLS-1$

	/**
	 * Private constructor: only the static members are used.
	 */
	private BlockedHelper() {
	}

	public static boolean hasPermission(IProjectAreaHandle projectArea,
			IProgressMonitor monitor) {
		// The client library is cast to the internal ProcessClientService to reach
		// assertPermission.
		ProcessClientService processClient = (ProcessClientService) PlanningClientPlugin
				.getTeamRepository(projectArea).getClientLibrary(
						IProcessItemService.class);
		try {
			// A repository failure reads as no permission rather than propagating.
			return processClient.assertPermission("JazzProjectAdmins", monitor); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			return false;
		}
	}

	public static TypeCategory[] getWorkItemTypes(IProcessAspectEditorSite aspectSite) {
		// Reads type categories from the same model element that getWorkItemTypesModel returns and
		// copies them into an array.
		return (TypeCategory[]) TypeManager.readTypeCategories(getWorkItemTypesModel(aspectSite))
		.toArray(new TypeCategory[0]);
	}

	public static ModelElement getWorkItemTypesModel(IProcessAspectEditorSite aspectSite) {
		Object work = aspectSite
		.getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
		return (ModelElement) work;
	}

	public static boolean hasConfiguration(IProjectAreaHandle projectArea,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// The configuration counts as present when the blocked attribute is found in the project
		// area; the reason attribute is not checked.
		IWorkItemClient workItemClient = PlanningClientPlugin
		.getWorkItemClient(PlanningClientPlugin
				.getTeamRepository(projectArea));
		IAttribute blockedAtt = workItemClient.findAttribute(projectArea,
				"com.ibm.team.apt.attribute.planitem.blocked", monitor); //$NON-NLS-1$
		if (blockedAtt != null) {
			return true;
		}
		return false;
	}

	public static boolean showProcessSharingWarning(ProcessAspect processAspect, boolean isProcessConsumer) {
		// Warns only for a process consumer, and then only when the work item types aspect or the
		// planning attributes aspect has no configuration element; a non-consumer never gets the
		// warning.
		if (isProcessConsumer
				&& (!isWorkItemTypesConfigured(processAspect) || !isPlanningAttributesConfigured(processAspect))) {
			return true;
		}
		return false;
	}

	public static ProcessAspect getPlanAttributesAspect(ProcessAspect planInfoAspect) {
		// The planning attributes aspect is a sibling of the plan info aspect under the same
		// parent.
		ProcessAspect projectDataAspect = planInfoAspect.getParentAspect();
		return projectDataAspect
		.getChildAspect("com.ibm.team.apt.configuration.attributes"); //$NON-NLS-1$
	}

	public static ProcessAspect getTypeManagerAspect(ProcessAspect planInfoAspect) {
		// Climbs two levels above the plan info aspect, then goes down through the work item
		// category aspect to the work item types aspect.
		ProcessAspect projectDataAspect = planInfoAspect.getParentAspect()
		.getParentAspect();
		return projectDataAspect.getChildAspect(WORK_ITEMS_ASPECT_ID)
		.getChildAspect("com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
	}

	private static boolean isWorkItemTypesConfigured(ProcessAspect planInfoAspect) {
		if (getTypeManagerAspect(planInfoAspect).getConfigurationElement() != null)
			return true;
		return false;
	}

	private static boolean isPlanningAttributesConfigured(ProcessAspect planInfoAspect) {
		if (getPlanAttributesAspect(planInfoAspect).getConfigurationElement() != null)
			return true;
		return false;
	}
}
