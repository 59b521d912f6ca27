/*
 * Handles a PUT of a build definition: it looks up any existing definition in the request's
 * project area, by internal numeric id when the URI carries one and otherwise by external id. It
 * then copies the bound XML fields into a ParametersPostBuildDefinition and hands that to the
 * build integration REST service to save. A missing definition makes the save a creation answered
 * with 201, and an existing one makes it an update answered with 200 that carries a state id.
 * Build record links in the XML are resolved through the GET handler registered for build records,
 * and only their positive ids are posted.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.put;

import com.ibm.logging.icl.Level;
import com.ibm.rqm.buildintegration.common.IBuildDefinition;
import com.ibm.rqm.buildintegration.common.IBuildRecord;
import com.ibm.rqm.buildintegration.common.service.IBuildDefinitionService;
import com.ibm.rqm.buildintegration.common.service.rest.IBuildIntegrationRestService;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.handler.AbstractPostHandler;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integrationprovider.service.internal.util.LogMessages;
import com.ibm.rqm.process.repo.ProjectAreaRepository;
import com.ibm.rqm.xml.bind.Builddefinition;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * The unmarshal hook receives the Builddefinition already bound from the request body; getItemType
 * ties the handler to the build definition item type.
 */
public class BuildDefinitionPutHandler extends AbstractPostHandler<Builddefinition> {

