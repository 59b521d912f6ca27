/*
 * Builds the permission checks that artifact saves and lock requests must pass. It turns the
 * differences between an artifact's stored model and its new model into operation and action
 * pairs. It also assembles request sequences that find each request's process area and artifact
 * type and then check the matching action. The protected helpers share state through request
 * parameters: retrievePreviousModels binds the stored revision as "previousmodel", and
 * normalizeProcessAreas writes "processarea". extractProcessAreasAndTypes groups requests into a
 * "permtree" map of process area to type to requests, the shape that addPermissionChecks reads
 * from its own parameters. Lock requests take part by being turned into ArtifactParams that are
 * cached on the lock parameters.
 */
package com.ibm.rdm.fronting.server.services.process.internal;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.diff.IRDFPropertyValueChange;
import com.ibm.rdm.fronting.server.common.diff.IRDFStructuralChange;
import com.ibm.rdm.fronting.server.common.diff.IResourceDiffDescriptor;
import com.ibm.rdm.fronting.server.common.jena.core.RRMCollection;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMOperation;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.vvc.ComponentProjectUris;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.ServiceParams;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.internal.NormalizeProjectContext;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.spi.AbstractOrdinaryService;
import com.ibm.rdm.fronting.server.core.spi.BaseServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.Binding;
import com.ibm.rdm.fronting.server.core.spi.ErrorBinding;
import com.ibm.rdm.fronting.server.core.spi.OrdinaryExecutionServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.OrdinarySequenceServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.RequestSequence;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.license.ILicenseCheckService;
import com.ibm.rdm.fronting.server.license.LicenseCheckService;
import com.ibm.rdm.fronting.server.rrs.modules.internal.common.ModuleResourceSummary;
import com.ibm.rdm.fronting.server.rrs.operations.OperationServiceRule;
import com.ibm.rdm.fronting.server.rrs.operations.internal.GetActionFromType;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.locks.LockParams;
import com.ibm.rdm.fronting.server.services.process.IOperationsService;
import com.ibm.rdm.fronting.server.services.process.OperationsParams;
import com.ibm.rdm.fronting.server.services.process.permissions.PermissionsUtil;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.requirements.IAttributeDenormalizerHelper;
import com.ibm.rdm.fronting.server.services.requirements.internal.validation.IRequirementAttributePropertyChange;
import com.ibm.rdm.fronting.server.services.requirements.internal.validation.RequirementDiffService;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.types.internal.WorkflowTypeCache;
import com.ibm.rdm.fronting.server.services.uid.UIDService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.QueryScopeParameters;
import com.ibm.rdm.fronting.server.services.workflow.IWorkflowService;
import com.ibm.rdm.fronting.server.services.workflow.WorkflowParameters;
import com.ibm.rdm.fronting.server.services.workflow.WorkflowStateNotFoundException;
import com.ibm.rdm.fronting.server.services.workflow.dto.ActionInfo;
import com.ibm.rdm.fronting.server.services.workflow.dto.StateInfo;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Path;

/**
 * Base for ordinary services whose requests carry artifact or lock parameters. Subclasses inherit
 * the permission helpers and can override addAdditionalPermissionChecks to add checks for each
 * process area.
 */
public abstract class ArtifactPermissionAwareService<T extends ServiceParams> extends AbstractOrdinaryService<T> {
	
	/**
	 * Shared by every helper here for warnings, model dumps and the timing log in
	 * normalizeProcessAreas.
	 */
	private static final PerfLog.ProfilingLogger internalLogger = PerfLog.getPerfLogger(ArtifactPermissionAwareService.class);
	
