package com.ibm.team.vvc.server.core.internal;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IProjectAreaInitializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationSpaceService;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;

import java.util.Arrays;
import java.util.List;

/**
 * Runs when a project area is initialized. Makes sure a configuration space named after the
 * project exists and is owned by this project area.
 */
public class VVCProjectAreaInitializer extends AbstractService implements IProjectAreaInitializer  {

	public void run(IProjectAreaHandle params) throws TeamRepositoryException {
		// Space lookups and creation run under the system context, not the caller's.
		RequestContext context = RequestContext.SYSTEM_CONTEXT;
		ConfigurationSpaceService spaceService = (ConfigurationSpaceService)context.getService(ConfigurationSpaceService.class);
		
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		IProjectArea project = (IProjectArea) repositoryItemService.fetchItem(params, IRepositoryItemService.COMPLETE);
		IProcessServerService processServerService = (IProcessServerService) getService(IProcessServerService.class);
		// This project area URI becomes the owning security context of any space created below.
		String securityContext = processServerService.getURIForProcessArea(params);

		// A non-null result means the configuration space service itself is creating a space with
		// this name, so the space already exists.
		String space = ConfigurationSpaceService.getSpaceBeingCreated(project.getName());
		// a space is found which means this is a config space being created by the config space service
		if (space != null) {
			ConfigurationSpace configSpace = spaceService.get(space) .get(0);

			// check to make sure no one else is using this configuration space
			String existingSecurityContext = configSpace.getSecurityContext();
			// A security context that contains a project-area path means another project area owns
			// the space. Throwing here aborts creation of this project area.
			if (existingSecurityContext != null && existingSecurityContext.contains("/process/project-areas/")){ //$NON-NLS-1$

				// another project area is using this config space. This will prevent the user from creating a project
				// area with the given name
				throw new TeamRepositoryException("Configuration space with name '" + project.getName() + "' is already in use."); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// this space exists and is not associated with anyone else. no need to do anything else.
			
		} else {
			// no configuration space was found that matches the name being created
			// create it only if the configuration space service does not signal us to not

			Object doNotCreateConfigSpace = context.getProperties().get(
					"DO_NOT_CREATE_SPACE_FOR_NEW_PROJECT"); //$NON-NLS-1$
			// Creation is skipped only when the property holds Boolean.TRUE. Any other value, or
			// no value, creates the space.
			if (doNotCreateConfigSpace != Boolean.TRUE) {
				ConfigurationSpace newSpace = new ConfigurationSpace();
				newSpace.setTitle(project.getName());
				newSpace.setDescription(project.getDescription().getSummary());

				// set up the dimensions for this space
				List<String> dimensions = Arrays.asList(
						"http://galbenia.net/ns/vvc/ootb#purpose", //$NON-NLS-1$
						"http://galbenia.net/ns/vvc#timeOrder", //$NON-NLS-1$
						"http://galbenia.net/ns/vvc/ootb#changeSet" //$NON-NLS-1$
				);
				newSpace.setDimensions(dimensions);

				// The owner is set on the space and also passed to create, so the new space
				// belongs to this project area.
				newSpace.setSecurityContext(securityContext);
				spaceService.create(securityContext, newSpace);
			}

		}

	}
}
