/*
 * Removes the process description linked to a process template when that template is deleted,
 * unless an application migration is recorded, and logs rather than throws the failures it
 * catches.
 */
package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.service.resources.ProcessDescriptionResource;
import com.ibm.team.process.internal.authoring.service.utils.HttpHelper;
import com.ibm.team.process.internal.authoring.service.utils.Messages;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.TemplateProcessDescriptionHelper;
import com.ibm.team.process.internal.common.service.IProcessDefinitionDeleteParticipantService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.IApplicationMigrationHelperService;

import org.eclipse.osgi.util.NLS;

public class ProcessDefinitionDeleteParticipantService extends
		ProcessAuthoringAbstractService implements
		IProcessDefinitionDeleteParticipantService {

	public void deleteParticipant(String templateId)
			throws TeamRepositoryException {
		// Declared outside the try so the finally can dispose the helper, and only when its
		// construction succeeded.
		TemplateProcessDescriptionHelper helper = null;
		try {
			IApplicationMigrationHelperService applicationMigrationHelperService = getService(IApplicationMigrationHelperService.class);		
			// A non-null migrated-application id ends the call before any helper or client is
			// created, so nothing is deleted.
			if (applicationMigrationHelperService.getIdOfApplicationMigrated() != null) {
				return;
			}
			
			helper = new TemplateProcessDescriptionHelper(this);

			ProcessAuthoringJfsClient client = helper.getJfsClient();

			String processDescriptionUri = helper
					.getProcessDescriptionUrlForProcessTemplate(templateId,
							true);
			if (processDescriptionUri != null) {
				ProcessDescriptionResource processDescriptionResource = new ProcessDescriptionResource();
				// The delete works on the id extracted from the description URI, not on the full
				// URI.
				String itemId = HttpHelper.getResourceId(processDescriptionUri);
				try {
					processDescriptionResource.doDelete(itemId,
							client);
				} catch (ServiceException e) {
                  // The status code and message of the failed delete go into the new exception,
                  // but the TeamRepositoryException catch below logs it, so it is not propagated
                  // from this method.
                  throw new TeamRepositoryException(
                          NLS.bind(
                                  Messages
                                          .getClientString("DescriptionSupportInTemplate.3"), Integer.valueOf(e.getStatusCode()), e.getMessage()), //$NON-NLS-1$
                          e);					
				}
			}
		} catch (ProcessAuthoringException e) {
			getLog().error(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			getLog().error(e.getMessage(), e);	
		} finally {
			if (helper != null) {
				helper.dispose();
			}
		}
	}

}