	/**
	 * Creates the operations whose permissions have to be checked when an existing artifact is updated.
	 * 
	 * Each {@link OperationsParams} carries the process area, the operation and the actions
	 * derived from the differences between the previous and the new model.
	 * 
	 * @param request the update request
	 * @return the operations to check
	 */
	protected List<OperationsParams> createOperationParamsForUpdateRequest(IServiceRequest request){
		try {
			// A request that already carries a throwable gets no operations, so nothing is checked
			// for it.
			if (((BaseServiceRequest)request).getThrowable()!=null) return Collections.emptyList();
			ArtifactParams params = (ArtifactParams)request.getParameters();
			
			OperationsParams template = new OperationsParams();
			String processArea = null;
			
			//Was in the cache
			Model model = (Model) params.internalGetParameter("previousmodel");
			// The process area is read from the base resource of the stored model first. The
			// "processarea" parameter, which normalizeProcessAreas fills, is used only when the
			// stored model has none.
			if( model != null ) {
				Resource resource = model.getResource( params.getBaseUrl() );
				if( resource != null  ) {
					Statement stmt = resource.getProperty( RRMOperation.processArea );
					if( stmt != null ) {
						processArea = stmt.getObject().toString();
					}
				}
			}
			
			if( processArea == null ) {
				processArea = (String) params.internalGetParameter("processarea");	
			}
			
			template.setProcessArea(processArea);
			// This is the default operation on every copy made from the template; some branches
			// below replace it on their own copy.
			template.setOperation("com.ibm.rrs.team.saveArtifact");
			
			template.setConfigurationUri(params.getConfigurationUri());
			template.setConfigurationControl(params.getConfigurationControl());
			
			// The fake context is built from the request parameters so that the license check can
			// run outside a real HTTP request.
			InternalHttpExecutionContext fakeContext = FakeContext.fakeContext(params);
			
			// This stays false when the license service is some other implementation. It becomes
			// true when the license check fails or throws.
			boolean shouldDenyGraphicEditing = false;
			
			ILicenseCheckService checkLicense = (ILicenseCheckService) Activator
					.getInstance().getService(ILicenseCheckService.class);
			if (checkLicense instanceof LicenseCheckService) {
				LicenseCheckService ls = (LicenseCheckService) checkLicense;
				try {
					shouldDenyGraphicEditing = !ls.doCheckLicense(
							fakeContext, OperationServiceRule.ModifyProjectTemplate.getId());
				} catch (Exception e) {
					shouldDenyGraphicEditing = true;
				}
			}
			
			
			// This is the same stored model read above. It is the "from" side of the diff and the
			// source of the previous type and workflow state.
			Model fromModel = (Model) params.internalGetParameter("previousmodel");
			
			// Denormalized triples are removed from the stored model in place, before any diff or
			// type lookup reads it.
			IAttributeDenormalizerHelper attributeDenormalizerHelper = (IAttributeDenormalizerHelper)Activator.getInstance().getService(IAttributeDenormalizerHelper.class);
			attributeDenormalizerHelper.removeDenormalizedTriples(fromModel, params.getConceptUri());
			
			List<OperationsParams> actionList = Lists.newArrayList();
			
			// Raw binary saves take a separate path. They yield at most one operation, built from
			// the type of the wrapper resource, and return before any diff is made.
			if (params.getBinaryData() != null){
				//The raw save doesn't operate on a real artifact - It operates on an abstract binary artifact
				String wrapperURI = (String) params
						.internalGetParameter("wrapper");
				Resource wrapperResource = fromModel.getResource(wrapperURI);
				String ofType = null;
				if (wrapperResource != null){
					Statement typeStatement = wrapperResource
							.getProperty(RRMType.ofType);
					if (typeStatement != null) {
						ofType = typeStatement.getResource().getURI();
					}
				}
				// Without a type there is no action to check, so an empty list is returned and the
				// save is allowed. The warning is logged only for mapped requests.
				if (ofType == null){
					
					if (!params.isNotMapped()) {
						internalLogger
							.warn("Artifact did not contain ofType property, permission check not possible. Allowing request. ");
					}
					return actionList;
				}
				
				IProjectTypeSystemProvider provider = (IProjectTypeSystemProvider) getOSGIService(IProjectTypeSystemProvider.class);			
				IProjectTypeSystem typeSystem = provider.getProjectTypesystem(
						params.getProjectContext(), params.getConfigurationUri());
				
				// The type must declare an action id, because every action string is built from
				// it. A type without one ends the request with a not-found error.
				Resource fullType = typeSystem.getTypeResource(ofType);				
				
				Statement actionStatement = fullType
						.getProperty(RRMType.actionId);
				if (actionStatement == null)
					throw RRSException.newNotFoundException("");
				
				String actionId = actionStatement.getString();
				String action = null;
				
				Statement workflowAttributeStatement = fullType
						.getProperty(RRMType.hasWorkflowAttribute);
				
				// With a workflow attribute, the action includes the workflow and its current
				// state (see buildWorkflowAction). Without one, it has the form
				// ModifySpecificType/actionId/ModifyContent; for example, a type action id "req"
				// gives "<ModifySpecificType>/req/<ModifyContent>".
				if (workflowAttributeStatement != null){
					String workflowAttributeUri = workflowAttributeStatement.getResource().getURI();
					Resource fromResource = fromModel.getResource(params.getURI());
					action = buildWorkflowAction(params, actionId, workflowAttributeUri, fromResource, IOperationsService.TeamAction.ModifyContent.getActionId(), ofType); 
				} else {
					action = new StringBuilder(String.valueOf(IOperationsService.TeamAction.ModifySpecificType
							.getActionId())).append("/").append(actionId)
							.append("/").append(IOperationsService.TeamAction.ModifyContent.getActionId())
							.toString();
				}
				
				// wrapperResource cannot be null here, because ofType came from it. Content marked
				// with rrcContentType switches to a different operation when graphical editing is
				// denied.
				if (shouldDenyGraphicEditing
						&& wrapperResource
								.getProperty(RRMRequirements.rrcContentType) != null) {
					template.setOperation("com.ibm.rrs.saveRRCxResource");
				}
				
				// Each action gets its own copy, so later changes to the template or to other
				// copies do not leak into it.
				OperationsParams copy = template.copy(new OperationsParams());
				copy.setActions(new String[]{action});
				actionList.add(copy);
				return actionList;
			}			
				
			// For normal saves, the stored and new models are compared and each relevant
			// difference becomes one operation.
			Model toModel = params.getModel();
			IProjectTypeSystemProvider provider = (IProjectTypeSystemProvider) getOSGIService(IProjectTypeSystemProvider.class);
			IProjectTypeSystem typeSystem = provider.getProjectTypesystem(
					params.getProjectContext(), params.getConfigurationUri());
			
			// The URIs of the well-known identifier, primary text and title attributes are taken
			// once from the project type system. They are then compared with each changed
			// attribute below.
			Resource idResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Identifier);
			Resource primaryTextResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText);
			Resource titleResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title);
			
			final String PRIMARY_TEXT_URI = primaryTextResource.getURI();
			final String ASSET_FOLDER_URI = RRMModules.assetFolder.getURI();
			final String ID_URI = idResource.getURI();
			final String TITLE_URI = titleResource.getURI();
			
			// The new state is read at the base URL of the new model, while the old state is read
			// at the request URI of the stored model.
			String placeholder = params.getBaseUrl();
			Resource newResource = toModel.getResource(placeholder);
			
			Resource fromResource = fromModel.getResource(params.getURI());
			Statement typeStatement = null;
			if (fromResource != null)
			{
				typeStatement = fromResource.getProperty(RRMType.ofType);
			}

			// A stored artifact without a type yields no checks at all.
			if (typeStatement == null)
			{
				return Collections.emptyList();
			}
			// fullType is the previous type, not the new one. It decides the action id and, after
			// a type change, which attributes are still checked.
			String ofType = typeStatement.getResource().getURI();
			Resource fullType = typeSystem.getTypeResource(ofType);
			
			String actionId;
			
			// A type the type system does not know falls back to the action id "untyped" and has
			// no workflow attribute.
			if (fullType != null){
				Statement actionStatement = fullType.getProperty(RRMType.actionId);
				if (actionStatement == null)
					throw RRSException.newNotFoundException("");
				
				actionId = actionStatement.getString();
			}else {
				actionId = "untyped";
			}
			
			String workflowAttributeUri=null;
			
			if (fullType != null){
				Statement workflowAttributeStatement = fullType.getProperty(RRMType.hasWorkflowAttribute);
				
				if (workflowAttributeStatement != null){
					workflowAttributeUri = workflowAttributeStatement.getResource().getURI();
				}
			}			
			
			// The diff gives three kinds of change: attribute value changes, raw property value
			// changes and structural changes. Each kind is handled in its own loop below.
			RequirementDiffService diffService = new RequirementDiffService();			
			IResourceDiffDescriptor diffDescriptor = diffService.getDiffDescriptor(fromModel, toModel);				
			
			List<IRequirementAttributePropertyChange> changes = diffDescriptor.getChanges(IRequirementAttributePropertyChange.class);
			List<IRDFPropertyValueChange> propChanges =  diffDescriptor.getChanges(IRDFPropertyValueChange.class);
			List<IRDFStructuralChange> structChanges = diffDescriptor.getChanges(IRDFStructuralChange.class);			
			
			// Set when the ofType property changed. The attribute loop then skips attributes that
			// the previous type does not define.
			boolean typeChanged = false;
			
			for (Iterator<IRDFPropertyValueChange> iterator = propChanges.iterator(); iterator.hasNext();) {
				IRDFPropertyValueChange propChange =  iterator.next();
				
				// A type change needs the ModifyType action, or its workflow form when the type
				// has a workflow attribute.
				if (propChange.getPropertyUri().equals(RRMType.ofType.getURI())) 
				{
					typeChanged = true;
					
					OperationsParams copy = template.copy(new OperationsParams());
					String action;
					if (workflowAttributeUri != null){
						action = buildWorkflowAction(params, actionId, workflowAttributeUri,fromModel.getResource(params.getURI()),IOperationsService.TeamAction.ModifyType.getActionId(),ofType);
					} else {
						action = new StringBuilder(String.valueOf(IOperationsService.TeamAction.ModifySpecificType
								.getActionId())).append("/").append(actionId)
								.append("/").append(IOperationsService.TeamAction.ModifyType.getActionId())
								.toString();
					}
					copy.setActions(new String[]{action});						
					actionList.add(copy);
					
				} else if (propChange.getPropertyUri().equals(RRMOperation.processArea.getURI())) {
					
					// If the new model dropped the process area, the old value is put back on the
					// new resource and no check is added. If it changed between two values, the
					// team security specification must be modifiable. If it was only added,
					// nothing is checked.
					if (propChange.getFrom() != null && propChange.getTo() == null) {
						
						Resource r = fromModel.createResource(propChange.getFrom());
						newResource.addProperty(RRMOperation.processArea, r);
						
					} else if (propChange.getFrom() != null && propChange.getTo() != null){
						OperationsParams copy = template.copy(new OperationsParams());
						copy.setOperation("com.ibm.rrs.team.saveTeamSecuritySpecification");
						copy.setActions(new String[]{IOperationsService.TeamAction.Modify.getActionId()});				
						actionList.add(copy);
					}					
					
					// The process area change is removed from the list in every one of these
					// cases.
					iterator.remove();
					
				} else if (propChange.getPropertyUri().equals(ASSET_FOLDER_URI )){
					// An asset folder change counts as a content change.
					String action;
					if (workflowAttributeUri != null){
						action = buildWorkflowAction(params, actionId, workflowAttributeUri,fromModel.getResource(params.getURI()),IOperationsService.TeamAction.ModifyContent.getActionId(),ofType);
					} else {
						action = new StringBuilder(String.valueOf(IOperationsService.TeamAction.ModifySpecificType.getActionId())).append("/").append(actionId).append("/").append(IOperationsService.TeamAction.ModifyContent.getActionId()).toString();
					}
				
					OperationsParams copy = template.copy(new OperationsParams());
					
					// When graphical editing is denied and the new resource has rrcContentType,
					// this copy is switched to the obsolete graphical-content operation.
					if (shouldDenyGraphicEditing && newResource.getProperty(RRMRequirements.rrcContentType) != null) {
						copy.setOperation(OperationServiceRule.ObsoleteModifyGraphicalContent.getId());
					}
					
					copy.setActions(new String[]{action});				
					actionList.add(copy);
					
				} else if (propChange.getPropertyUri().equals(RRMRequirements.rrcContentType.getURI())) {
					
					// A change of rrcContentType itself is also checked as a content change, with
					// the same switch of operation.
					OperationsParams copy = template.copy(new OperationsParams());
					String action;
					if (workflowAttributeUri != null){
						action = buildWorkflowAction(params, actionId, workflowAttributeUri,fromModel.getResource(params.getURI()),IOperationsService.TeamAction.ModifyContent.getActionId(),ofType);
					} else {
						action = new StringBuilder(String.valueOf(IOperationsService.TeamAction.ModifySpecificType.getActionId())).append("/").append(actionId).append("/").append(IOperationsService.TeamAction.ModifyContent.getActionId()).toString();
					}
					 
					if (shouldDenyGraphicEditing && newResource.getProperty(RRMRequirements.rrcContentType) != null) {
						copy.setOperation(OperationServiceRule.ObsoleteModifyGraphicalContent.getId());
					}
					
					copy.setActions(new String[]{action});
					actionList.add(copy);		
				}
			}
			
			// Adding or removing collection members is checked as a content change of the
			// collection. There is one operation for each structural change.
			for (Iterator<IRDFStructuralChange> iterator = structChanges.iterator(); iterator.hasNext();) {
				IRDFStructuralChange structChange = iterator.next();
				
				if (structChange.getPropertyUri().equals(RRMCollection.artifact.getURI())){
					OperationsParams copy = template.copy(new OperationsParams());
					String action;
					if (workflowAttributeUri != null){
						action = buildWorkflowAction(params, actionId, workflowAttributeUri,fromModel.getResource(params.getURI()),IOperationsService.TeamAction.ModifyContent.getActionId(),ofType); 
					} else {
						action = new StringBuilder(String.valueOf(IOperationsService.TeamAction.ModifySpecificType.getActionId())).append("/").append(actionId).append("/").append(IOperationsService.TeamAction.ModifyContent.getActionId()).toString();
					}
					copy.setActions(new String[]{action});						
					actionList.add(copy);
				}
			}
			
			
			Map<String, String> actionToNameMapping = Maps.newHashMap();
			
			// Each changed attribute is resolved to its attribute type. Unknown attributes, or
			// lookups that throw, are logged and skipped, so no check is added for them.
			for (IRequirementAttributePropertyChange change : changes) {
				Resource r = null;
				try {
					r = typeSystem.getAttributeType(change.getPropertyUri());
					if (r == null) {
						internalLogger.warn("Cannot get the resource for attribute: " + change.getPropertyUri());
						continue;
					}
				} catch (Exception e) {
					internalLogger.warn("Cannot get the resource for attribute: " + change.getPropertyUri());
					continue;
				}
				
				
				
				// After a type change, attributes that the previous type does not list through
				// hasAttribute are skipped.
				if(typeChanged && !containsPropertyUri(change.getPropertyUri(), fullType))
				{
					continue; // attribute is not defined on the type
				}
				
				
				// From here on the attribute type's URI is used, not the property URI of the
				// change.
				String attributeUri = r.getURI();
				
				if (attributeUri.equals(ID_URI))
				{
					continue; // ModifyContent; no need to check for ID manually.
				}
				
				// A title that the server generates is not checked when the new title value is the
				// empty string. For example, if hasServerGeneratedTitle is true and the title is
				// cleared to "", no check is added.
				Statement hasServerGeneratedTitleProperty = fromResource.getProperty(RRMRequirements.hasServerGeneratedTitle);
				
				if (hasServerGeneratedTitleProperty != null) {
					boolean hasServerGeneratedTitle = hasServerGeneratedTitleProperty.getBoolean();
					
					String titleValue = null;
					
					// When several values are bound to this attribute definition, the last
					// matching literal value wins.
					StmtIterator hasAttrValStmts = newResource.listProperties(RRMRequirements.hasAttrVal);
					while( hasAttrValStmts.hasNext() ) {
						Statement nextStatement = hasAttrValStmts.nextStatement();
						Statement property = nextStatement.getProperty( RRMRequirements.hasAttrDef );
						if( property.getObject().toString().equals(attributeUri)) {
							Statement propertyValue = nextStatement.getProperty( RDF.value );
							if( propertyValue.getObject().isLiteral() ) {
								titleValue = propertyValue.getLiteral().getValue().toString();
							}
						}
					}
					
					if (attributeUri.equals(TITLE_URI) && hasServerGeneratedTitle && titleValue != null && titleValue.equals("") ) {
						continue;
					}
				}
							
				
				String action = null;
				Statement workflowStatement = r
						.getProperty(RRMType.workflow);
				
				// Workflow attributes are checked through state transitions instead of an
				// attribute action. Every workflow action from the old state that leads to the new
				// state adds one Modify/WorkflowAction/<last segment>/<action id> check.
				if (workflowStatement != null && workflowStatement.getBoolean()){
					IWorkflowService workflowService = (IWorkflowService) ServiceManager.getService(this, IWorkflowService.class);					
					
					// Both values are state URIs. A missing old or new state skips the attribute.
					String newStateEnumValue = getEnumAttrValueFromResource(newResource,attributeUri);
					String oldStateEnumValue = getEnumAttrValueFromResource(fromResource,attributeUri);
					
					if ((newStateEnumValue == null) ||
							(oldStateEnumValue) == null){
						continue;
					}
					
					// Only the fragment is used as a state id. For example, "…/wf#approved" gives
					// "approved".
					URIUtil.ParsedURI parsedURI = URIUtil.parse(newStateEnumValue);
					
					String newStateValue = parsedURI.fragment;
					
					parsedURI = URIUtil.parse(oldStateEnumValue);
					
					String oldStateValue = parsedURI.fragment;
					
					 // The workflow is looked up with the old state id and the artifact's previous
					 // type URL.
					 WorkflowParameters workflowParams = params.init(new WorkflowParameters());					 
					 workflowParams.setStateId(oldStateValue).setTypeUrl(ofType);					 
					 
					 try {
						List<ActionInfo> workflowActions = workflowService.getActionInfosByStateId(workflowParams);
						for (ActionInfo workflowAction : workflowActions) {
							
							// parsedURI now holds the old state URI, so the last segment in the
							// action comes from the old state.
							if (newStateValue.equals(workflowAction.getStateInfo().getId())){						
							
									//Now test to see if that action can be performed.
									
									String fullAction = new StringBuilder(String.valueOf(IOperationsService.TeamAction.Modify.getActionId()))
											.append("/")
											.append(IOperationsService.TeamAction.WorkflowAction.getActionId())
											.append("/")
											.append(parsedURI.toLastSegment())
											.append("/")
											.append(workflowAction.getId())
											.toString();
									
									// The type of permission check - modify workflowActionState
									OperationsParams copy = template.copy(new OperationsParams());
									copy.setActions(new String[]{fullAction});
									actionList.add(copy);
								
								}
						}
					} catch (TeamRepositoryException e) {
						// A state the workflow service cannot find adds no check for this
						// attribute. Other repository errors are rethrown unchecked.
						if (e instanceof WorkflowStateNotFoundException){
							
						} else
							throw Throwables.propagate(e);
					}
					
					// Workflow attributes never fall through to the ordinary attribute action
					// below.
					continue;
				}
				
				// Primary text changes map to ModifyContent. Other attributes use their own action
				// id, and attributes without one are not checked.
				if (attributeUri.equals(PRIMARY_TEXT_URI)) {
					action = IOperationsService.TeamAction.ModifyContent.getActionId();
				} else
				{
					Statement statement = r
					.getProperty(RRMType.actionId);
			
					if (statement != null)
					{
						action = statement.getString();
						
						Statement nameStatement = r.getProperty(DCTerms.title);
						
						if (nameStatement != null)
						{
							String name = nameStatement.getString();
							actionToNameMapping.put(action, name);
						}
					}
				}
					
					// The action is wrapped in the same type prefix as the other checks, or in the
					// workflow form when the type has a workflow attribute.
					if (action != null)
					{
						String fullAction;
						if (workflowAttributeUri != null){
							fullAction = buildWorkflowAction(params,actionId,workflowAttributeUri, fromModel.getResource(params.getURI()), action,ofType);
						} else {
							fullAction = new StringBuilder(String.valueOf(IOperationsService.TeamAction.ModifySpecificType.getActionId())).append("/").append(actionId)
								.append("/").append(action).toString();
						}
						
						OperationsParams copy = template.copy(new OperationsParams());
						copy.setActions(new String[]{fullAction});						
						actionList.add(copy);
			
					}
				}
			
			
			return actionList;
		} catch (Exception e) {
			// Checked exceptions from the type system and the diff are rethrown unchecked, so
			// callers see a runtime exception.
			throw Throwables.propagate(e);
		}		
	}
	
	/**
	 * Builds "ModifySpecificTypeWorkflow/typeActionId/workflowId/stateId/finalActionId". The
	 * current state comes from the previous resource, or from the workflow's initial state when
	 * the resource has none. For example, attribute "…/wfattr" with initial state "s0" gives
	 * currentState "…/wfattr#s0" and stateId "s0".
	 */
	private String buildWorkflowAction(ArtifactParams aParams,String typeActionId,
			final String workflowAttributeUri, Resource fromResource,
			String finalActionId, String typeUri) {
		
		// The state is read from the stored resource, so the check is against the state before the
		// save.
		String currentState = getEnumAttrValueFromResource(fromResource,workflowAttributeUri);
		if (currentState == null){
			IWorkflowService workflowService = (IWorkflowService) ServiceManager.getService(this, IWorkflowService.class);					
			 WorkflowParameters workflowParams = aParams.init(new WorkflowParameters());
			 workflowParams.setTypeUrl(typeUri);
			 try {
				 StateInfo initialStateInfo = workflowService.getInitialStateInfo(workflowParams);
				 // The initial state URI is built as attribute URI + "#" + state id, the same form
				 // the stored enum values use. That lets the fragment parse below work the same
				 // way for both sources.
				 currentState = new StringBuilder(String.valueOf(workflowAttributeUri)).append("#").append(initialStateInfo.getId()).toString();	 
			 } catch (TeamRepositoryException e) {
				Throwables.propagate(e);
			}	
		}
		
		URIUtil.ParsedURI parsedURI = URIUtil.parse(currentState);
		String stateId = parsedURI.fragment;
		// The workflow id comes from the workflow type cache, keyed by the workflow attribute URI.
		String workflowId = WorkflowTypeCache.getInstance().getWorkflowIdFromWorkflowTypeUrl(workflowAttributeUri);
		
		StringBuilder sb = new StringBuilder();
		sb.append(IOperationsService.TeamAction.ModifySpecificTypeWorkflow.getActionId());
		sb.append("/");
		sb.append(typeActionId);
		sb.append("/");
		sb.append(workflowId);
		sb.append("/");
		sb.append(stateId);
		sb.append("/");
		sb.append(finalActionId);		
		String action = sb.toString();		
		return action;
	}

	/**
	 * Returns the URI of the rdf:value on the first hasAttrVal node whose hasAttrDef matches
	 * attributeUri, or null when no node matches. The value must be a resource, as enum values
	 * are.
	 */
	@SuppressWarnings("unchecked")
	private String getEnumAttrValueFromResource(Resource newResource, String attributeUri) {

		StmtIterator hasAttrValStmts = newResource.listProperties(RRMRequirements.hasAttrVal);
		while( hasAttrValStmts.hasNext() ) {
			Statement nextStatement = hasAttrValStmts.nextStatement();
			Statement property = nextStatement.getProperty( RRMRequirements.hasAttrDef );
			
			// The definition is compared by the string form of the object, so it must be the exact
			// attribute URI.
			if( property.getObject().toString().equals(attributeUri)) {
				Statement propertyValue = nextStatement.getProperty( RDF.value );
				return propertyValue.getResource().getURI();
			}
		}
		return null;
	}

	/*
	 * Returns two requests: the first looks up the action of each type in the
	 * permission tree, the second checks those actions per process area and
	 * binds any failure to the original requests.
	 */
	protected List<IServiceRequest> addPermissionChecks(final CoreParams coreParameters, String opId, String actionId) {
		// First request of the pair. For each process area and type group, it normalizes the
		// project context and asks for the type's action id. It then writes a final "actionid"
		// onto every request in the group.
		class ActionLookups extends OrdinarySequenceServiceRequest
		{
			
			private static final long serialVersionUID = 1L;

			@SuppressWarnings("unchecked")
			@Override
			protected void createRequestSequence(RequestSequence seq) {
				// "permtree" must already be bound to this request's parameters. A missing value
				// fails fast instead of checking nothing.
				Map<String, Multimap<String, IServiceRequest>> permissionTree = (Map<String, Multimap<String, IServiceRequest>>) getParameters().internalGetParameter("permtree");
				Preconditions.checkNotNull(permissionTree, "permtree can't be null");
				
				List<IServiceRequest> bulks = Lists.newArrayList();
				List<IServiceRequest> normalize = Lists.newArrayList();
				
				for (Multimap<String, IServiceRequest> typeToISR : permissionTree.values()) {
					for (String type : typeToISR.keySet()) {
						Collection<IServiceRequest> isrs = typeToISR.get(type);
						
						
						// Every key of an ArrayListMultimap has at least one request, so getFirst
						// does not return null here. The group's first request supplies the
						// parameters for the lookups.
						NormalizeProjectContext ctxt = new NormalizeProjectContext((CoreParams)Iterables.getFirst(isrs, null).getParameters());
						normalize.add(ctxt);
						
						for (IServiceRequest isr : isrs) {
							// The normalized project context becomes the owning context of every
							// request in the group.
							seq.addBinding(new Binding(ctxt, "projectContext", isr, "X-Jazz-Owning-Context"));
						}
						
						// "type" is written onto the first request's own parameters, which the
						// type lookup reads.
						CoreParams cp = (CoreParams) Iterables.getFirst(isrs, null).getParameters();
						cp.internalSetParameter("type", type);
						
						IServiceRequest bulk;						
						
						GetActionFromType getAction = new GetActionFromType(cp);
						bulk = getAction;
						
						bulks.add(bulk);
						
						// Lock requests use the action id of their acquire permission; all other
						// requests use the caller's actionId.
						for (IServiceRequest isr : isrs) {
							
							final String newActionId;
							
							if (isr.getParameters() instanceof LockParams){
								newActionId = ((LockParams)isr.getParameters()).getAcquirePermission().getActionId();
							} else {
								newActionId = actionId;
							}
							
							// If the lookup yields nothing, "actionid" is set to null and the
							// later check is skipped. Otherwise the base id is kept, and the
							// looked-up value is appended only for ids containing "specificType".
							// For example, "x/specificType" with lookup "req" gives
							// "x/specificType/req", while "modify" with lookup "req" stays
							// "modify".
							seq.addBinding(new Binding(getAction, "actionid", isr, "actionid")).setTransform(new Binding.ObjectTransform() {
								public Object apply(Object input) {
									if (input == null)
										return null;
									StringBuilder builder = new StringBuilder(newActionId);
									if (newActionId.contains("specificType")) {
										builder.append("/");
										builder.append(input);
									}
									
									return builder.toString();
								}});
						}
						
					}
				}
				
				// Context normalization is added as a bulk before the action lookups.
				seq.addBulk(normalize);
				seq.addBulk(bulks);
			}
			
		}
		 
		// Second request of the pair. It issues one CHECK for each process area and type group,
		// using the "actionid" that the first request wrote.
		class CheckTypePermisssions extends OrdinarySequenceServiceRequest
		{
			
			private static final long serialVersionUID = 1L;
			@SuppressWarnings("unchecked")
			@Override
			protected void createRequestSequence(RequestSequence seq) {
				Map<String, Multimap<String, IServiceRequest>> permissionTree = (Map<String, Multimap<String, IServiceRequest>>) getParameters().internalGetParameter("permtree");
				
				Preconditions.checkNotNull(permissionTree, "permtree can't be null");
				
				List<IServiceRequest> bulkOps = Lists.newArrayList();

				
				// The extension hook runs once per process area, before the type checks of that
				// area are added.
				for (Map.Entry<String, Multimap<String, IServiceRequest>> permEntry : permissionTree.entrySet()) {
					String processArea = permEntry.getKey();
					
					Multimap<String, IServiceRequest> types = permEntry.getValue();
					
					/*
					 * This is the extension point. If you want to include
					 * additional permission checks they should be added to the
					 * list of bulkOps here.
					 */
					bulkOps.addAll(addAdditionalPermissionChecks(coreParameters, seq, processArea, opId, actionId, types.values()));
					
					for (Map.Entry<String, Collection<IServiceRequest>> actionEntry : types.asMap().entrySet()) {
						String type  = actionEntry.getKey();
						Collection<IServiceRequest> reqs  = actionEntry.getValue();
						// Only the first request's action is used for the whole group. Groups that
						// mix lock and non-lock requests are therefore checked with the first
						// one's action.
						String action = (String) Iterables.getFirst(reqs, null).getParameters().internalGetParameter("actionid");
						
						// A missing action lets the requests through with a warning.
						if (action == null) {
							internalLogger.warnf("Could not lookup action for type [%s] and process area [%s], permission check not possible. Allowing request(s).", type, processArea);
							continue;
						}
							
						// The check uses the caller's operation and configuration, the group's
						// process area and one action.
						OperationsParams op = new OperationsParams();
						op.setConfigurationUri(coreParameters.getConfigurationUri());
						op.setActions(new String[]{action});
						op.setProcessArea(processArea);
						op.setOperation(opId);
						
						IServiceRequest check = IOperationsService.CHECK.create(op);
						bulkOps.add(check);
						
						// One check covers every request in the group.
						for (IServiceRequest originalISR : reqs) {
							seq.addBinding(new ErrorBinding(check, originalISR));
						}
					}
				}

				// All checks for all process areas are added as one bulk.
				seq.addBulk(bulkOps);
			}

		}
		
		
		
		// ActionLookups must run before CheckTypePermisssions, because the checks read the
		// "actionid" values that the lookups write.
		return Arrays.asList((IServiceRequest)new ActionLookups(), new CheckTypePermisssions());
	}
	
	/**
	 * Hook for subclasses. The default adds no checks.
	 */
	protected Collection<IServiceRequest> addAdditionalPermissionChecks(CoreParams coreParams, RequestSequence seq, String processArea, String opId, String actionId,
			Collection<IServiceRequest> values) {
		return Collections.emptyList();
	}

	/*
	 * Simple helper class to collect potential diagnostic messages, to be logged on failure to lookup a process area
	 */
	private static class ExceptionList {
		
		/**
		 * Pairs a diagnostic message with the exception that caused it; either part may be null.
		 */
		private static class Failure {
			private Failure(String msg, Exception fail) {
				this.msg = msg;
				this.failure = fail;
			}
			public final String msg;
			public final Exception failure;
		}
		
		// Lazily created on the first failure
		private ArrayList<Failure> errlist = null;
		
		/**
		 * When error logging is off, add does nothing and the list stays empty.
		 */
		public final boolean isEnabled;
		private final int expectedMax;
		/**
		 * The backing list is created on the first add, with expectedMax as its initial capacity.
		 */
		public void add(String msg, Exception failure) {
			if (isEnabled) {
				if (errlist == null) errlist = new ArrayList<ExceptionList.Failure>(expectedMax);
				errlist.add(new Failure(msg, failure));
			}
		}
		
		public ExceptionList(boolean isEnabled, int expectedMax) {
			this.isEnabled = isEnabled;
			this.expectedMax = expectedMax;
		}
		
		public void clear() {
			if (errlist != null) errlist.clear();
		}
		public boolean isEmpty() {
			if (errlist == null || errlist.isEmpty()) return true;
			else return false;
		}
		
		/**
		 * Returns "" when nothing was collected. Otherwise it formats the title, then puts each
		 * message and exception on its own tab-indented line.
		 */
		public String toString(String title, Object... vargs) {
			if (isEmpty()) return "";
			
			StringBuilder sb = new StringBuilder();
			sb.append(String.format(title,  vargs));
			for (Failure pat : errlist) {
				sb.append("\r\n\t").append(pat.msg).append(pat.failure);
			}
			return sb.toString();
		}
		
	}
	
	
	/**
	 * Returns a request that sets "processarea" on each given request. It tries sources in a fixed
	 * order and stops at the first hit: the existing parameter, then the new model, then the
	 * stored model. After that it asks the permissions utility for the wrapper or URI, then
	 * "resourceURI", then the module. The last two are the folder, which is cached, and the
	 * project context.
	 */
	protected IServiceRequest normalizeProcessAreas(CoreParams coreParameters, Collection<IServiceRequest> isrs)
	{
		class NormalizeProcessAreas extends OrdinaryExecutionServiceRequest
		{
			
			private static final long serialVersionUID = 1L;

			@Override
			protected IServiceResponse executeServiceRequest() {				
				// No requests means no work and no response.
				if (isrs.isEmpty())
				{
					return null;
				}
				
				// Folder lookups are cached for this run only, so requests in the same folder cost
				// one lookup.
				Map<String,String> folderCache = Maps.newHashMap();
				// Diagnostics are collected only when error logging is enabled. They are logged
				// only for requests whose process area stays unknown.
				final ExceptionList errlist = new ExceptionList(internalLogger.isErrorEnabled(), 5);
				
				// Timing is ended on both the normal and the exception path.
				PerfLog perf = PerfLog.getInstanceForLogger(internalLogger, "normalizeProcessAreas", false, true);				
				try {					
					for (IServiceRequest br : isrs)
					{
						// Get the process-area	
						String processArea;
						
						ServiceParams serviceParams = br.getParameters();
						// Lock requests are read through their cached ArtifactParams, so models
						// and process areas copied there are visible.
						ArtifactParams params = morphLockToArtifactParams(serviceParams);
						
						processArea = (String) params.internalGetParameter("processarea");
						// The new model is checked first, because the process area can be set in
						// the same save.
						if(processArea == null) {
							// Use the current model
							Model newModel = params.getModel();
							if( newModel != null ) {
								Resource resource = newModel.getResource( params.getBaseUrl() );
								if( resource != null  ) {
									Statement stmt = resource.getProperty( RRMOperation.processArea );
									if( stmt != null ) {
										processArea = stmt.getObject().toString();
										perf.log("Got processArea %s from model %s", processArea, params.getBaseUrl());			
									} else {
										ModuleResourceSummary summary = ModuleResourceSummary.fromModel( newModel, params.getBaseUrl() );
										// A module binding without its own process area turns off
										// the permission check and skips the request. This path
										// expects the request to carry LockParams.
										if( summary.isBinding() ) {
											((LockParams)serviceParams).setPermissionCheck(false);								
											continue;
										}
									}
								}
							} else if (params.getStream() != null) {
								// A stream without a model gives nothing to read, so only a
								// diagnostic is recorded.
								errlist.add("No model on params, but there is a stream", null);
							}
						}
						Model model;
						// The stored model is the fallback when the new model has no process area.
						if(processArea == null) {
							// Use the previous model
							model = (Model) params.internalGetParameter("previousmodel");
							if( model != null ) {
								Resource resource = model.getResource( params.getBaseUrl() );
								if( resource != null  ) {
									Statement stmt = resource.getProperty( RRMOperation.processArea );
									if( stmt != null ) {
										processArea = stmt.getObject().toString();
										perf.log("Got processArea %s from previousModel %s", processArea, params.getBaseUrl());			
									}
								}
							}
						}
						if(processArea == null) {
							// Perform a lookup based on the wrapper persisted
							if(params.getURI() != null) {
								// The persisted wrapper is preferred over the request URI. The
								// storage area URL itself is never looked up.
								String uri = (String)params.internalGetParameter("wrapper");
								if (uri==null) uri = params.getURI();
								
								// The wrapper lookup is given core parameters whose concept URI is
								// set to the looked-up URI.
								if (uri!=null && !uri.equalsIgnoreCase(RRCConstants.Service.WrappedResources.getServiceURI().getJFSStorageAreaResourceUrl()))
								{
									try {
										processArea = PermissionsUtil.getProcessAreaForArtifact(uri, coreParameters.setConceptUri(uri));
										perf.log("Got processArea %s from wrapper %s", processArea, uri);			
									} catch (Exception e) {
										errlist.add(uri, e);
									}
								}
							}
						
						}
						// "resourceURI" is only set on some requests, so it is tried only when
						// present.
						if(processArea == null) {
							String uri = (String)params.internalGetParameter("resourceURI");
							if (uri != null) {
								try {
									processArea = PermissionsUtil.getProcessAreaForArtifact(uri, coreParameters);
									perf.log("Got processArea %s from resourceURI %s", processArea, uri);			
								} catch (Exception e) {
									errlist.add(uri, e);
								}
							}
						}
						// The module lookup runs with the request URI even when that URI is null.
						// Any failure is only recorded.
						if(processArea == null) {
							String uri = params.getURI();
							try {							
								processArea = PermissionsUtil.getProcessAreaForModule(uri, coreParameters);
								perf.log("Got processArea %s from module %s", processArea, uri);			
							} catch (Exception e) {							
								errlist.add(uri, e);
							}
						}
						// Folder lookups that return null are recorded as diagnostics and are not
						// cached, so the next request in that folder tries again.
						if(processArea == null) {
							String folderURI = params.getFolderURI();
							
							if (folderURI != null)
							{
								processArea = folderCache.get(folderURI);
								if (processArea != null) {		
									perf.log("Got processArea %s from folderCache %s", processArea, folderURI);
								} else {
									try {										
										processArea = PermissionsUtil.getProcessAreaForFolder(folderURI, coreParameters);
										if (processArea != null) { 
											perf.log("Got processArea %s from folder %s", processArea, folderURI);
											folderCache.put(folderURI, processArea);
										} else {
											errlist.add(folderURI, null);
										}
										
									} catch (Exception e) {
										errlist.add(folderURI, e);
									}
								}
							}						
						}
						// The project context is the last fallback, so the process area ends up
						// non-null whenever the request has a project context.
						if(processArea == null) {
							processArea = params.getProjectContext();
							perf.log("Got processArea %s from projectContext", processArea);				
						}
						
						// With components enabled, the component project area is mapped to its JTS
						// project area before it is stored.
						if (((IConfig) Activator.getInstance().getService(IConfig.class)).isComponentsEnabled()) {
							// project context is component project area: need to get the JTS project area
							processArea = ComponentProjectUris.jtsProjectAreaFromComponentProjectUri(processArea);
						}				
						if (null != processArea) {
							// Set the processArea.
							
							String prevVal = (String)serviceParams.internalGetParameter("processarea");
							// A value already on the parameters is replaced. A different earlier
							// value is logged as a disagreement.
							if (prevVal != null) {
								if (prevVal.equals(processArea)) {
									perf.logError(null, "processArea was already correctly set!");
								} else {
									// several lookups can produce the process area; report when they disagree
									perf.logError(internalLogger, new StringBuilder("Disagreement in processArea value ").append(prevVal).append(" /v ").append(processArea).toString());
								}
							}
							
							
							// The process area is written onto the original parameters, so lock
							// requests keep it on their LockParams.
							serviceParams.internalSetParameter("processarea", processArea);				
							continue;
						} else if (!errlist.isEmpty()) {
							// The diagnostics are logged and cleared, so the next request starts
							// with an empty list.
							perf.logError(internalLogger, errlist.toString("Failed to find process-area for %s", params.getURI()));
							errlist.clear();
						}
					}						
					perf.endTiming();
					return null;
				} catch (RuntimeException e) {
					// endTiming returns the exception it was given, and that exception is
					// rethrown.
					throw (RuntimeException) perf.endTiming(e);
				}
			}
			
		}
		return new NormalizeProcessAreas();
	}
	
	
	/**
	 * Returns a request whose single "permtree" value maps each process area to a multimap of
	 * artifact type to requests. This is the map that addPermissionChecks reads.
	 */
	protected IServiceRequest extractProcessAreasAndTypes(CoreParams coreParameters, Collection<IServiceRequest> isrs)
	{
		class ExtractProcessAreasAndTypes extends OrdinaryExecutionServiceRequest
		{
			
			private static final long serialVersionUID = 1L;

			@SuppressWarnings("unchecked")
			@Override
			protected IServiceResponse executeServiceRequest() {
				
				//Just use a MapMaker for a hashmap that won't block
				Map<String, Multimap<String, IServiceRequest>> permissionTree = new MapMaker().concurrencyLevel(1).makeMap();
				
				// Requests are skipped when they have no process area, ask to skip permissions,
				// have no model or have no ofType. Skipped requests get no type check.
				for (IServiceRequest isr : isrs) {
					ServiceParams serviceParams = isr.getParameters();
					
					ArtifactParams params = morphLockToArtifactParams(serviceParams);
					
					String processArea = (String)params.internalGetParameter("processarea");
					
					if (processArea != null 
							&& !params.getSkipPermissionsCheck())
					{
						Model m = params.getModel();
						
						if (m != null)
						{
							
							// For wrapped resources, the type is read from the wrapper resource.
							// If no wrapper is known, it is read from the placeholder URL,
							// front-side URL + "/" + the fronting resource name + "/placeholder".
							String url = params.getBaseUrl();
							String ofType = null;
							
							if (url.startsWith(RRCConstants.Service.WrappedResources.getServiceURI().getRRSFrontingResourceUrl())) {								
								url = (String) params.internalGetParameter("wrapper");								
								
								if (url == null)
								{
									url = new StringBuilder(String.valueOf(Config.getInstance().getRDMFrontSideURL())).append("/").append
									         (RRCConstants.Service.Resources.getFrontingName()).append("/").append("placeholder").toString();									
								}
							}
							
							Resource resource = m.getResource(url);
							Statement statement = resource.getProperty(RRMType.ofType);
							if (statement != null) {
								ofType = statement.getResource().getURI();
							}
							
							// An entry is created only when a type is found, so every multimap in
							// the tree holds at least one request.
							Multimap<String, IServiceRequest> p = permissionTree.get(processArea);
							if (ofType != null) {
								if (p == null) {
									p = ArrayListMultimap.create();
									permissionTree.put(processArea, p);
								}
								p.put(ofType, isr);
							}							
						}
					}
				}
				
				
				return ServiceResponse.newSingleValueResponse("permtree", permissionTree);
			}

		}
		return new ExtractProcessAreasAndTypes();
	}


	/**
	 * Gives ArtifactParams for any request. Artifact parameters are used as they are. Lock
	 * parameters are converted once and cached under "artifactparams", so later calls return the
	 * same object and see its updates.
	 */
	private ArtifactParams morphLockToArtifactParams(ServiceParams sp) {
		ArtifactParams params;
		
		if (sp instanceof ArtifactParams)
		{
			params = (ArtifactParams) sp;
		} else if (sp.internalGetParameter("artifactparams") != null){
			// When the cached params lack a model or a process area, these are filled from what
			// later steps bound onto the lock parameters.
			params = (ArtifactParams) sp.internalGetParameter("artifactparams");
			
			if (params.getModel() == null) {
				params.setModel((Model) sp.internalGetParameter("previousmodel"));				
			}
			
			if(params.internalGetParameter("processarea") == null) {
				params.internalSetParameter("processarea", sp.internalGetParameter("processarea"));
			}			
		} 
		else 
		{
			// Any other parameter type must be LockParams, otherwise the cast fails.
			LockParams p = (LockParams) sp;
			
			String resourceURI;
			// The resource URI is taken from the lock when it is set. If not, it is derived from
			// the last segment of the lock URI, cut before the first URL-encoded "^" ("%5E"). For
			// example, "…/abc%5E2" gives "…/abc" under the fronting resources URL.
			if (p.getResourceURI() != null){
				resourceURI = p.getResourceURI();
			} else {
				String lockGUID = new Path(p.getLockURI()).lastSegment();
				
				String lockDelimiterChar;
				try {
					lockDelimiterChar = URLEncoder.encode("^", "UTF-8");
					if (lockGUID.contains(lockDelimiterChar)) {
						lockGUID = lockGUID.substring(0, lockGUID.indexOf(lockDelimiterChar));
					}
				} catch (UnsupportedEncodingException e) {
					Throwables.propagate(e);
				}
				
				resourceURI = new StringBuilder(String.valueOf(RRCConstants.Service.Resources.getServiceURI().getRRSFrontingResourceUrl())).append("/").append(lockGUID).toString();					
			}
						
			
			// The copy inherits the lock's common parameters, and the URI, previous model and
			// process area are then set explicitly.
			params = sp.copy(new ArtifactParams());
			params.setURI(resourceURI);
			params.setModel((Model) p.internalGetParameter("previousmodel"));
			params.internalSetParameter("processarea", p.internalGetParameter("processarea"));
			sp.internalSetParameter("artifactparams", params);
		} 
		return params;
	}	
	
	/**
	 * True only when the type lists the property URI through hasAttribute. A null type gives
	 * false.
	 */
	private boolean containsPropertyUri(String propertyUri, Resource fullType)
	{
		if (fullType == null)
			return false;
		
		Resource attrResource;
		for (StmtIterator stmts = fullType.listProperties(RRMType.hasAttribute); stmts.hasNext();)
		{
			Statement state = stmts.nextStatement();
			attrResource = state.getResource();
			
			if (attrResource.getURI().equals(propertyUri)){
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Retrieves the stored revision of each resource named in the requests and binds it
	 * to the request as its previous model, and also as its model if requested.
	 * 
	 * @param coreParameters
	 * @param requests
	 * @param replaceOriginalModel
	 * @return
	 */
	protected IServiceRequest retrievePreviousModels(final CoreParams coreParameters, final Collection<IServiceRequest> requests, final boolean replaceOriginalModel)
	{
		// Retrieves the stored revision of each request and binds its model, URI, project context
		// and etag back onto the request. Wrapped resources need two steps, a wrapper query
		// followed by the retrieve, so their retrieves go into a second bulk.
		class RetrievePreviousModels extends OrdinarySequenceServiceRequest{
			
			private static final long serialVersionUID = 1L;

			@Override
			protected void createRequestSequence(RequestSequence seq) {
				
				List<IServiceRequest> bulkOps1 = Lists.newArrayList();
				List<IServiceRequest> bulkOps2 = Lists.newArrayList();
				
				// The configuration cache maps a concept URI to the version that the current
				// configuration selects.
				IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
				
				for (IServiceRequest isr : requests) {
					ServiceParams serviceParams = isr.getParameters();
					
					final ArtifactParams artifactParams = morphLockToArtifactParams(serviceParams);
					
					// Storage parameters are derived from the artifact parameters, so they share
					// the configuration and project context.
					StorageParams storageParams = artifactParams.init(new StorageParams());					
					
					storageParams.setURI(artifactParams.getURI());					
					
					// The not-mapped flag is passed on so that storage works on unversioned
					// resources.
					if (coreParameters.isNotMapped())
					{
						storageParams.setNotMapped(true);
					}

					// URIs under the wrapped-resources URL are wrapper placeholders. The real
					// resource URI must first be found by a query.
					if (storageParams.getURI().startsWith(RRCConstants.Service.WrappedResources.getServiceURI().getRRSFrontingResourceUrl()))
					{					
						IServiceRequest lookup = queryForWrapper(coreParameters, storageParams);
						bulkOps1.add(lookup);					
						
						IServiceRequest retrieve = IStorageService.RETRIEVE.create(storageParams);
						bulkOps2.add(retrieve);
						
						// The first "resource" binding from the query becomes the retrieve URI. It
						// is replaced by its configured version when the cache has one, and stays
						// null when the query finds nothing.
						seq.addBinding(new Binding(lookup, QueryResults.class, retrieve, "URI")).setTransform(new Binding.ObjectTransform() {
							
							@Override
							public Object apply(Object input) {
								QueryResults results = (QueryResults) input;
								List<Result> r = results.getResults();
								String wrapperURI = null;
								
								for (Result result : r) {
									com.ibm.rdm.fronting.server.common.query.Binding binding = result.getBindingByName("resource");
									if( binding != null ) {
										wrapperURI = binding.getUri();
										break;
									}
								}
								
								if (wrapperURI != null)
								{
									QueryScopeParameters qp = artifactParams.init(new QueryScopeParameters());
									qp.setConceptUri(wrapperURI);
									
									String version = configurationCacheService.getVersion(qp);
									
									if (version != null)
									{
										wrapperURI = version;
									}
								}
								
								return wrapperURI;
							}
						});
						
						// The unversioned wrapper URI is also stored on the request as "wrapper".
						// Later steps use it for type, process area and identifier lookups.
						seq.addBinding(new Binding(lookup, QueryResults.class, isr, "wrapper")).setTransform(new Binding.ObjectTransform() {
							
							@Override
							public Object apply(Object input) {
								
								QueryResults results = (QueryResults) input;
								List<Result> r = results.getResults();
								String wrapperURI = null;
								
								for (Result result : r) {
									com.ibm.rdm.fronting.server.common.query.Binding binding = result.getBindingByName("resource");
									if( binding != null ) {
										wrapperURI = binding.getUri();
										break;
									}
								}
								
								return wrapperURI;
							}
						});						
						
						
						
						// The retrieved model becomes "previousmodel". With replaceOriginalModel
						// it also becomes "model", overwriting the request's own model.
						seq.addBinding(new Binding(retrieve, Model.class, isr, "previousmodel"));						
						
						if (replaceOriginalModel)
						{
							seq.addBinding(new Binding(retrieve, Model.class, isr, "model"));
						}
						
						// The revision URI, project context and etag of the stored resource are
						// copied onto the request under these names.
						seq.addBinding(new Binding(retrieve, "URI", isr, "previousRevisionUri"));
						seq.addBinding(new Binding(retrieve, "projectContext", isr, "projectContext"));
						seq.addBinding(new Binding(retrieve, "etag", isr, "resourceEtag"));
						
						
					} else {
						// Ordinary resources are retrieved directly. The version chosen by the
						// configuration is used, or the concept URI when the cache has none.
						QueryScopeParameters qp = artifactParams.init(new QueryScopeParameters());
						qp.setConceptUri(artifactParams.getURI());
						
						String versionUriToGet = configurationCacheService.getVersion(qp);
						
						if (versionUriToGet == null)
						{
							versionUriToGet = qp.getConceptUri();
						}
						
						storageParams.setURI(versionUriToGet);
						storageParams.setConceptUri(qp.getConceptUri());
						
						IServiceRequest retrieve = IStorageService.RETRIEVE.create(storageParams);
						bulkOps1.add(retrieve);						
						
						seq.addBinding(new Binding(retrieve, Model.class, isr, "previousmodel"));
						
						if (replaceOriginalModel)
						{
							seq.addBinding(new Binding(retrieve, Model.class, isr, "model"));
						}
						
						seq.addBinding(new Binding(retrieve, "URI", isr, "previousRevisionUri"));
						seq.addBinding(new Binding(retrieve, "projectContext", isr, "projectContext"));
						seq.addBinding(new Binding(retrieve, "etag", isr, "resourceEtag"));	
					}
					
				}
				// The first bulk holds the wrapper queries and the direct retrieves. The second
				// holds the retrieves that depend on those queries.
				seq.addBulk(bulkOps1);
				seq.addBulk(bulkOps2);
			}			
		}
		
		return new RetrievePreviousModels();
	}
	
	
	/**
	 * Builds a query for resources whose wrappedResourceURI is the given URI, scoped to the
	 * storage project context when one is set.
	 */
	protected IServiceRequest queryForWrapper(CoreParams coreParams, StorageParams ss) {
		InternalHttpExecutionContext fakeContext = FakeContext.fakeContext(coreParams);
		
		HashMap<String, String[]> paramMap = new HashMap<String, String[]>();
		String jfsOwningContext = ss.getProjectContext();

		if (jfsOwningContext != null) {
			paramMap.put("context",
					new String[] { jfsOwningContext });
		}
		
		// Not-mapped requests ask that the query run without versioning.
		if (coreParams.isNotMapped())
		{
			fakeContext.getRequest().addHeader("vvc.dontversion", "true");
		}

		// The concept URI is preferred, and the storage URI is used when there is none.
		String wrapperConceptUrl = ss.getConceptUri();
		
		if (wrapperConceptUrl == null)
			wrapperConceptUrl = ss.getURI();
		//If we get a collateral ID we'll be getting a revision, which when queried for doesn't result in any results
		if (ss.getURI().contains("revision"))
		{
			// For revision URIs, the base URI of the parsed storage URI is queried instead.
			IServiceRequest lookup = QueryServiceUtil.queryRequest(new StringBuilder("rm:wrappedResourceURI=<").append(ss.getParsedURI().getBaseUri()).append(">").toString(), new String[] {"dc:title, dc:identifier"}, null,
					fakeContext, paramMap, false);
			return lookup;
		}
		IServiceRequest lookup = QueryServiceUtil.queryRequest(new StringBuilder("rm:wrappedResourceURI=<").append(wrapperConceptUrl).append(">").toString(), new String[] {"dc:title, dc:identifier"}, null,
				fakeContext, paramMap, false);
		
		return lookup;
	}
	
	/**
	 * Logs the error and throws a JFS 500 exception, so callers never continue past it.
	 */
	private void throwJFS500ExceptionAndLog(String error){
		internalLogger.error(error);
		throw RRSException.newJFS500Exception(error);
	}

	/**
	 * Returns the identifier the artifact had before this save. It reads the identifier attribute
	 * value of the stored resource, or its boundIdentifier when that value is missing. Both are
	 * parsed as a BigInteger, so the literal "42" gives UID 42.
	 */
	protected UIDService.UID getPreviousUID(ArtifactParams params) throws Exception {
		
		//If a request explicitly calls "setAssignedId" then this wins out over the current id
		if (params.getAssignedArtifactIdentifier() != null)
		{		
			return params.getAssignedArtifactIdentifier();
		}
		
		// The identifier attribute definition comes from the project type system for the request's
		// project and configuration.
		IProjectTypeSystem typeSystem = Activator.getInstance().getProjectTypeSystem(params.getProjectContext(), params.getConfigurationUri());
		
		Resource identiferAttributeDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Identifier);
		if( identiferAttributeDefinition == null ) {
			throwJFS500ExceptionAndLog("Could not find 'identifier' attribute type");
		}
		String identifierUri = identiferAttributeDefinition.getURI();
		
		String baseUrl = params.getBaseUrl();
		
		// A save that creates a new version reads the concept resource, unless a wrapper is
		// present. A wrapper URI takes precedence over both.
		if (params.shouldCreateNewVersion() && params.internalGetParameter("wrapper") == null)
		{			
			baseUrl = params.getConceptUri();
		}
		
		// "previousmodel" must have been bound, for example by retrievePreviousModels; otherwise a
		// 500 is thrown.
		Model currentModel = (Model) params.internalGetParameter("previousmodel");
		if(currentModel == null) {
			throwJFS500ExceptionAndLog("Could not find 'previousmodel' parameter");
		}
		
		internalLogger.logModel(currentModel, "getPreviousUID(), the previous model is");
		
		if (params.internalGetParameter("wrapper") != null)
		{
			baseUrl = (String) params.internalGetParameter("wrapper");		
		}
		
		Resource resource = currentModel.getResource(baseUrl);
		if(resource == null) {
			throwJFS500ExceptionAndLog("Could not find resource from model for " + baseUrl);
		}
		
		UIDService.UID uid = null;
		// The first hasAttrVal node bound to the identifier definition with a literal value wins.
		// A non-numeric literal fails in the BigInteger parse.
		for( StmtIterator hasAttrValStmts = resource.listProperties( RRMRequirements.hasAttrVal ); hasAttrValStmts.hasNext(); ) {
			Statement nextStatement = hasAttrValStmts.nextStatement();
			Statement property = nextStatement.getProperty( RRMRequirements.hasAttrDef );
			
			if( property != null && property.getObject().toString().equals(identifierUri)) {
				Statement propertyVal = nextStatement.getProperty( RDF.value );
				if (propertyVal != null && propertyVal.getObject().isLiteral()) {
					uid = new UIDService.UID(new BigInteger( propertyVal.getLiteral().getValue().toString()));
					break;					
				}
			}
		}
		
		// When no identifier value is found, boundIdentifier is required. A non-literal
		// boundIdentifier leaves the result null.
		if (uid == null) {
			Statement propertyVal = resource.getProperty(RRMModules.boundIdentifier);
			
			if( propertyVal == null ) 
			{
				throwJFS500ExceptionAndLog("Could not find 'boundIdentifier' attribute type in " + baseUrl);
			}
			if( propertyVal.getObject().isLiteral() ) {
				uid = new UIDService.UID(new BigInteger(propertyVal.getLiteral().getValue().toString()));
			}
		}
		
		return uid;
	}		
}
