/*
 * Decides which team-process action identifiers must be permitted before a saved artifact replaces
 * its stored state. getActions reads the artifact's type from the new resource, diffs the old and
 * new models, and turns type changes, folder moves and attribute edits into strings built as the
 * ModifySpecificType id, then "/", the type's action id, then "/" and a specific action.
 * Process-area changes are taken out of propChanges on the way: a cleared area is copied back onto
 * the new resource, and a changed one runs a team-ownership check first. getOperation and
 * newForbiddenException supply the operation kind and the error, the latter using typeName, which
 * getActions sets.
 */
package com.ibm.rdm.fronting.server.services.process.permissions;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.diff.IRDFPropertyValueChange;
import com.ibm.rdm.fronting.server.common.diff.IResourceDiffDescriptor;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMOperation;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.process.SAXJFSOperationReportHandler;
import com.ibm.rdm.fronting.server.core.internal.IInternalServiceProvider;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.process.IOperationsProvider;
import com.ibm.rdm.fronting.server.services.requirements.internal.validation.IRequirementAttributePropertyChange;
import com.ibm.rdm.fronting.server.services.requirements.internal.validation.RequirementDiffService;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class UpdateModuleBindingPermissionsHandler extends PermissionsHandler implements IPermissionsHandler {

	/**
	 * toResource holds the new state and fromResource the stored state; getActions diffs the
	 * models of these two resources.
	 */
	private final Resource toResource;
	private final Resource fromResource;

	/**
	 * Filled by getActions; once it returns, no processArea change is left in this list.
	 */
	public List<IRDFPropertyValueChange> propChanges;
	
	/**
	 * Maps an attribute's action id to that attribute's title; entries are added in getActions and
	 * are only written in this class.
	 */
	private final Map<String, String> actionToNameMapping = new HashMap<String, String>();
	/**
	 * Title of the artifact's type, read by newForbiddenException; it stays null until getActions
	 * finds a dcterms:title on the type.
	 */
	private String typeName;
	private String type;
	private String processArea;

	/**
	 * processArea is returned by getProcessArea, and type is used only when the new resource has
	 * no ofType statement.
	 */
	public UpdateModuleBindingPermissionsHandler(IInternalServiceProvider provider, OAuthAccessToken token, 
			String projectUrl, Resource toResource, Resource fromResource, String processArea, String type) {
		super(provider, token, projectUrl);
		this.toResource = toResource;
		this.fromResource = fromResource;
		this.processArea = processArea;
		this.projectUrl = projectUrl;
		this.type = type;
	}

	public String[] getActions() throws Exception {

		Model toModel = toResource.getModel();
		Model fromModel = fromResource.getModel();

		// The identifier, primary-text and title attribute URIs read here are the values that each
		// attribute change is compared against further down.
		IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider) provider.getService(IProjectTypeSystemProvider.class);
		IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystem(projectUrl);
		Resource idResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Identifier);
		Resource primaryTextResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText);
		Resource titleResource = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title);
		String PRIMARY_TEXT_URI = primaryTextResource.getURI();
		String ASSET_FOLDER_URI = RRMModules.assetFolder.getURI();
		String ID_URI = idResource.getURI();
		String TITLE_URI = titleResource.getURI();
		String actionId;

		//Get type
		Resource newResource = toResource;
		Statement s = newResource.getProperty(RRMType.ofType);
		if(s == null) { // no ofType on the resource: fall back to the type passed in
			// The fallback yields at most one action, the type's action with "/" and the
			// ModifyContent id appended; a null lookup yields an empty array.
			actionId = getActionId(IOperationsProvider.TeamAction.ModifySpecificType.getActionId(), type);
			if (actionId == null){
				return new String[0];
			}
			actionId = actionId + "/" + IOperationsProvider.TeamAction.ModifyContent.getActionId();
			return new String[] { actionId};
		}
		// The type comes from the new resource, so after a type change the actions are built on
		// the new type's action id.
		String ofType = s.getResource().getURI();

		//Get attribute definitions
		Resource fullType = typeSystem.getTypeResource(ofType);
		s = fullType.getProperty(RRMType.actionId);
		if (s == null)
			throw RRSException.newNotFoundException("");
		actionId = s.getString();
		s = fullType.getProperty(DCTerms.title);
		if (s != null)
			typeName = s.getString();

		RequirementDiffService diffService = new RequirementDiffService();
		// Both lists come from one descriptor: changes holds attribute-value changes and
		// propChanges holds plain RDF property changes.
		IResourceDiffDescriptor diffDescriptor = diffService.getDiffDescriptor(fromModel, toModel);
		List<IRequirementAttributePropertyChange> changes = diffDescriptor.getChanges(IRequirementAttributePropertyChange.class);
		propChanges = diffDescriptor.getChanges(IRDFPropertyValueChange.class);
		List<String> actionList = new ArrayList<String>();
		boolean typeChanged = false;
		Iterator<IRDFPropertyValueChange> iterator = propChanges.iterator();
		while(iterator.hasNext()){
			IRDFPropertyValueChange propChange = iterator.next();
			if(propChange.getPropertyUri().equals(RRMType.ofType.getURI())) {
				// typeChanged later makes attribute edits that the new type does not define skip
				// the permission check.
				typeChanged = true;
				String action = IOperationsProvider.TeamAction.ModifySpecificType.getActionId() + "/" + actionId + "/" + IOperationsProvider.TeamAction.ModifyType.getActionId();
				actionList.add(action);
			} else if(propChange.getPropertyUri().equals(RRMOperation.processArea.getURI())) {
				// When the old area is set and the new one is not, the old value is added back to
				// the new resource, so the artifact keeps its area.
				if(propChange.getFrom() != null && propChange.getTo() == null) {
					Resource r = fromModel.createResource(propChange.getFrom());
					newResource.addProperty(RRMOperation.processArea, r);
				} else if(propChange.getFrom() != null && propChange.getTo() != null) {
					// The ownership check runs at once and uses the process area given to the
					// constructor, not the value in the change.
					TeamOwnershipPermissionsHandler teamHandler = new TeamOwnershipPermissionsHandler(provider, token, projectUrl, getProcessArea());	
					teamHandler.handlePermissions();
				}
				// Removal goes through the iterator, which lets the list shrink while it is being
				// looped over.
				iterator.remove();
			} else if(propChange.getPropertyUri().equals(ASSET_FOLDER_URI)) {
				// Moving the artifact to another asset folder is checked as a content change.
				String action  = IOperationsProvider.TeamAction.ModifySpecificType.getActionId() + "/" + actionId + "/" + IOperationsProvider.TeamAction.ModifyContent.getActionId();
				actionList.add(action);
			}
		}

		for (IRequirementAttributePropertyChange change : changes) {

			Resource r = typeSystem.getAttributeType(change.getPropertyUri()); // full uri

			if (r == null) {
				// An attribute whose type cannot be resolved is logged and skipped, so it adds no
				// action.
				logger.warn("Cannot get the resource for attribute: " + change.getPropertyUri());
				continue;
			}
			String attributeUri = r.getURI();
			if (attributeUri.equals(ID_URI)) {
				continue; // don't care about id attributes changing
			}
			if(typeChanged && !containsPropertyUri(change.getPropertyUri(),fullType)) {
				continue; //if we're moving from one type to another e.g. flag to changerequest. 
					//And the attribute being modified doesn't exist in the new type then we shouldn't check the permission.
			}
			// When the old title was server-generated, the new title value is looked up among the
			// new resource's hasAttrVal entries by matching hasAttrDef. An empty literal means the
			// edit only clears the generated title and is skipped, while a value such as "Login"
			// still needs the permission.
			boolean hasServerGeneratedTitle = fromResource.getProperty(RRMRequirements.hasServerGeneratedTitle).getBoolean();
			if(attributeUri.equals(TITLE_URI) && hasServerGeneratedTitle) {
				// we are only interested if the new attribute is "" or not
				String titleValue = null;
				StmtIterator hasAttrValStmts = toResource.listProperties(RRMRequirements.hasAttrVal);
				while (hasAttrValStmts.hasNext()) {
					Statement nextStatement = hasAttrValStmts.nextStatement();
					Statement property = nextStatement.getProperty(RRMRequirements.hasAttrDef);
					if (property.getObject().toString().equals(attributeUri)) {
						Statement propertyValue = nextStatement.getProperty(RDF.value);
						if (propertyValue.getObject().isLiteral()) {
							titleValue = propertyValue.getLiteral().getValue().toString();
						}
						break;
					}
				}
				if (titleValue != null && titleValue.equals("")) {
					// this is a just a generated title change, no need to check for permission
					continue;
				}
			}

			String action = null;
			// Primary text maps to ModifyContent; any other attribute uses its own actionId, and
			// an attribute with none adds no action.
			if (attributeUri.equals(PRIMARY_TEXT_URI)) {
				action = IOperationsProvider.TeamAction.ModifyContent.getActionId();
			} else {
				Statement statement = r.getProperty(RRMType.actionId);
				if (statement != null) {
					action = statement.getString();
					s = r.getProperty(DCTerms.title);
					if (s != null) {
						String name = s.getString();
						actionToNameMapping.put(action, name);
					}
				}
			}
			if (action != null) {
				// Example: a type action id "req" and an attribute action "priority" give the
				// ModifySpecificType id followed by "/req/priority".
				String fullAction  = IOperationsProvider.TeamAction.ModifySpecificType.getActionId() + "/" + actionId + "/" + action;
				actionList.add(fullAction);
			}
		}

		// The list is not deduplicated, so two changes that map to the same action add the same
		// string twice.
		return actionList.toArray(new String[0]);
	}

	public IOperationsProvider.PermissionOperations getOperation() {
		return IOperationsProvider.PermissionOperations.SaveArtifact;
	}
	
	public String getProcessArea() throws Exception{
		return this.processArea;
	}
	
	public RRSException newForbiddenException(SAXJFSOperationReportHandler handler) throws Exception {
		return RRSException.newMethodForbiddenException(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).OperationsProvider_ModifyContent, new Object[] { typeName }));
	};
	
	/**
	 * Checks by exact URI match whether the type lists propertyUri among its hasAttribute values;
	 * a type with no hasAttribute statements gives false.
	 */
	private boolean containsPropertyUri(String propertyUri, Resource fullType) {
		StmtIterator stmts = fullType.listProperties(RRMType.hasAttribute);
		while(stmts.hasNext()) {
			Resource attrResource;
			Statement state = stmts.nextStatement();
			attrResource = state.getResource();
			if(attrResource.getURI().equals(propertyUri)) {
				return true;
			}
		}
		return false;
	}
	
}
