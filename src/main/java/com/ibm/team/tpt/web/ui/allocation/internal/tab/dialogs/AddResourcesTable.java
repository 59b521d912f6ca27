package com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojo.i18n.I18N;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.tpt.web.client.internal.TptClient;
import com.ibm.team.tpt.web.dtos.AvailabilitySearchResultDTO;
import com.ibm.team.tpt.web.dtos.ContributorAvailabilityDetails;
import com.ibm.team.tpt.web.ui.allocation.internal.AllocationUtils;
import com.ibm.team.tpt.web.ui.allocation.internal.Messages;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.AvailableResourcesGadgetFactory;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.AvailableResourcesTreeTransformer;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements.AvailabilityRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements.AvailableContributorElement;

import java.util.List;

/**
 * Grid of users from an availability search, with a selection label and two add buttons kept in
 * step with the selection. setSelectionTextTag, setProgressTextTag and setAddHandlers must be
 * called before any search or selection change, because those paths use the elements without null
 * checks.
 */
public class AddResourcesTable extends _Widget implements IViewModel.ISelectionChangeListener {

	public Messages fMessages = (Messages) I18N.getLocalization("com.ibm.team.tpt.web.ui.allocation.internal",
			"Messages");

	private ContributorAvailabilityDetails[] fAvailableUsers = null;
	private ViewModel fViewModel;
	ResourceSearchFilter fFilter;

	private HTMLElement fSelectedElementText;
	private HTMLElement fSearchProgressText;
	private int fTotalResourceFound = 0;
	private HTMLButtonElement fAddButton;
	private HTMLButtonElement fAddCloseButton;
	AvailabilityRootElement fAvailableUsersModel;
	private HTMLElement ftSelectedElementText;

	@Override
	public void postCreate() {

		final HTMLElement fUserTable = (HTMLElement) dojo.create(HTMLTags.DIV,
				new HTMLElement.HTMLElementAttrs().className("resultContainer"));
		
		GridViewer searchResourceGridViewer = new GridViewer(
				new GridViewer.GridViewerAttrs(new AvailableResourcesGadgetFactory(), new ResourceSearchResultTableStyle()));

		fFilter = new ResourceSearchFilter();

		fViewModel = new ViewModel();
		fViewModel.setViewer(searchResourceGridViewer);
		fViewModel.setModelTransformer(new AvailableResourcesTreeTransformer());
		// fAvailableUsers is still null here unless it was set earlier, so the grid starts from an
		// empty root.
		fAvailableUsersModel = createModel(fAvailableUsers);
		fViewModel.setInput(fAvailableUsersModel);

		fUserTable.appendChild(searchResourceGridViewer.domNode);
		// This replaces every existing child of domNode with the result container.
		parser.replaceChildren(domNode, fUserTable);

		fViewModel.addFilter(fFilter);

		fViewModel.addSelectionListener(this);

	}

	public void fetchResources(TptClient.GetUserAvailabilityParams params) {

		// This resets the found count to 0 first, so a failed search leaves the label reading "No
		// users found".
		onStartSearch();

		ServiceResponseHandler.IServiceResponseCallback<AvailabilitySearchResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<AvailabilitySearchResultDTO>() {
			@Override
			public void invoke(AvailabilitySearchResultDTO result) {
				// The new model has to be built before onStopSearch, because the label reads the
				// total that createModel sets.
				listResources(result);
				onStopSearch();
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				// On failure only the progress text and label are refreshed; the grid keeps its
				// previous input.
				onStopSearch();
			}

		};

		ServiceResponseHandler<AvailabilitySearchResultDTO> handler = new ServiceResponseHandler<AvailabilitySearchResultDTO>(onSuccess, onFailure);
		TptClient.postSearchUsersByAvailability(handler, params);

	}

	private void listResources(AvailabilitySearchResultDTO availableUsers) {

		fAvailableUsers = availableUsers.availabilityDetails;
		
		fAvailableUsersModel = createModel(fAvailableUsers);
		fViewModel.setInput(fAvailableUsersModel);
	}

	/**
	 * Always returns a new root. A null array gives an empty root and leaves fTotalResourceFound
	 * as it was.
	 */
	private AvailabilityRootElement createModel(ContributorAvailabilityDetails[] availabilityDetails) {

		AvailabilityRootElement rootElement = new AvailabilityRootElement();
		if (availabilityDetails != null) {
			// Counts every detail entry, including entries with the same name; 3 entries give
			// "${0} of 3 selected".
			fTotalResourceFound = availabilityDetails.length;
			for (ContributorAvailabilityDetails availableUserDTO : availabilityDetails) {
				rootElement.addAvailableUserElement(availableUserDTO);
			}
			return rootElement;
		}
		return rootElement;

	}

