/*
 * Shows a work item's links of one link type, chosen by the presentation's endpoint property.
 * postCreate asks WorkItemClient for the project area's link types. The success callback stores
 * them and runs _initialize, which resolves the link type, sets the add command text and the list
 * title, then refreshes. postCreateRefresh is emptied so that the first refresh waits for this
 * callback. getItems rereads the working copy's "linkTypes" value on each call. Deleting a link
 * updates the working copy and marks the parent dirty.
 */
package com.ibm.team.workitem.web.ui2.internal.presentation;

import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;
import com.ibm.team.workitem.web.client.dtos.ParmsGetLinkTypes;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.ui.internal.view.editor.parts.WorkItemListPart;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.DTOArray;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LayoutHints;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.PresentationPropertyNames;

public class ReferencedWorkItemList extends WorkItemListPart {
	private WorkItemProxy workingCopy;
	private WorkItemLayout.Presentation presentation;
	private LayoutHints layoutHints;
	
	private Node _addCommand;
	private LinkTypeDTO fLinkTypeDTO;
	private LinkTypeDTO[] fEditableLinkTypes;
	
	@Override
	public void postCreate() {
		// These hints are set before the base postCreate runs: a wide layout with the label
		// hidden.
		layoutHints = new LayoutHints();
		layoutHints.isWide = true;
		layoutHints.isHideLabel = true;

		// The request is asynchronous, so the list is only set up later, in the success callback.
		_fetchEditableLinkTypes();
		
		super.postCreate();
	}

	@Override
	public void postCreateRefresh() {
		//Disable this method so we can perform the initial setup through a service and its callback.
	}
	
