/*
 * Works out which team permission checks a save or lock request needs and builds the service
 * requests that run those checks. It finds the actions an update implies by diffing the stored and
 * updated RDF models. It also resolves each request's process area and groups requests by process
 * area and artifact type into a permtree map. The helpers pass data through request parameters, so
 * their order matters. retrievePreviousModels fills previousmodel, wrapper and related values,
 * normalizeProcessAreas reads them to set processarea, extractProcessAreasAndTypes reads
 * processarea to build permtree, and addPermissionChecks expects that permtree as a parameter.
 * Lock requests are read through ArtifactParams built on the fly, so each step treats them like
 * artifact requests.
 */
package com.ibm.rdm.fronting.server.services.process.impl;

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
import com.ibm.rdm.fronting.server.common.diff.IRDFPropertyValueChange;
import com.ibm.rdm.fronting.server.common.diff.IRDFStructuralChange;
import com.ibm.rdm.fronting.server.common.diff.IResourceDiffDescriptor;
import com.ibm.rdm.fronting.server.common.jena.core.RRMCollection;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMOperation;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.ServiceParams;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.internal.NormalizeProjectContext;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.IInternalServiceProvider;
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
import com.ibm.rdm.fronting.server.rrs.operations.OperationServiceRule;
import com.ibm.rdm.fronting.server.rrs.operations.internal.GetActionFromType;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.locks.LockParams;
import com.ibm.rdm.fronting.server.services.process.IOperationsProvider;
import com.ibm.rdm.fronting.server.services.process.OperationsParams;
import com.ibm.rdm.fronting.server.services.process.permissions.PermissionsUtil;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.requirements.IAttributeDenormalizerHelper;
import com.ibm.rdm.fronting.server.services.requirements.internal.validation.IRequirementAttributePropertyChange;
import com.ibm.rdm.fronting.server.services.requirements.internal.validation.RequirementDiffService;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.uid.UIDService;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Path;

/**
 * Abstract base for ordinary services that must check artifact permissions before acting;
 * subclasses supply execution and call the protected helpers to build the permission-related
 * requests.
 */
public abstract class ArtifactPermissionAwareService<T extends ServiceParams> extends AbstractOrdinaryService<T> {

	public ArtifactPermissionAwareService(IInternalServiceProvider provider) {
		super(provider);
	}