	private void updateSelectedElementsText() {

		String selectionText = "";
		// With 2 rows selected out of 5 found, the label reads "2 of 5 selected".
		if (fTotalResourceFound == 0) {
			selectionText = "No users found";
		} else {
			int selectedElementNumber = fViewModel.getSelectedElements().size();
			selectionText = JSStrings.substitute("${0} of ${1} selected", new Object[] { selectedElementNumber, fTotalResourceFound });
		}
	
		// Only the last child is removed. The label is rebuilt on each call, so at most one child
		// remains. ftSelectedElementText then points to the new label, and selectionChanged
		// attaches its tooltip to it.
		if (fSelectedElementText.lastChild != null) {
			fSelectedElementText.removeChild(fSelectedElementText.lastChild);
		}
		ftSelectedElementText = (HTMLElement) dojo.create(HTMLTags.LABEL, null);
		dojo.place(dojo.doc.createTextNode(selectionText), ftSelectedElementText);
		dojo.place(ftSelectedElementText, fSelectedElementText);

	}

	private void onStartSearch() {

		fTotalResourceFound = 0;
		updateSearchText("Running Search...");

	}

	private void onStopSearch() {

		updateSearchText("");
		updateSelectedElementsText();

	}

	private void updateSearchText(String text) {
		if (fSearchProgressText.lastChild != null) {
			fSearchProgressText.removeChild(fSearchProgressText.lastChild);
		}
		fSearchProgressText.appendChild(dojo.doc.createTextNode(text));
	}

	@Override
	public void selectionChanged(List<IViewEntry<?>> entry) {

		JSArray<String> selectedElements = JSArray.<String> create();
		String selectedUserName;
		for (IViewEntry<?> entryVar : entry) {
			AvailableContributorElement availableResource = (AvailableContributorElement) entryVar.getElement();
			selectedUserName = availableResource.getName();
			// Names are de-duplicated for the tooltip only; two entries with one name give one
			// line, but the button state still uses the raw entry count.
			if (selectedElements.indexOf(selectedUserName) < 0) {
				selectedElements.push(selectedUserName);
			}
		}
		
		updateSelectedElementsText();
		// The label was just recreated, so with nothing selected it carries no tooltip.
		if (selectedElements.length > 0) {
			AllocationUtils.addTooltipHover(ftSelectedElementText, selectedElements);
		}
		updateButtonStates(entry.size());

	}

	private void updateButtonStates(int selectedElementCount) {
		// Both buttons are disabled exactly when the selection is empty.
		setButtonState(fAddButton, selectedElementCount == 0);
		setButtonState(fAddCloseButton, selectedElementCount == 0);
	}

	private void setButtonState(HTMLButtonElement ftButton, boolean setDisabled) {

		if (setDisabled) {
			// The attribute takes a string: "disabled" disables the button, and an empty string
			// enables it.
			ftButton.disabled = "disabled";
		} else {
			ftButton.disabled = "";
		}
		
	}

	public void setSelectionTextTag(HTMLElement ftSelectedElementText) {
		fSelectedElementText = ftSelectedElementText;
	}

	public ViewModel getViewModel() {
		return fViewModel;
	}

	public IUIItemHandle<IUIItem>[] getSelectedContributorHandles() {
		@SuppressWarnings("unchecked")
		List<AvailableContributorElement> availableResources = (List<AvailableContributorElement>) fViewModel.getSelectedElements();
		// Returns an empty array when nothing is selected.
		IUIItemHandle<IUIItem>[] contributorHandles = JSArrays.<IUIItemHandle<IUIItem>> create();
		for (AvailableContributorElement availableResource : availableResources) {
			JSArrays.push(contributorHandles, availableResource.getContributorHandle());
		}
		return contributorHandles;
	}

	public int getSelectedItemCount() {
		return fViewModel.getSelectedElements().size();
	}

	public void setProgressTextTag(HTMLElement ftSearchProgressText) {
		fSearchProgressText = ftSearchProgressText;

	}

	public void setAddHandlers(HTMLButtonElement ftAddButton, HTMLButtonElement ftAddCloseButton) {
		fAddButton = ftAddButton;
		fAddCloseButton = ftAddCloseButton;
	}

	public void resetTable() {
		fAvailableUsers = null;
		fAvailableUsersModel = createModel(fAvailableUsers);
		fViewModel.setInput(fAvailableUsersModel);
	}

}
