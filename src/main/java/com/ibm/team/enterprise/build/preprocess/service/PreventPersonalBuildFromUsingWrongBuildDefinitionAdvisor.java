/*
 * Checks a build request and reports a problem when a personal dependency build pairs a team build
 * workspace and a personal workspace that flow to different streams. The run method reads the
 * request parameters and goes through a chain of filters. Each filter that does not match logs at
 * debug level and returns without reporting anything. Only a request that passes every filter
 * reaches the stream comparison, and a mismatch there becomes a problem entry in the collector.
 */
package com.ibm.team.enterprise.build.preprocess.service;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class PreventPersonalBuildFromUsingWrongBuildDefinitionAdvisor extends AbstractService implements IOperationAdvisor {

	public PreventPersonalBuildFromUsingWrongBuildDefinitionAdvisor() {
		super();
	}
	
	/**
	 * The filters run in this order: operation data present, data is request parameters,
	 * dependency template, personal flag, override property, both workspace UUID properties
	 * present, and each workspace flowing to a stream. Nothing is thrown for a mismatch; the only
	 * visible outcome is the problem added at the end.
	 */
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		Object data = operation.getOperationData();
		if (data == null) {
			getLog().debug("Cannot run " + PreventPersonalBuildFromUsingWrongBuildDefinitionAdvisor.class.getSimpleName() + //$NON-NLS-1$
					" because the operation data is NULL"); //$NON-NLS-1$
			return;
		}
		if (!(data instanceof IBuildRequestParams)) {
			getLog().debug("Cannot run " + PreventPersonalBuildFromUsingWrongBuildDefinitionAdvisor.class.getSimpleName() + //$NON-NLS-1$
					" because the operation data is not an instance of " + IBuildRequestParams.class.getSimpleName()); //$NON-NLS-1$
			return;
		}

		IBuildRequestParams buildRequestParams = (IBuildRequestParams) data;
		// Ignore if it's not a dependency build
		if (!isDependencyBuild(buildRequestParams)) {
			getLog().debug("Ignore checking build definition because it's not dependency build"); //$NON-NLS-1$
			return;
		}
		
		// Ignore if it's not personal build
		if (!buildRequestParams.isPersonalBuild()) {
			getLog().debug("Ignore checking build definition because it's not a personal build"); //$NON-NLS-1$
			return;
		}
		
		List<IBuildProperty> buildProperties = buildRequestParams.getNewOrModifiedBuildProperties();
				
		// Ignore if the override property is true. 
		if (Boolean.parseBoolean(findBuildProperty(buildProperties, "team.enterprise.build.ignorePreventingPersonalBuildUsingWrongBuildDefinition"))) { //$NON-NLS-1$
			getLog().debug("Ignore checking build definition because it's been overruled"); //$NON-NLS-1$
			return;
		}
		
		String teamBuildWorkspaceUuid = findBuildProperty(buildProperties, "team.enterprise.scm.teamWorkspaceUUID"); //$NON-NLS-1$
		String personalBuildWorkspaceUuid = findBuildProperty(buildProperties, "team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
		// Only the presence of each property is tested here; the strings go straight to
		// UUID.valueOf below.
		if (teamBuildWorkspaceUuid == null || personalBuildWorkspaceUuid == null) {
			getLog().debug("Ignore checking build definition because either team build workspace or personal build workspace is NULL: " + teamBuildWorkspaceUuid + ", " + personalBuildWorkspaceUuid); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		
		// Check if these two workspaces are in the same stream.
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) (getService(IRepositoryItemService.class));
		// The handle is built from the UUID alone with a null state id. A null stream result means
		// the team workspace has no stream to compare against, so the check is skipped.
		IWorkspaceHandle teamBuildWorkspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(teamBuildWorkspaceUuid), null);
		IWorkspace teamBuildStream = Utils.getWorkspaceStream(teamBuildWorkspaceHandle, repositoryItemService);
		if (teamBuildStream == null) {
			getLog().debug("Ignore checking build definition because team build workspace is not flowing to a stream"); //$NON-NLS-1$
			return;
		}
		
		IWorkspaceHandle personalBuildWorkspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(personalBuildWorkspaceUuid), null);
		IWorkspace personalBuildStream = Utils.getWorkspaceStream(personalBuildWorkspaceHandle, repositoryItemService);
		if (personalBuildStream == null) {
			getLog().debug("Ignore checking build definition because personal build workspace is not flowing to a stream"); //$NON-NLS-1$
			return;
		}
		
		// Matching stream item ids mean the definition fits the personal workspace, so no problem
		// is reported.
		if (teamBuildStream.sameItemId(personalBuildStream)) {
			return;
		}
		
		// Two different streams.
		IBuildDefinition buildDefinition = (IBuildDefinition) repositoryItemService.fetchItem(buildRequestParams.getBuildDefinition(), IRepositoryItemService.COMPLETE);
		IWorkspace personalBuildWorkspace = (IWorkspace)repositoryItemService.fetchItem(personalBuildWorkspaceHandle, IRepositoryItemService.COMPLETE);
		IWorkspace teamBuildWorkspace = (IWorkspace)repositoryItemService.fetchItem(teamBuildWorkspaceHandle, IRepositoryItemService.COMPLETE);
		// The team stream name is passed twice, so the message template's last two placeholders
		// both receive it.
		String errrorMessage = NLS.bind(Messages.PreventPersonalBuildFromUsingWrongBuildDefinitionAdvisor_ErrorDescription, new String[]  {
			buildDefinition.getId(),
			personalBuildWorkspace.getName(),
			personalBuildStream.getName(),
			teamBuildWorkspace.getName(),
			teamBuildStream.getName(),
			teamBuildStream.getName()
		});
		
		// The problem uses the localized summary, the bound description and this class's name.
		collector.addInfo(collector.createProblemInfo(
			Messages.PreventPersonalBuildFromUsingWrongBuildDefinitionAdvisor_ErrorSummary,
			errrorMessage, 
			this.getClass().getName()));
	}
	
	/**
	 * Returns true only when the template id property equals one of the two dependency template
	 * ids. A missing property gives null, which equals neither id, so the result is false.
	 */
	private boolean isDependencyBuild(IBuildRequestParams buildRequestParams) {
	    List<IBuildProperty> buildProperties = buildRequestParams.getNewOrModifiedBuildProperties();
	    
	    // Ignore if it's not generated from dependency build definition
	    String buildDefinitionTemplate = findBuildProperty(buildProperties, "com.ibm.team.build.internal.template.id"); //$NON-NLS-1$
	    
		if (!"com.ibm.team.enterprise.zos.build.dependency.template".equals(buildDefinitionTemplate) &&  //$NON-NLS-1$
				!"com.ibm.team.enterprise.ibmi.build.dependency.template".equals(buildDefinitionTemplate)) { //$NON-NLS-1$
			return false;
		}
		
		return true;
	}
	/**
	 * Linear scan that returns the value of the first property whose name matches exactly. With
	 * duplicate names the first wins, and the result is null when no name matches.
	 */
	private String findBuildProperty(List<IBuildProperty> buildProperties, String buildPropertyName) {
		for (Iterator<IBuildProperty> iterator = buildProperties.iterator(); iterator.hasNext();) {
			IBuildProperty buildProperty = (IBuildProperty) iterator.next();
			if (buildProperty.getName().equals(buildPropertyName)) {
				return buildProperty.getValue();
			}			
		}
		
		return null;
	}
}