	protected List<OperationsParams> createOperationParamsForUpdateRequest(IServiceRequest request) {
		try {
			// A request that already carries a throwable gets no permission actions at all; the
			// cast means any request passed here must be a BaseServiceRequest.
			if (((BaseServiceRequest)request).getThrowable() != null) {
				return Collections.emptyList();
			}
			ArtifactParams params = (ArtifactParams) request.getParameters();
			OperationsParams template = new OperationsParams();

			String processArea = null;
			// The process area stored on the previous revision takes priority; the processarea
			// parameter is only used when the stored model has none, so a client cannot move the
			// check to another area by sending a different value.
			Model model =  (Model) params.internalGetParameter("previousmodel");
			if (model!= null) {
				Resource resource = model.getResource(params.getBaseUrl());
				if (resource != null) {
					Statement stmt = resource.getProperty(RRMOperation.processArea);
					if (stmt != null) {
						processArea = stmt.getObject().toString();						
					}
				}
			}
			
			if (processArea == null) {
				processArea = (String) params.internalGetParameter("processarea");
			}
			template.setProcessArea(processArea);
			// Every action built below starts from this template, so saveArtifact is the operation
			// unless a branch overrides it on its own copy or, in the binary branch, on the
			// template itself.
			template.setOperation("com.ibm.rrs.team.saveArtifact");

			// The template is freshly created, so this in practice carries the request's OAuth
			// token into every OperationsParams copied from it.
			if (template.getOauthToken() == null) {
				template.setOauthToken(params.getOauthToken());
			}

			// denyGraphicEdit becomes true when the ModifyProjectTemplate license check fails or
			// throws; it stays false when the registered license service is not a
			// LicenseCheckService, so no license-based restriction applies then.
			InternalHttpExecutionContext ctx = FakeContext.fakeContext(params);			
			boolean denyGraphicEdit = false;
			ILicenseCheckService licenseService = (ILicenseCheckService) Activator.getInstance().getService(ILicenseCheckService.class);			
			if (licenseService instanceof LicenseCheckService) {
				try {
					denyGraphicEdit = !((LicenseCheckService) licenseService).doCheckLicense(ctx, OperationServiceRule.ModifyProjectTemplate.getId()); 				
				} catch (Exception ex) {
					denyGraphicEdit = true;
				} 
			}
			
			
			
			Model previousModel = (Model) params.internalGetParameter("previousmodel");
			IAttributeDenormalizerHelper denormalizerHelper = (IAttributeDenormalizerHelper)Activator.getInstance().getService(IAttributeDenormalizerHelper.class);
			// Denormalized triples are stripped from the previous model in place before any diff,
			// so the diff below and any later reader of the previousmodel parameter see the model
			// without them.
			denormalizerHelper.removeDenormalizedTriples(previousModel, params.getBaseUrl());
			List<OperationsParams> actionList = Lists.newArrayList();
			// Binary uploads produce exactly one action, ModifySpecificType id + "/" + the type's
			// actionId + "/" + ModifyContent id, with the type taken from the wrapper resource in
			// the previous model.
			if (params.getBinaryData() != null) {
				// binary data was uploaded, we need to lookup the ofType attribute in
				// order to properly have permissions set up.
				String wrapperURI = (String) params.internalGetParameter("wrapper");				
				Resource wrapperResource = previousModel.getResource(wrapperURI);
				
				
				String ofType = null;
				if (wrapperResource != null) {
					Statement st = wrapperResource.getProperty(RRMType.ofType);
					if (st != null) {
						ofType = st.getResource().getURI();
					}
				}
				// An empty list means no permission check is made, so the request is allowed
				// through.
				if(ofType == null)
				{
					logger.warn("Artifact did not contain ofType property, permission check not possible. Allowing request. ");
					return actionList;
				}
				IProjectTypeSystemProvider provider = (IProjectTypeSystemProvider) serviceProvider
				.getService(IProjectTypeSystemProvider.class);				
				IProjectTypeSystem typeSystem = provider.getProjectTypesystem(params.getProjectContext());				
				Resource fullType = typeSystem.getTypeResource(ofType);
				
				Statement actionStatement= fullType.getProperty(RRMType.actionId);
				if (actionStatement == null) {
					// A type with no actionId cannot be mapped to a team action; the not-found
					// exception is rethrown unchecked by the outer catch.
					throw RRSException.newNotFoundException("");
				} 
				String actionId = actionStatement.getString();
				
				String action = IOperationsProvider.TeamAction.ModifySpecificType.getActionId() + "/" + actionId + "/" + IOperationsProvider.TeamAction.ModifyContent.getActionId();
								
				// When graphical editing is denied and the wrapper has rrcContentType, the check
				// switches to the saveRRCxResource project-level operation. It is set on the
				// template before the copy, which is safe only because this branch builds a single
				// action.
				if(denyGraphicEdit && wrapperResource.getProperty(RRMRequirements.rrcContentType)!= null)
				{
					template.setOperation("com.ibm.rrs.saveRRCxResource");

					template.setProjectOperation(true);
				}
				
				OperationsParams newParams = (OperationsParams) template.copy(new OperationsParams());
				newParams.setAction(action);
				
				actionList.add(newParams);
				return actionList;
			}
			
			
			// Non-binary path: the resource is read from the updated model by base URL and from
			// the previous model by full URI, and the type comes only from the previous state, so
			// a type change is checked against the original type's action id.
			Model updatedModel = params.getModel();
			IProjectTypeSystemProvider provider = (IProjectTypeSystemProvider) serviceProvider
			.getService(IProjectTypeSystemProvider.class);				
			IProjectTypeSystem typeSystem = provider.getProjectTypesystem(params.getProjectContext());				
			// These well-known attribute definitions classify the attribute changes below:
			// identifier changes are ignored, primary text maps to ModifyContent, and title may be
			// skipped when server generated.
			Resource identifierType = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Identifier);
			Resource primaryTextAttrType = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText);			
			Resource titleResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title);				

			String primaryTextUri = primaryTextAttrType.getURI();
			String rm_fld_UrI = RRMModules.assetFolder.getURI();
			String identifierUri = identifierType.getURI();
			String titleUri = titleResource.getURI();

			String baseURI = params.getBaseUrl();
			Resource resource = updatedModel.getResource(baseURI);
			Resource fromResource = previousModel.getResource(params.getURI());

			Statement st = null;
			if (fromResource != null) {
				st = fromResource.getProperty(RRMType.ofType);
			}
			// When the previous model gives the artifact no ofType, no actions are produced and
			// the update is not checked.
			if (st != null) {
				String ofType = st.getResource().getURI();

				Resource fullType = typeSystem.getTypeResource(ofType);

				Statement actionStatement= fullType.getProperty(RRMType.actionId);
				if (actionStatement == null) {
					throw RRSException.newNotFoundException("");
				}  
				
				String actionId = actionStatement.getString();
				
				// we now diff the models to see if there are any changes to the attributes
				RequirementDiffService diffService = new RequirementDiffService();
				// The diff is split three ways. Attribute value changes drive per-attribute
				// actions, property value changes cover type, process area, folder and content
				// type, and structural changes cover collection membership.
				IResourceDiffDescriptor diffDescriptor = diffService.getDiffDescriptor(previousModel, updatedModel);
				List<IRequirementAttributePropertyChange> changes = diffDescriptor.getChanges(IRequirementAttributePropertyChange.class);
				List<IRDFPropertyValueChange> setChanges = diffDescriptor.getChanges(IRDFPropertyValueChange.class);
				List<IRDFStructuralChange> removeAddChanges = diffDescriptor.getChanges(IRDFStructuralChange.class);



				// Set when the diff shows ofType changed; the attribute loop then counts only
				// attributes declared by fullType.
				boolean typeChanged = false;
				for (Iterator<IRDFPropertyValueChange> it = setChanges.iterator(); it.hasNext(); ) {
					IRDFPropertyValueChange change = it.next();
					// A type change adds the ModifySpecificType/<actionId>/ModifyType action; one
					// action is added per matching change entry.
					if (change.getPropertyUri().equals(RRMType.ofType.getURI())) {
						typeChanged = true;
						OperationsParams opParams = (OperationsParams) template.copy(new OperationsParams());
						String action = IOperationsProvider.TeamAction.ModifySpecificType
						.getActionId() + "/" + actionId + "/" + IOperationsProvider.TeamAction.ModifyType.getActionId();
						opParams.setAction(action);
						actionList.add(opParams);
					} else if (change.getPropertyUri().equals(RRMOperation.processArea.getURI())) {
						// A dropped process area is written back onto the updated resource, so the
						// save keeps the old area and no check is added. A changed area instead
						// needs saveTeamSecuritySpecification with the Modify action. A newly
						// added area (from null) adds nothing.
						if (change.getFrom() != null && change.getTo() == null ) {
							// there was a processArea being dropped, add it back in
							Resource r = previousModel.createResource(change.getFrom());
							resource.addProperty(RRMOperation.processArea, r);
						} else if (change.getFrom() != null && change.getTo() != null) {
							// the processArea was changed, which requires modifying the team security
							OperationsParams opParams = (OperationsParams) template.copy(new OperationsParams());
							opParams.setOperation("com.ibm.rrs.team.saveTeamSecuritySpecification");
							opParams.setAction(IOperationsProvider.TeamAction.Modify.getActionId());
							actionList.add(opParams);
						}
						// remove the change from the list
						it.remove();
					} else  if (change.getPropertyUri().equals(rm_fld_UrI)) {
						String action = IOperationsProvider.TeamAction.ModifySpecificType
						.getActionId() + "/" + actionId + "/" + IOperationsProvider.TeamAction.ModifyContent.getActionId();
						OperationsParams opParams = (OperationsParams) template.copy(new OperationsParams());
						if(denyGraphicEdit && resource.getProperty(RRMRequirements.rrcContentType)!= null)
						{

							opParams.setOperation(OperationServiceRule.ObsoleteModifyGraphicalContent.getId());
							opParams.setProjectOperation(true);
						}
						opParams.setAction(action);
						actionList.add(opParams);

					}  else if (change.getPropertyUri().equals(RRMRequirements.rrcContentType.getURI())) {
						OperationsParams opParams = (OperationsParams) template.copy(new OperationsParams());
						String action = IOperationsProvider.TeamAction.ModifySpecificType
						.getActionId() + "/" + actionId + "/" + IOperationsProvider.TeamAction.ModifyContent.getActionId();						
						if(denyGraphicEdit && resource.getProperty(RRMRequirements.rrcContentType)!= null)
						{	
							opParams.setOperation(OperationServiceRule.ObsoleteModifyGraphicalContent.getId());
							opParams.setProjectOperation(true);
						}
						opParams.setAction(action);
						actionList.add(opParams);
					} 
				}

				// Adding or removing collection members is checked as ModifyContent on the
				// collection's type; each such structural change adds one action.
				for (Iterator<IRDFStructuralChange> it = removeAddChanges.iterator(); it.hasNext(); ) {
					IRDFStructuralChange change = it.next();
					if (change.getPropertyUri().equals(RRMCollection.artifact.getURI())) {
						OperationsParams opParams = (OperationsParams) template.copy(new OperationsParams());
						String action = IOperationsProvider.TeamAction.ModifySpecificType
						.getActionId() + "/" + actionId + "/" + IOperationsProvider.TeamAction.ModifyContent.getActionId();
						opParams.setAction(action);
						actionList.add(opParams);

					}
				}
				// process changes to the attributes of the requirement
				Map<String, String> actionToNameMapping = Maps.newHashMap();				
				for (IRequirementAttributePropertyChange change: changes) {
					String attributeUri;				
					Resource r = null;
					try {
						// Attributes the type system cannot resolve, whether it returns null or
						// throws, are skipped with a warning and get no check.
						r = typeSystem.getAttributeType(change.getPropertyUri());
						if(r == null)
						{
							logger.warn("Cannot get the resoruce for attribute: "+ change.getPropertyUri());
							continue;
						}
							
					} catch (Exception e) {
						logger.warn("Cannot get the resoruce for attribute: "+ change.getPropertyUri());
						continue;
					}
				
					// With a type change, an attribute change only counts if fullType lists the
					// attribute under hasAttribute. fullType was built from the previous ofType.
					if(typeChanged) // the type of the content changed, verify if this change  actually applies to the changed type
					{  				
						if(!containsPropertyUri(change.getPropertyUri(), fullType))
						{
							continue;
						}
					}
					
					attributeUri = r.getURI();
					if (attributeUri.equals(identifierUri)) {						
						continue; // changes to the identifier are not checked
					} else {
						
						// check if it is a title attribute and hasServerGeneratedTitle is true
						Statement hasServerGeneratedTitleSt = fromResource.getProperty(RRMRequirements.hasServerGeneratedTitle);
						if (hasServerGeneratedTitleSt != null) {
							boolean hasServerGeneratedTitle = hasServerGeneratedTitleSt.getBoolean();				
							String titleValue = null;
							StmtIterator hasAttrValStmts = resource.listProperties(RRMRequirements.hasAttrVal);
							while (hasAttrValStmts.hasNext()) {							
								Statement nextStatement = hasAttrValStmts.nextStatement();
								Statement property = nextStatement.getProperty(RRMRequirements.hasAttrDef);
								if (property.getObject().toString().equals(attributeUri)) {
									// found our match								
									Statement propertyValue = nextStatement.getProperty(RDF.value);
									if (propertyValue.getObject().isLiteral()) {
										titleValue = propertyValue.getLiteral().getValue().toString();
									}
								}
							}			

							if (attributeUri.equals(titleUri) && hasServerGeneratedTitle && titleValue != null && titleValue.equals("")) {
								// an empty, server generated title is not checked
								continue;
							}
						}


						String actionStr = null;
						// Primary text always maps to ModifyContent. Other attributes use their
						// own actionId. An attribute without one leaves actionStr null and adds no
						// action, and the name mapping is only filled when both actionId and
						// dc:title exist.
						if (attributeUri.equals(primaryTextUri)) {												
							actionStr = IOperationsProvider.TeamAction.ModifyContent.getActionId();
						}
						else {
							String name = null;
							Statement statement = r.getProperty(RRMType.actionId);	
							if (statement != null) {
								actionStr = statement.getString();
								statement = r.getProperty(DCTerms.title);
								if (statement != null) {	
									name = statement.getString();
									actionToNameMapping.put(actionStr, name);	
								}
							}
						}
						if(actionStr!= null) {

							// For example, a type actionId "req" and attribute actionId "prio"
							// give ModifySpecificType id + "/req/prio".
							String action = IOperationsProvider.TeamAction.ModifySpecificType
							.getActionId() + "/" + actionId + "/" + actionStr;

							OperationsParams opParams = (OperationsParams) template.copy(new OperationsParams());
							opParams.setAction(action);								
							actionList.add(opParams);
							
						}
					}
				}

				return actionList;
			} 
			else {				
				return Collections.emptyList();
			}
		} catch (Exception ex) {
			// Any failure, including the not-found exceptions above, leaves as an unchecked
			// exception through Throwables.propagate; checked exceptions are wrapped in a
			// RuntimeException.
			throw Throwables.propagate(ex);
		}
	}

	/**
	 * Returns two sequence requests for the caller to run in order. ActionLookups resolves and
	 * binds each request's actionid, and CheckTypePermisssions turns those ids into CHECK
	 * requests. Both read the permtree parameter from their own parameters and fail fast via
	 * Preconditions when it is missing.
	 */
	protected List<IServiceRequest> addPermissionChecks(final CoreParams coreParameters, final String opId,
			final String actionId) {
		/**
		 * Looks up the action for each type of the permission tree.
		 */
		class ActionLookups extends OrdinarySequenceServiceRequest {

			private static final long serialVersionUID = 1L;

			@Override
			protected void createRequestSequence(RequestSequence seq) {
				// permtree maps process area to a multimap of artifact type URI to the requests of
				// that type, as built by extractProcessAreasAndTypes.
				Map<String, Multimap<String, IServiceRequest>> tmp = (Map<String, Multimap<String, IServiceRequest>>)getParameters()
				.internalGetParameter("permtree");
				Preconditions.checkNotNull(tmp, "permtree can't be null");
				List<IServiceRequest> bulks = Lists.newArrayList();
				List<IServiceRequest> normalize = Lists.newArrayList();
				for (Multimap<String, IServiceRequest> processAreaToISR : tmp.values()) {					
					for (String type : processAreaToISR.keySet()) {
						Collection<IServiceRequest> isrs = processAreaToISR.get(type); {
							
							//bind the NormalizeProjectContext to each isr.
							NormalizeProjectContext ctxt = new NormalizeProjectContext(
									(CoreParams) Iterables.getFirst(isrs, null).getParameters());
							normalize.add(ctxt);
							for (IServiceRequest isr : isrs) {
								seq.addBinding(new Binding(ctxt, "projectContext",isr, "X-Jazz-Owning-Context"));
							}
							
							CoreParams cp = (CoreParams) Iterables.getFirst(isrs, null).getParameters();
							// The type is written onto the first request's own parameters object,
							// and one GetActionFromType per type group is built from it, so all
							// requests of the group share one lookup.
							cp.internalSetParameter("type", type);
							GetActionFromType getAction = new GetActionFromType(cp);
							bulks.add(getAction);
							for (IServiceRequest isr : isrs) {
								String newActionId;
								Object parameters = isr.getParameters();
								// Lock requests are checked against the action of the permission
								// they acquire; all other requests use the actionId passed to
								// addPermissionChecks.
								if (parameters instanceof LockParams) {
								    newActionId = ((LockParams)parameters).getAcquirePermission().getActionId(); // override the action for permission checks
								} else {
									newActionId = actionId;
								}
								
								// A null lookup result stays null, which later makes
								// CheckTypePermisssions skip the group. Otherwise "/" plus the
								// looked-up type action is appended only when the base action
								// contains "specificType". For example, "x/specificType" with
								// "req" gives "x/specificType/req", and an action without that
								// text is returned unchanged.
								seq.addBinding(new Binding(getAction,"actionid", isr, "actionid")).setTransform(new Binding.ObjectTransform() {
									@Override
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
				} 
				// Context normalizations are queued as one bulk and the type action lookups as a
				// second, after every binding for both has been registered.
				seq.addBulk(normalize); 
				seq.addBulk(bulks); // do these in bulk.
			}

		}

		/**
		 * Checks the permissions for each type of the permission tree.
		 */
		class CheckTypePermisssions extends OrdinarySequenceServiceRequest {

			private static final long serialVersionUID = 1L;

			@Override
			protected void createRequestSequence(RequestSequence seq) {
				// By now each request should have an actionid bound by ActionLookups; this step
				// reads it from the same permtree groups.
				Map<String, Multimap<String, IServiceRequest>> tmp = (Map<String, Multimap<String, IServiceRequest>>) getParameters()
				.internalGetParameter("permtree");
				Preconditions.checkNotNull(tmp, "permtree can't be null");

				List<IServiceRequest> bulkOps = Lists.newArrayList();
				for (Map.Entry<String, Multimap<String, IServiceRequest>> permEntry : tmp.entrySet()) {
					String processArea = permEntry.getKey();
					Multimap<String, IServiceRequest> types = permEntry.getValue();
					// Subclass extra checks for the process area join the same bulk as the type
					// checks.
					bulkOps.addAll(addAdditionalPermissionChecks(coreParameters, seq, processArea, opId, actionId, types.values()));
					 
					
					for (Map.Entry<String, Collection<IServiceRequest>> actionEntry : types.asMap().entrySet()) {
						String type = actionEntry.getKey();
						Collection<IServiceRequest> reqs = actionEntry.getValue();					
						OperationsParams op = new OperationsParams();
						// The action, and below the OAuth token, are taken from the group's first
						// request only, so one CHECK covers every request of that type in that
						// process area.
						String action = (String) Iterables.getFirst(reqs, null).getParameters().internalGetParameter("actionid");
						if (action == null) {
							logger.warn(String
									.format("Could not lookup action for type [%s] and process area [%s], permission check not possible. Allowing request(s).",
											type, processArea));
							continue;
						}
						op.setAction(action);
						op.setProcessArea(processArea);
						op.setOperation(opId);					
						OAuthAccessToken aouth = (OAuthAccessToken) Iterables.getFirst(reqs, null).getParameters().internalGetParameter("oauth");
						op.setOauthToken(aouth);
						// Each CHECK is linked to every original request of its group through an
						// ErrorBinding, so a failed check is reported on each of those requests.
						IServiceRequest check =  IOperationsProvider.CHECK.create(op);
						bulkOps.add(check);
						for (IServiceRequest originalISR : reqs) {
							seq.addBinding(new ErrorBinding(check, originalISR));
						}
					}
					
				}

				// All checks from every process area go out as one bulk.
				seq.addBulk(bulkOps);
			}
		}


		return Arrays.asList(new ActionLookups(), new CheckTypePermisssions());
	}

	/**
	 * Add additional permission checks to the bulk request. This is called for each process area
	 */
	protected Collection<IServiceRequest> addAdditionalPermissionChecks(CoreParams coreParams, RequestSequence seq, String processArea, String opId, String actionId, Collection<IServiceRequest> values) {		
		// The default adds nothing. Overrides may return extra requests and register bindings on
		// seq; they are called once per process area with all of that area's requests.
		return Collections.emptyList();
	}

	/**
	 * Returns a request that, when run, sets processarea on each given request. It tries, in
	 * order: the processarea parameter, then the updated model, then the previous model. Next come
	 * an artifact lookup by wrapper or URI, a lookup by the resourceURI parameter, a module lookup
	 * and a folder lookup. The project context is the last fallback. Lookup failures are logged
	 * and the next source is tried.
	 */
	protected IServiceRequest normalizeProcessAreas(CoreParams coreParameters,
			final Collection<IServiceRequest> isrs) {
		class NormalizeProcessAreas extends OrdinaryExecutionServiceRequest {

			private static final long serialVersionUID = 1L;

			@Override
			protected IServiceResponse executeServiceRequest() {
				// Caches folder lookups for this run only. A null result is cached too, so a
				// folder without a process area is queried once, while a lookup that threw is not
				// cached and is retried.
				Map<String, String> folderCache = Maps.newHashMap();	
				InternalHttpExecutionContext fakeCtx = FakeContext.fakeContext((CoreParams)coreParameters);
				for (IServiceRequest br : isrs) {

					ArtifactParams params = morphLockToArtifactParams(br);
					String processArea = (String) params.internalGetParameter("processarea");

					if (processArea == null) {

						Model newModel = params.getModel();
						if (newModel!= null) {
							Resource resource = newModel.getResource(params.getBaseUrl());
							if (resource != null) {
								Statement stmt = resource.getProperty(RRMOperation.processArea);
								if (stmt != null) {
									processArea = stmt.getObject().toString();						
								}
							}
						}
					}

					if (processArea == null) {
						Model m =  (Model) params.internalGetParameter("previousmodel");
						if (m!= null) {
							Resource resource = m.getResource(params.getBaseUrl());
							if (resource != null) {
								Statement stmt = resource.getProperty(RRMOperation.processArea);
								if (stmt != null) {
									processArea = stmt.getObject().toString();						
								}
							}
						}
					}
					if (processArea == null && params.getURI()!= null) {
						// this may be rrs wrapper uri.  get the real one.
						String uri = (String) params.internalGetParameter("wrapper");
						if (uri == null)
							uri = params.getURI();
						// The wrapped-resources storage area URL itself is not an artifact, so it
						// is never passed to the artifact lookup.
						if (uri != null && !uri.equalsIgnoreCase(RRCConstants.Service.WrappedResources.getServiceURI().getJFSStorageAreaResourceUrl()))
						{
							try {
								processArea = PermissionsUtil.getProcessAreaForArtifact(uri, fakeCtx);
							}
							catch(Exception ex) {
								logger.error("Error locating process area for resource: " + params.getURI() , ex);
							}
						}
					}
					if (processArea == null && params.internalGetParameter("resourceURI") != null) {
						try {
							processArea = PermissionsUtil.getProcessAreaForArtifact( (String) params.internalGetParameter("resourceURI"), fakeCtx);
						}
						catch(Exception ex) {
							logger.error("Error locating process area for resource: " + params.getURI() , ex);
						}
					}

					// Runs whenever no area was found so far, even when params.getURI() is null.
					if (processArea == null){
						// in this case the resource may be a module
						try {
							processArea = PermissionsUtil.getProcessAreaForModule(params.getURI(), fakeCtx);
						}
						catch (Exception ex) {
							logger.error("Error locating process area for resource: " + params.getURI() , ex);
						}
						
					}

					if (processArea == null) {					
						String folderURI = params.getFolderURI();
						if (folderURI != null) {
							processArea = folderCache.get(folderURI);
							if (processArea == null) {
								// if the params contains folder uri, lookup the process area for it.									
								try {
									processArea = PermissionsUtil.getProcessAreaForFolder(folderURI, fakeCtx);
									if (processArea == null) {
										logger.error("Error locating process area for folder: " + folderURI);
									}
									folderCache.put(folderURI, processArea);
								} 
								catch (Exception ex) {
									logger.error("Error locating process area for folder: " + folderURI, ex);
								}
							}
						}						
					}
					// With no other source, the project context acts as the process area; only
					// when that is also null is an error logged.
					if (processArea == null) {
						// fall back to the project context
						processArea = params.getProjectContext();
					}
					//must have been a problem
					if (processArea == null && params.getURI()!= null) {
						logger.error("Error locating process area for resource: " + params.getURI());
					}
					// The result is written to the original request's parameters rather than the
					// morphed ArtifactParams, so lock requests also carry processarea for the
					// later steps.
					br.getParameters().internalSetParameter("processarea", processArea);
				}
				// The work is done through the side effect on the requests, so no response is
				// returned.
				return null;
			}

		}
		return new NormalizeProcessAreas();
	}
	/**
	 * Returns a request whose response holds permtree, mapping process area to artifact type to
	 * requests. For example, two requests of type T in area P give {P: {T: [r1, r2]}}. Requests
	 * without processarea, with skipPermissionsCheck set, without a model or without ofType are
	 * left out, so no type check is made for them.
	 */
	protected IServiceRequest extractProcessAreasAndTypes(CoreParams coreParameters,
			final Collection<IServiceRequest> isrs) {
		class ExtractProcessAreasAndTypes extends OrdinaryExecutionServiceRequest {


			private static final long serialVersionUID = 1L;

			@Override
			protected IServiceResponse executeServiceRequest() {
				// A concurrent map from MapMaker with concurrency level 1; keys are process area
				// strings and values keep insertion order per type through ArrayListMultimap.
				Map<String, Multimap<String, IServiceRequest>> permissionsTree = new MapMaker().concurrencyLevel(1).makeMap();
				 
				for (IServiceRequest isr : isrs) {
					ArtifactParams params = morphLockToArtifactParams(isr); 
					String processArea = (String) params.internalGetParameter("processarea");
					if (processArea == null) {
						continue;						
					}
					if (params.getSkipPermissionsCheck())
						continue;
					Model m = params.getModel();
					if (m != null) {
						String url = params.getBaseUrl();
				
						// this is an rrs saved resource. 
						if (url.startsWith(RRCConstants.Service.WrappedResources.getServiceURI().getRRSFrontingResourceUrl())) {
							// get the wrapper uri. url will be the placeholder
							url = (String) params.internalGetParameter("wrapper");
							// if null, the placeholder will be used.
							if (url == null) {
								// Without a wrapper URI, the resource is looked up under the
								// fronting placeholder URL built from the configured front-side
								// URL.
								url = Config.getInstance().getRDMFrontSideURL() + "/" + (RRCConstants.Service.Resources.getName() + "/" + "placeholder");
							}
						}
						
						Resource r = m.getResource(url);
						
						String ofType  = null;						
						// Model.getResource does not require the resource to exist in the model,
						// so a missing resource simply yields no ofType and the request is left
						// out.
						Statement stmt = r.getProperty(RRMType.ofType);
						if (stmt != null) {
							ofType = stmt.getResource().getURI();
						}
						
						if(ofType!= null)
						{
							Multimap<String, IServiceRequest> map;
							
								// The multimap for an area is created on first use, so each area
								// holds all its requests grouped by type.
								map = permissionsTree.get((processArea));
								if (map == null) {									
									map = ArrayListMultimap.create();									
									permissionsTree.put(processArea, map);
								}
								
							map.put(ofType, isr);
						}



					}

				}
				
				return new ServiceResponse(Collections.singletonMap("permtree", permissionsTree));
			}
		}
		return new ExtractProcessAreasAndTypes();
	}

	/**
	 * Lets lock requests be read like artifact requests: artifact parameters are returned as they
	 * are, and lock parameters get a new ArtifactParams copied from them. Setters on that new
	 * object do not reach the original request.
	 */
	private ArtifactParams morphLockToArtifactParams(IServiceRequest br) {
		ArtifactParams params;
		if (br.getParameters() instanceof ArtifactParams) { 
			params =  (ArtifactParams) br.getParameters();
		} else {
			// we need to convert the lockparams to artifact param in order for the service requests to work.
			// get the resource uri
			LockParams p = (LockParams)br.getParameters();
			String resourceURI;
			if (p.getResourceURI() != null) {
				// use the resource uri.
				resourceURI = p.getResourceURI();
			} else { 
				// get the lock guid.
				String lockGUID = new Path(p.getLockURI()).lastSegment();			
				// Without an explicit resource URI, the resource is derived from the lock URI's
				// last path segment. For example, a lock URI ending in /locks/abc gives the
				// fronting resources URL + "/abc".
				resourceURI = RRCConstants.Service.Resources.getServiceURI().getRRSFrontingResourceUrl() + "/" +lockGUID;
			}
			
			params = (ArtifactParams) br.getParameters().copy(new ArtifactParams());
			params.setURI(resourceURI);
			// The lock's previous model becomes the model, so later steps that read the model see
			// the stored state of the locked resource.
			params.setModel((Model) p.internalGetParameter("previousmodel"));	
			params.internalSetParameter("processarea", p.internalGetParameter("processarea"));
		}
		return params;
	}
	
	/**
	 * Linear scan of the type's hasAttribute values; true on the first attribute whose URI equals
	 * propertyUri, false when the type declares none.
	 */
	private boolean containsPropertyUri(String propertyUri, Resource fullType)
	{
		StmtIterator stmts = fullType.listProperties(RRMType.hasAttribute);
		while(stmts.hasNext())
		{
			Statement state = stmts.nextStatement();
			Resource attrResource = state.getResource();
			if(attrResource.getURI().equals(propertyUri))
				return true;
			
		}
		return false;
	}
	
	/**
	 * Returns a sequence request that loads the stored revision of each request's resource and
	 * binds previousmodel, previousRevisionUri (from Location), projectContext and resourceEtag
	 * into it. When replaceOriginalModel is true, it also binds the stored model over the
	 * request's model.
	 */
	protected IServiceRequest retrievePreviousModels(CoreParams coreParameters, Collection<IServiceRequest> requests, boolean replaceOriginalModel)
	{	
		class RetrievePreviousModels extends OrdinarySequenceServiceRequest
		{

			private static final long serialVersionUID = 1L;

			@Override
			protected void createRequestSequence(RequestSequence seq) {
				List<IServiceRequest> bulkOps1 = Lists.newArrayList();
				List<IServiceRequest> bulkOps2 = Lists.newArrayList();
				for (IServiceRequest isr : requests) {
					ArtifactParams artifactParams = morphLockToArtifactParams(isr);
					StorageParams ss = (StorageParams) artifactParams.init(new StorageParams());
					ss.setURI(artifactParams.getURI());					
						
					
					
					
					// Wrapped fronting resources need two steps. A query finds the wrapper, and
					// its URI is bound both into the storage retrieve and into the request's
					// wrapper parameter.
					if(ss.getURI().startsWith(RRCConstants.Service.WrappedResources.getServiceURI().getRRSFrontingResourceUrl())) {
						// check if it is a wrapped resource
						IServiceRequest wrappedResourceRequest = queryForWrapper(coreParameters, ss);	
						
						bulkOps1.add(wrappedResourceRequest);
						

						IServiceRequest retrieveRequest = IStorageService.RETRIEVE.create(ss);
						
						bulkOps2.add(retrieveRequest);

						// Takes the first result that has a "resource" binding. When none has one,
						// null is bound as the URI.
						seq.addBinding(new Binding(wrappedResourceRequest, QueryResults.class, retrieveRequest, "URI")).setTransform(new Binding.ObjectTransform() {

							@Override
							public Object apply(Object input) {
								QueryResults results = (QueryResults)input;
								List<Result> r = results.getResults();
								String wrapperURI = null;
								for (Result res : r) {
									com.ibm.rdm.fronting.server.common.query.Binding binding = res.getBindingByName("resource");
									if(binding != null) {
										wrapperURI = binding.getUri();	
										break;
									}
								}
								return wrapperURI;
							}});
						
						seq.addBinding(new Binding(wrappedResourceRequest, QueryResults.class, isr, "wrapper")).setTransform(new Binding.ObjectTransform() {

							@Override
							public Object apply(Object input) {
								QueryResults results = (QueryResults)input;
								List<Result> r = results.getResults();
								String wrapperURI = null;
								for (Result res : r) {
									com.ibm.rdm.fronting.server.common.query.Binding binding = res.getBindingByName("resource");
									if(binding != null) {
										wrapperURI = binding.getUri();	
										break;
									}
								}
								return wrapperURI;
							}});
						
						seq.addBinding(new Binding(retrieveRequest, Model.class, isr, "previousmodel"));	
						if (replaceOriginalModel) {
							seq.addBinding(new Binding(retrieveRequest, Model.class, isr, "model"));
						}
						seq.addBinding(new Binding(retrieveRequest,javax.ws.rs.core.HttpHeaders.LOCATION , isr, "previousRevisionUri"));
						seq.addBinding(new Binding(retrieveRequest, "projectContext"  , isr, "projectContext"));
						seq.addBinding(new Binding(retrieveRequest, "etag"  , isr, "resourceEtag"));

					}
					else {
						// plain resource.
						
						IServiceRequest request = IStorageService.RETRIEVE.create(ss);						
						bulkOps1.add(request);
						seq.addBinding(new Binding(request, Model.class, isr, "previousmodel"));
						if (replaceOriginalModel) {
							seq.addBinding(new Binding(request, Model.class, isr, "model"));
						}
						seq.addBinding(new Binding(request,javax.ws.rs.core.HttpHeaders.LOCATION , isr, "previousRevisionUri"));
						seq.addBinding(new Binding(request, "projectContext"  , isr, "projectContext"));
						seq.addBinding(new Binding(request, "etag"  , isr, "resourceEtag"));

					}
				}
				// Wrapper queries and plain retrieves go in the first bulk, and wrapped retrieves
				// in the second, because their URI is only known once the first bulk's queries
				// have answered.
				seq.addBulk(bulkOps1);
				seq.addBulk(bulkOps2);
			}
			
		}
		return new RetrievePreviousModels();			
	}
	
	
	/**
	 * Builds a query for resources whose rm:wrappedResourceURI is the given URI, scoped to the
	 * project context when one is set. A URI containing "revision" is matched by its parsed base
	 * URI, so a revision URL finds the same wrapper as its resource.
	 */
	protected IServiceRequest queryForWrapper(CoreParams coreParams, StorageParams ss)
	{
		InternalHttpExecutionContext fakeCtx = FakeContext.fakeContext(coreParams);
		HashMap<String, String[]> paramMap = new HashMap<String, String[]>();
		String jfsOwningContext = ss.getProjectContext();		
		if (jfsOwningContext != null) {
			paramMap.put("context", new String[] {jfsOwningContext});
		}
		if(ss.getURI().contains("revision"))
		{
			IServiceRequest wrappedResourceRequest = QueryServiceUtil.queryRequest("rm:wrappedResourceURI=<"+  ss.getParsedURI().getBaseUri() + ">", new String[] {"dc:title, dc:identifier"}, null, fakeCtx, paramMap, false);
			return wrappedResourceRequest;
		}
		IServiceRequest wrappedResourceRequest = QueryServiceUtil.queryRequest("rm:wrappedResourceURI=<"+  ss.getURI() + ">", new String[] {"dc:title, dc:identifier"}, null, fakeCtx, paramMap, false);
		return wrappedResourceRequest;
	}
	
	
	/**
	 * Reads the artifact's current identifier from the previous model as a UID. It returns the
	 * first hasAttrVal entry tied to the identifier definition whose value is a literal. A
	 * non-numeric literal makes the BigInteger constructor throw NumberFormatException.
	 */
	protected UIDService.UID getPreviousUID(ArtifactParams params) throws Exception {
		IProjectTypeSystem typeSystem = Activator.getInstance().getProjectTypeSystem(params.getProjectContext());	
		Resource identiferAttributeDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Identifier);
		// A project type system without an identifier definition is a server error, not a missing
		// identifier.
		if(identiferAttributeDefinition == null)
		{
			throw RRSException.newJFS500Exception("Could not find 'identifier' attribute type");
		}
		String identifierUri = identiferAttributeDefinition.getURI();
		
		Model currentModel = (Model) params.internalGetParameter("previousmodel");
		UIDService.UID uid = null;
		if (currentModel!= null) {
			Resource resource = currentModel.getResource(params.getBaseUrl());
			StmtIterator hasAttrValStmts = resource.listProperties(RRMRequirements.hasAttrVal);
			while (hasAttrValStmts.hasNext()) {							
				Statement nextStatement = hasAttrValStmts.nextStatement();
				Statement property = nextStatement.getProperty(RRMRequirements.hasAttrDef);
				if (property.getObject().toString().equals(identifierUri)) {
					// found our match								
					Statement propertyVal = nextStatement.getProperty(RDF.value);
					if (propertyVal.getObject().isLiteral()) {
						uid = new UIDService.UID(new BigInteger(propertyVal.getLiteral().getValue().toString()));
						return uid;
					}
				}
			}	
			// Null here means the previous model has no literal identifier value for the resource;
			// null is also returned when there is no previous model.
			return uid;
		}
		return uid;
	}
	
	
}