	private void _fetchEditableLinkTypes() {
		ServiceResponseHandler.IServiceResponseCallback<LinkTypeDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<LinkTypeDTO[]>() {
			public void invoke(LinkTypeDTO[] result) {
				fEditableLinkTypes = result;
				_initialize(result);
			}
		};
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData result) {
				// On failure only an alert is shown: _initialize is not called, fLinkTypeDTO stays
				// null and isUserDeleteable returns false.
				BrowserEnvironment.window.alert(JSStrings.substitute("Error loading available link types. Adding links is disabled. Contact your project administrator.", new String[]{result.message})); //$NON-NLS-1$
			}
		}; 
		ParmsGetLinkTypes parms = new ParmsGetLinkTypes();
		// workingCopy must already be set when postCreate runs, because its project area scopes
		// the link type request.
		parms.projectAreaItemId = workingCopy.getProjectAreaItemId();
		ServiceResponseHandler<LinkTypeDTO[]> responseHandler = new ServiceResponseHandler<LinkTypeDTO[]>(onSuccess, onFailure);
		WorkItemClient.getLinkTypes(responseHandler, parms);
	}

	private void _initialize(LinkTypeDTO[] linkTypeDTOs) {
		// A deferred label span is emptied before the title is set from the resolved link type.
		if (presentation.displaySpec != null && presentation.displaySpec.hasDeferredLabel) {
			parser.removeChildren(presentation.displaySpec.labelSpan);
		}
		
		// Get the endpoint
		String endpointPath = (String)DTOArray.findProperty(presentation.properties, PresentationPropertyNames.ENDPOINT_ID);
		
		if (endpointPath != null) {
			// The endpoint property has the form "id/endpoint". "x/" splits into ["x", ""], so the
			// empty endpoint defaults to "related". Paths with no slash or with several slashes
			// match nothing.
			String[] endpointPathArray = JSStrings.split(endpointPath, "/"); //$NON-NLS-1$
			if (endpointPathArray.length == 2) {
				if (endpointPathArray[1] == "") { //$NON-NLS-1$
					endpointPathArray[1] = "related"; //$NON-NLS-1$
				}
				LinkTypeDTO linkTypeDTO = (LinkTypeDTO)DTOArray.findDTOWithIdAndEndpoint(linkTypeDTOs, endpointPathArray[0], endpointPathArray[1]);
				if (linkTypeDTO != null) {
					fLinkTypeDTO = linkTypeDTO;
					String label = linkTypeDTO.displayName;
					// A presentation attribute label overrides the link type's display name.
					if (presentation.attributeLabel != null) {
						label = presentation.attributeLabel;
					}
					
					// The command is cleared first. A link type that is not user-writeable leaves
					// it empty; otherwise it reads "Set..." for single-valued types and "Add..."
					// for the rest.
					parser.removeChildren(_addCommand);
					if (fLinkTypeDTO.isUserWriteable) {
						if (fLinkTypeDTO.isSingleValued) {
							_addCommand.appendChild(BrowserEnvironment.window.document.createTextNode("Set...")); //$NON-NLS-1$
						} else {
							_addCommand.appendChild(BrowserEnvironment.window.document.createTextNode("Add...")); //$NON-NLS-1$
						}
					}
					
					this.setListTitle(label);
				}
			}
		}
		// The refresh runs even when no link type matched the endpoint.
		this.refresh();
	}
	
	/**
	 * Returns false until _initialize has resolved a link type.
	 */
	public boolean isUserDeleteable() {
		if (fLinkTypeDTO == null) {
			return false;
		}
		return fLinkTypeDTO.isUserDeleteable;
	}

	/**
	 * Reads link types from the working copy, not from the fetched editable list, and copies their
	 * links into a new array.
	 */
	public Object[] getItems() {
		Object[] result = new Object[0];
		
		ItemProxy.GetValueArgs parms = new ItemProxy.GetValueArgs();
		parms.path = new String[]{"linkTypes"}; //$NON-NLS-1$
		LinkTypeDTO[] linkTypeDTOs = (LinkTypeDTO[])workingCopy.getValue(parms);
		
		String endpointPath = _getEndpointPath();
		if (endpointPath != null) {
			String[] endpointPathArray = JSStrings.split(endpointPath, "/"); //$NON-NLS-1$
			if (endpointPathArray.length == 2) {
				if (endpointPathArray[1] == "") { //$NON-NLS-1$
					endpointPathArray[1] = "related"; //$NON-NLS-1$
				}
				LinkTypeDTO linkTypeDTO = (LinkTypeDTO)DTOArray.findDTOWithIdAndEndpoint(linkTypeDTOs, endpointPathArray[0], endpointPathArray[1]);
				if (linkTypeDTO != null && linkTypeDTO.linkDTOs != null) {
					for (int i = 0; i < linkTypeDTO.linkDTOs.length; i++) {
						JSArrays.push(result, linkTypeDTO.linkDTOs[i], new Object[0]);
					}
				}
			}
		}

		return result;
	}
	
	private String _getEndpointPath() {
		String endpointPath;
		// Falls back to "related" when there are no properties or no endpoint property.
		if (presentation.properties == null) {
			return "related"; //$NON-NLS-1$
		}
		endpointPath = (String)DTOArray.findProperty(presentation.properties, PresentationPropertyNames.ENDPOINT_ID);
		if (endpointPath != null) {
			return endpointPath;
		}
		return "related"; //$NON-NLS-1$
	}
	
	protected String[] _getPath() {
		return new String[]{"linkTypes"}; //$NON-NLS-1$
	}
	
	/**
	 * Returns the list stored by the success callback, or null before it arrives.
	 */
	protected LinkTypeDTO[] _getWorkingCopyEditableLinkTypes() {
		if (fEditableLinkTypes != null) {
			return fEditableLinkTypes;
		} else {
			return null;
		}
	}
	
	public void deleteItem(LinkDTO item) {
		// New links are removed outright; existing ones are only flagged _isDeleted. The working
		// copy is then updated and the parent marked dirty before the refresh.
		if (item._isNew) {
			deleteLinkDTO(item);
		} else {
			
			item._isDeleted = true;
		}
	    this.setWorkignCopyValue();
	    this.markParentDirty();
		this.refresh();
	}
	
	public String getAddLabel() {
		return ""; //$NON-NLS-1$
	}
	
	public void openWorkItemDialog() {
		// Passes null as the link type if initialization has not resolved one.
		this.addWorkItemLink(fLinkTypeDTO, this.getItems());
	}
	
	/**
	 * Only delegates to the base class.
	 */
	public void destroy(boolean preserveDom) {
	    super.destroy(preserveDom);
	    
	}
}