	@Override
	protected void unmarshal(Builddefinition buildDefinition, IIntegrationServiceURI serviceURI, UUID stateId,
			HttpServletResponse response) throws TeamRepositoryException {

		IIntegrationService integrationService = (IIntegrationService) getService(IIntegrationService.class);
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		IBuildDefinition tempBuildDef = null;

		// Used below to turn each build record href into a build record item.
		IURIHandler buildRecordGetHandler = integrationService.getHandler("buildrecord", "GET");
		IProjectAreaHandle projectArea = serviceURI.getProjectArea();

		// Integer.parseInt throws NumberFormatException if the internal id is not numeric, before
		// anything is saved.
		if (serviceURI.hasInternalId()) {
			String id = serviceURI.getInternalId();
			tempBuildDef = ((IBuildDefinitionService) getService(IBuildDefinitionService.class))
					.findBuildDefinitionWithId(Integer.parseInt(id), false, projectArea);
		} else {
			String id = serviceURI.getId();
			tempBuildDef = ((IBuildDefinitionService) getService(IBuildDefinitionService.class))
					.findBuildDefinitionWithExternalId(id, false, projectArea);
		}

		IBuildIntegrationRestService.ParametersPostBuildDefinition postParam = new IBuildIntegrationRestService.ParametersPostBuildDefinition();
		// No match means the PUT creates the definition; the status is set now, before the save
		// runs.
		if (tempBuildDef == null) {
			postParam.newBuildDefinition = true;
			response.setStatus(HttpServletResponse.SC_CREATED);
		} else {
			postParam.newBuildDefinition = false;
			response.setStatus(HttpServletResponse.SC_OK);

			// A state id supplied with the request takes precedence; otherwise the current state
			// of the stored definition is read through the item service.
			if (stateId != null) {
				postParam.stateId = stateId.getUuidValue();
			} else {
				postParam.stateId = CommonUtils.resolveStateIdValue(tempBuildDef, itemService);
			}
		}

		// Internal id wins over external id; when the URI has neither, both stay unset.
		if (serviceURI.hasInternalId()) {
			postParam.id = Integer.valueOf(serviceURI.getInternalId());
		} else if (serviceURI.hasId()) {
			postParam.externalId = serviceURI.getId();
		}

		postParam.name = buildDefinition.getTitle();
		postParam.description = buildDefinition.getDescription();
		postParam.projectArea = projectArea.getItemId().getUuidValue();

		if (buildDefinition.getState() != null) {
			postParam.state = buildDefinition.getState().getContent();
		}

		postParam.status = buildDefinition.getStatus();

		String providerId = buildDefinition.getProviderTypeId();
		// A null, empty or whitespace-only provider, e.g. "  " whose trimmed length is 0, falls
		// back to the manual provider id.
		if (providerId != null && providerId.trim().length() != 0) {
			postParam.providerTypeId = providerId;
		} else {
			postParam.providerTypeId = "com.ibm.rqm.buildintegration.common.manualProvider";
		}

		// Set on every request, whatever the XML holds.
		postParam.removeUnPostedBuildRecords = true;
		// Extract build record Ids from the XML
		List<Integer> idlist = new ArrayList<>(buildDefinition.getBuildrecord().size());
		for (Builddefinition.Buildrecord buildRecord : buildDefinition.getBuildrecord()) {
			String buildRecLink = buildRecord.getHref();
			IBuildRecord tempBuildRec = null;
			// An IntegrationServiceURIException from resolving the href, the project area check or
			// the lookup is logged with its message and leaves tempBuildRec null, so the not-found
			// warning below is logged too and the link is skipped.
			try {
				IIntegrationServiceURI resolveHref = serviceURI.resolveHref(buildRecLink);
				serviceURI.sameProjectArea(resolveHref);
				tempBuildRec = (IBuildRecord) buildRecordGetHandler.getItem(resolveHref);
			} catch (IntegrationServiceURIException e) {
				LogUtils.warning("com.ibm.rqm.oslc.service",
						LogMessages.BUILD_INTEGRATION_CANNT_CREAT_BR_WARNING,
						new Object[] { buildRecLink, postParam.name, e.getMessage() });
			}
			if (tempBuildRec != null) {
				Integer buildRecId = tempBuildRec.getId();
				// Only positive ids are kept; a record with a null or zero id is dropped without a
				// warning.
				if (buildRecId != null && buildRecId.intValue() > 0) {
					idlist.add(buildRecId);
				}
			} else {
				LogUtils.warning("com.ibm.rqm.oslc.service",
						LogMessages.BUILD_INTEGRATION_NO_ARTIFACT_FOUND_WARNING,
						new Object[] { buildRecLink, postParam.name });
			}
		}
		
		// With no usable ids, buildRecords is left as the parameter object initialised it and only
		// an info message is logged.
		if(idlist != null && idlist.size() > 0) {
			postParam.buildRecords = idlist.toArray(new Integer[idlist.size()]);	
		} else {
			LogUtils.info("com.ibm.rqm.oslc.service",
					LogMessages.BUILD_INTEGRATION_EMPTY_BR_INFO,
					new Object[] { postParam.name });
		}		

		// The project area name costs a repository read, so it is fetched only when FINE logging
		// is on.
		if (LogUtils.isLevelEnabled("com.ibm.rqm.oslc.service", Level.FINE)) {
			ProjectAreaRepository instance = ProjectAreaRepository.make(itemService);
			String paName = instance.readNameProperty(projectArea);
			LogUtils.fine("com.ibm.rqm.oslc.service", LogMessages.BUILD_INTEGRATION_SAVE_BD_INFO,
					new Object[] { postParam.name, postParam.description, paName, postParam.state, postParam.status,
							postParam.providerTypeId, postParam.removeUnPostedBuildRecords, postParam.externalId,
							postParam.stateId, postParam.newBuildDefinition, postParam.archive });
		}

		IBuildIntegrationRestService buildIntegrationRestService = (IBuildIntegrationRestService) getService(
				IBuildIntegrationRestService.class);

		tempBuildDef = buildIntegrationRestService.postBuildDefinition(postParam);

		LogUtils.info("com.ibm.rqm.oslc.service", LogMessages.BUILD_INTEGRATION_SAVE_BD_INFO,
				new Object[] { postParam.name });
	}

	@Override
	public IItemType getItemType() {
		return IBuildDefinition.ITEM_TYPE;
	}
}
