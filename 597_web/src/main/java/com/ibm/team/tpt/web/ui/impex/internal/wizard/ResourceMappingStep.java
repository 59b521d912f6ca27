/*
 * Wizard page that lets the user match each resource listed in an uploaded import file to a
 * repository user, then submits the import. On first focus it fetches the file's mapping data into
 * the shared context user map, builds the table header, and asks the server for contributors
 * matching the external names. When that reply arrives it builds one table row per external
 * resource. Each row holds a dropdown of the team members that getTeamMembers loads at the same
 * time from the plan's owning process area. The mapped-resource cell of each row keeps a
 * mappedUserId attribute in step with its dropdown, and onNext reads these attributes into a
 * delimited string and posts the import request. Picking "More.." opens a contributor selection
 * dialog, and its onOk adds the chosen user to every row's dropdown.
 */
package com.ibm.team.tpt.web.ui.impex.internal.wizard;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojo.i18n.I18N;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTableElement;
import com.ibm.jdojo.dom.HTMLTableRowElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.process.web.ui.internal.TeamContributorSelectionDialog;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.tpt.web.client.internal.MSPImportClient;
import com.ibm.team.tpt.web.dtos.ContributorDTO;
import com.ibm.team.tpt.web.dtos.ContributorResultDTO;
import com.ibm.team.tpt.web.dtos.ImportResultDTO;
import com.ibm.team.tpt.web.dtos.MSPImportDTO;
import com.ibm.team.tpt.web.dtos.XMLDataMappingDTO;
import com.ibm.team.tpt.web.ui.impex.internal.ImpexMessages;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

public class ResourceMappingStep extends ImportWizardPage {

	/**
	 * The mapped-resource cell whose dropdown last changed; the change handler sets it, and
	 * lauchUserDialog, revertSelection and onOk read it.
	 */
	private HTMLElement fCurrentSelectionElement = null;

	/* Variables for table creation */
	/** The body of the resource mapping table. */
	public Node ftTableBody = null;

	/**
	 * The top row of the resource mapping table header. It will be an empty
	 * header row above the external resources and mapped resources columns.
	 */
	public Node ftTableHeaderRowLineTop = null;

	/**
	 * The bottom line of the resource mapping table header. It will be an
	 * empty header row below the external resources and mapped resources
	 * columns.
	 */
	public Node ftTableHeaderRowLineBottom = null;

	/**
	 * Header row holding the external resource and mapped resource labels
	 */
	public Node ftTableHeaderRow = null;

	/**
	 * HTML Table node for resource mapping tables
	 */
	public Node ftTable = null;

	private HTMLInputElement ftUploadFileInput;

	private Node ftUploadInputDiv;

	/**
	 * Team members keyed by contributor item id, filled by getTeamMembers; a repeated item id is
	 * ignored.
	 */
	private JSMap<IContributor> fTeamMembersMap;

	/**
	 * Server-returned contributors that are not team members, keyed by contributor name; used to
	 * preselect a match in a row's dropdown.
	 */
	private JSMap<ContributorDTO> fContributorsMap;

	/**
	 * Team member item ids in arrival order, which fixes the order of the dropdown options after
	 * "Unassigned".
	 */
	private JSArray<String> fTeamMembersIdArray;

	public ImpexMessages fMessages = (ImpexMessages) I18N
			.getLocalization("com.ibm.team.tpt.web.ui.impex.internal", "ImpexMessages");

	public ResourceMappingStep(final ImportWizardPageParameters params) {
		super(params);

		fTeamMembersMap = new JSMap<IContributor>();
		fContributorsMap = new JSMap<ContributorDTO>();
		fTeamMembersIdArray = new JSArray<String>();

		this.stepTitle = "Assign users";
		// Cancel is allowed from the start; onNext turns it off after posting, and a failed import
		// turns it back on.
		setCancel(true);

	}

	@InitializeInPrototype
	String templatePath = dojo.moduleUrl("com.ibm.team.tpt.web.ui", "impex/internal/wizard/templates/ResourceMappingStep.html");

	/**
	 * Both requests start together and are independent; each only fills its own maps or context
	 * fields.
	 */
	@Override
	protected void onFirstFocus() {
		getXMLDataForResourceMappingStep();
		getTeamMembers();

	}

	/**
	 * Method to create the Table header.
	 */
	public void createResourceMappingTableHeader() {

		// The header has three rows: the top and bottom rows get an empty TH per column and the
		// middle row gets the label, so each column adds one cell to each row to keep them
		// aligned.
		HTMLElement headerEle4 = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		ftTableHeaderRowLineTop.appendChild(headerEle4);

		HTMLElement headerEle5 = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		final String ELE5_TEXT = "External Resource";
		headerEle5.appendChild(BrowserEnvironment.window.document.createTextNode(String.valueOf(ELE5_TEXT)));
		// The cells built in createExternalResourceColumn and createMappedResourceColumn point at
		// these ids through their headers attribute.
		headerEle5.id = "testheader1";
		dojo.addClass(headerEle5, "aptHeaderRowColumn0");
		ftTableHeaderRow.appendChild(headerEle5);

		HTMLElement headerEle6 = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		ftTableHeaderRowLineBottom.appendChild(headerEle6);

		HTMLElement headerEle3 = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		ftTableHeaderRowLineTop.appendChild(headerEle3);

		HTMLElement headerEle2 = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		final String ELE2_TEXT = "Mapped Resource";
		headerEle2.appendChild(BrowserEnvironment.window.document.createTextNode(String.valueOf(ELE2_TEXT)));
		headerEle2.id = "testheader2";
		dojo.addClass(headerEle2, "aptHeaderRowColumn1");
		ftTableHeaderRow.appendChild(headerEle2);

		HTMLElement headerEle1 = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		ftTableHeaderRowLineBottom.appendChild(headerEle1);

	}

	/**
	 * userDetails entries are "id;label" strings, and userName is the key into fContext.fUserMap
	 * whose value is the external user id shown in the first column.
	 */
	public void createResourceMappingRow(String[] userDetails, String userName) {

		HTMLElement entry = null;

		/*
		 * Create a new row
		 */
		HTMLElement row = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TR);
		// For key "7" the row id becomes "ResourceMapping_Table_Row_ID7".
		String rowId = new StringBuilder("ResourceMapping_Table_Row_ID").append(userName).toString();
		row.id = rowId;

		/*
		 * Column 1
		 */
		entry = createExternalResourceColumn((String) fContext.fUserMap.get(userName));
		row.appendChild(entry);

		/*
		 * Column 2
		 */
		entry = createMappedResourceColumn(userDetails, userName);
		// The external id kept here becomes the initial search text when the contributor dialog
		// opens for this row.
		entry.setAttribute("userId", (String) fContext.fUserMap.get(userName));
		row.appendChild(entry);

		/*
		 * Append row
		 */
		ftTableBody.appendChild(row);

	}

	/**
	 * Builds the row for the key at keyIndex and then calls itself with the next index, so
	 * recursion depth equals the number of resources; once the index passes the last key, Next is
	 * enabled.
	 */
	public void createUserDetails(int keyIndex) {

		/*
		 * Get existing team members
		 */
		if (fContext.fUserMap.keys().length > keyIndex) {
			String key = fContext.fUserMap.keys()[keyIndex];

			int len = fTeamMembersIdArray.length;

			// Slot 0 holds "Unassigned", slots 1 to len hold the team members, and the "More.."
			// entry follows them as the last option.
			String[] userDetails = new String[len + 1];

			// The id part "Unassigned" is what a row reports as its mapped user until another
			// option is chosen.
			userDetails[0] = "Unassigned;Unassigned";

			for (int j = 0; j < len; j++) {

				String userId = (String) fTeamMembersIdArray.get(j);
				IContributor contrib = fTeamMembersMap.get(userId);
				String label = contrib.getLabel();
				// A member with user id "user1" and label "User One" gives "user1;User One".
				userDetails[j + 1] = new StringBuilder(String.valueOf(contrib.getUserId())).append(";").append(label).toString();

			}

			userDetails[len + 1] = "More..;More..";

			createResourceMappingRow(userDetails, key);
			createUserDetails(keyIndex + 1);
		} else {
			setCanFlipToNextPage(true);
		}

	}

	/**
	 * Resolves the owner process area through the item store, then resolves each member handle the
	 * same way; each contributor that arrives with an item id is stored in both fTeamMembersMap
	 * and fTeamMembersIdArray, and any error result is shown as an error message.
	 */
	public void getTeamMembers() {

		IUIItemHandle<IProcessArea> ownerHandle = fContext.fPlanEditor.getPlanRecord().getOwner();
		IFuture<IProcessArea, Object> onProcessAreaItem = new Future();
		onProcessAreaItem.setErrCallback(new IFuture.IResultCallback<Object>() {

			public void call(Object result) {

				MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams();
				params.type = MessageBox.Type.Error;
				params.summary = result;
				showMessage(params);

			}
		});

		onProcessAreaItem.setCallback(new IFuture.IResultCallback<IProcessArea>() {

			public void call(IProcessArea result) {
				if (result != null) {
					for (IUIItemHandle<IContributor> contributorHandle : result.getMembers()) {

						IFuture<IContributor, Object> onContribItem = new Future();
						onContribItem.setErrCallback(new IFuture.IResultCallback<Object>() {

							public void call(Object result) {
								MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams();
								params.type = MessageBox.Type.Error;
								params.summary = result;
								showMessage(params);

							}
						});

						onContribItem.setCallback(new IFuture.IResultCallback<IContributor>() {

							public void call(IContributor result) {
								if ((result != null) && (result.getItemId() != null)) {

									// Checking first keeps the map and the id array in step, so no
									// member is listed twice.
									if (!fTeamMembersMap.contains(result.getItemId())) {
										fTeamMembersMap.put(result.getItemId(), result);
										fTeamMembersIdArray.push(result.getItemId());
									}

								}
							}
						});

						PlanningClient2.getInstance().getItemStore().withItem((IUIItemHandle<IContributor>) contributorHandle, onContribItem);
					}
				}
			}
		});

		PlanningClient2.getInstance().getItemStore().withItem(ownerHandle, onProcessAreaItem);
	}

	/**
	 * Sends every external user id, as the name field, to the server and keeps the returned
	 * contributors that have an item id, are not team members and whose name is not yet stored, so
	 * the first one with a given name wins. Rows are then built from index 0 even when no elements
	 * come back.
	 */
	public void getContributors() {
		MSPImportClient.ParamsGetContributors params = new MSPImportClient.ParamsGetContributors();

		ServiceResponseHandler.IServiceResponseCallback<ContributorResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ContributorResultDTO>() {
			@Override
			public void invoke(final ContributorResultDTO result) {

				ContributorDTO[] elements = result.elements;

				if (elements != null) {

					ContributorDTO element;

					for (ContributorDTO element1 : elements) {
						element = element1;
						if ((element.itemId != null) && (!(fTeamMembersMap.contains(element.itemId))) && (!(fContributorsMap.contains(element.name)))) {
							fContributorsMap.put(element.name, element);
						}
					}

				}

				// Rows are created only after this reply, so the contributor map is complete
				// before any dropdown looks up a preselection.
				createUserDetails(0);

			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams();
				params.type = MessageBox.Type.Error;
				params.summary = result;
				showMessage(params);
			}
		};

		ServiceResponseHandler<ContributorResultDTO> handler = new ServiceResponseHandler<ContributorResultDTO>(onSuccess, onFailure);

		params.pageSize = 25;
		ExternalResourcesDTO extResources = new ExternalResourcesDTO();
		extResources.externalResources = new JSArray<ExternalResource>();

		for (int i = 0; i < fContext.fUserMap.keys().length; i++) {

			String userKey = fContext.fUserMap.keys()[i];
			String userId = (String) fContext.fUserMap.get(userKey);
			ExternalResource r = new ExternalResource();
			r.name = userId;
			extResources.externalResources.push(r);
		}

		// The body has the shape {"externalResources":[{"name":"..."}]}, one entry per key in the
		// user map, in key order.
		params.jsonValue = dojo.toJson(extResources, true);
		MSPImportClient.getContributors(handler, params);
	}

	private HTMLElement createExternalResourceColumn(String value) {

		HTMLTableCellElement entry = (HTMLTableCellElement) BrowserEnvironment.window.document.createElement(HTMLTags.TD);
		entry.headers = "testheader1";
		dojo.addClass(entry, "aptViewerColumn0");

		entry.appendChild(BrowserEnvironment.window.document.createTextNode(value));
		// createUserMaps reads this attribute back as the left side of each mapping pair.
		entry.setAttribute("mspUserId", value);

		return entry;

	}

	/**
	 * Builds the dropdown whose id is the user map key. The cell's mappedUserId starts as the
	 * first option's id, "Unassigned", and moves to the option whose label equals the row's
	 * external id, if any.
	 */
	private HTMLElement createMappedResourceColumn(String[] value, String id) {
		HTMLTableCellElement entry = (HTMLTableCellElement) BrowserEnvironment.window.document.createElement(HTMLTags.TD);
		dojo.addClass(entry, "aptViewerColumn0");
		entry.headers = "testheader2";

		HTMLSelectElement select = (HTMLSelectElement) BrowserEnvironment.window.document.createElement(HTMLTags.SELECT);
		select.id = id;

		for (int i = 0; i < value.length; i++) {
			HTMLOptionElement opt = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, new HTMLElement.HTMLElementAttrs().id(new StringBuilder("ResourceMapping").append(i).toString()));

			String userValue = value[i];
			String[] arr = JSStrings.split(userValue, ";");

			opt.appendChild(dojo.doc.createTextNode(arr[1]));
			opt.setAttribute("mappedUserId", arr[0]);

			if (entry.getAttribute("mappedUserId") == null) {
				entry.setAttribute("mappedUserId", arr[0]);
			}

			select.appendChild(opt);

			if (fContext.fUserMap.get(id) == arr[1]) {
				select.selectedIndex = i;
				entry.setAttribute("mappedUserId", arr[0]);
			}
		}

		// fContributorsMap is keyed by name and the server was sent external ids as names, so the
		// external id finds the contributor returned for this row.
		ContributorDTO dto = fContributorsMap.get((String) fContext.fUserMap.get(id));

		if (dto != null) {
			HTMLOptionElement opt = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, new HTMLElement.HTMLElementAttrs().id(new StringBuilder("ResourceMapping").append(value.length).toString()));

			entry.setAttribute("mappedUserId", dto.userId);

			opt.appendChild(dojo.doc.createTextNode(dto.name));
			opt.setAttribute("mappedUserId", dto.userId);
			// Inserting before the last child keeps "More.." at the end; with three entries
			// (Unassigned, one member, More..) the new option lands at index 2, More.. moves to
			// index 3, and selectedIndex 2 selects the new option.
			select.insertBefore(opt, select.lastChild);
			select.selectedIndex = value.length - 1;
		}

		// A change records this cell as the current selection; "More.." opens the dialog, and any
		// other option copies its mappedUserId onto the cell.
		connect(select, EventType.CHANGE, new IEventHandler<Event>() {
			public void handle(Event evt) {
				fCurrentSelectionElement = (HTMLElement) evt.target.parentNode;

				int index = select.selectedIndex;
				String displayText = ((Element) select.options.item(index)).childNodes.item(0).nodeValue;

				if (displayText == "More..") {

					lauchUserDialog(evt);

				} else {
					Node mappedUser = select.options.item(index).attributes.getNamedItem("mappedUserId");
					String userId = mappedUser.nodeValue;
					fCurrentSelectionElement.setAttribute("mappedUserId", userId);
				}

			}
		});

		entry.appendChild(select);

		return entry;
	}

	/**
	 * Serialized by dojo.toJson in getContributors as the request body.
	 */
	private static class ExternalResourcesDTO {
		public JSArray<ExternalResource> externalResources;
	}

	private static class ExternalResource {
		public String name;
	}

	private static class Content {
		String mimetype;
		String fileFields;
	}

	/**
	 * Collects the row mappings, moves the upload input into the page, copies the import settings
	 * from the context into one JSON request and posts it. On success the job id is stored and the
	 * wizard advances; on failure an error is shown and cancel is allowed again.
	 */
	public void onNext() {
		createUserMaps();
		createFormData();

		MSPImportDTO params = new MSPImportDTO();
		params.planId = fContext.fPlanEditor.getPlanRecord().getItemId();
		params.planIdInXML = fContext.fPlanIdInXML;
		params.projectAreaName = fContext.fProjectArea.getLabel();
		params.mspMappedSummaryTask = fContext.fMappedSummaryTask;
		params.mspMappedTask = fContext.fMappedTask;
		params.mspCreateNewTasksOnly = fContext.fCreateNewTasksOnly;
		params.mspResolveCompletedTasks = fContext.fResolveCompletedTasks;
		params.mspSummaryTaskMappedDoneStateId = fContext.fSummaryTaskMappedDoneStateId;
		params.mspTaskMappedDoneStateId = fContext.fTaskMappedDoneStateId;
		params.mspMappedUsers = fContext.fMappedUsers;
		params.mspDateRange = fContext.fDateRange;
		params.importRequestItemId = fContext.fImportRequestItemId;

		MSPImportClient.ParamsMSPImport submit = new MSPImportClient.ParamsMSPImport();
		submit.jsonValue = dojo.toJson(params, true);

		ServiceResponseHandler.IServiceResponseCallback<ImportResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ImportResultDTO>() {
			@Override
			public void invoke(ImportResultDTO result) {
				fContext.fImportJobId = result.taskId;
				fContext.fWizard.contentWidget.processNext();
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				Console.debug(result);

				TeamRepositoryException tre = TeamRepositoryExceptionFactory.INSTANCE.createException(result);

				MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams();
				params.type = MessageBox.Type.Error;
				params.summary = tre.getMessage();
				showMessage(params);

				setCancel(true);
			}
		};

		ServiceResponseHandler<ImportResultDTO> responseHandler = new ServiceResponseHandler<ImportResultDTO>(onSuccess, onFailure);

		MSPImportClient.postMSPImport(responseHandler, submit);

		// Back and Cancel are turned off right after posting, before the server answers.
		setCanFlipToPreviousPage(false);
		setCancel(false);

	}

	private void createUserMaps() {
		HTMLTableElement table = ((HTMLTableElement) this.ftTableBody);
		// The string starts with ";" and each row adds "external:mapped;", e.g. ";Ext A:user1;Ext
		// B:Unassigned;".
		fContext.fMappedUsers = ";";

		for (int count = 0; count < table.rows.length; count++) {
			String mspUserId = ((HTMLElement) table.rows.item(count).childNodes.item(0)).getAttribute("mspUserId");
			// Semicolons inside the external id become spaces so they cannot be taken for the pair
			// separator.
			mspUserId = JSStrings.replace(mspUserId, ";", " ");

			// Child 0 of a row is the external cell and child 1 the mapped cell, matching the
			// order used in createResourceMappingRow.
			String mappedUserId = ((HTMLElement) table.rows.item(count).childNodes.item(1)).getAttribute("mappedUserId");

			// A row whose mapped id is an empty string adds nothing; "Unassigned" is not empty and
			// is sent as it is.
			if (!mappedUserId.equals("")) {
				fContext.fMappedUsers += mspUserId + ":" + mappedUserId + ";";
			}
		}
	}

	/**
	 * Puts the file input held in the context into this page's upload div.
	 */
	private void createFormData() {
		this.ftUploadFileInput = fContext.fUploadFileInput;
		this.ftUploadInputDiv.appendChild(this.ftUploadFileInput);
	}

	/**
	 * Opens a single-select contributor dialog that hides admin and guest users and wires its OK
	 * to onOk. Closing with the close button or Escape puts the row back on "Unassigned"; the
	 * close button also drops the OK connection. The search is prefilled with the row's external
	 * id and run at once.
	 */
	private void lauchUserDialog(Event evt) {

		TeamContributorSelectionDialog.TeamContributorSelectionDialogParameters params = new TeamContributorSelectionDialog.TeamContributorSelectionDialogParameters();
		params.allowMultiple = false;
		params.hideAdminGuest = true;

		final TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(params);

		final ConnectHandle handle = dojo.connect(dialog, "onOK", this, "onOk");

		connect(dialog.closeButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(final MouseEvent evt) {
				revertSelection();
				dojo.disconnect(handle);
			}
		});

		dojo.connect(dialog.dialog.domNode, KeyboardEventType.KEY_PRESS, new IEventHandler<KeyboardEvent>() {
			@Override
			public void handle(KeyboardEvent evt) {
				// 27 is the Escape key
				if (evt.keyCode == 27) {
					revertSelection();
				}
			}
		});

		dialog.searchText.value = fCurrentSelectionElement.getAttribute("userId");
		dialog._doSearch();
		dialog.searchText.focus();
	}

	/**
	 * Runs only while the dropdown still shows "More.."; an option without a value attribute takes
	 * its text as value, so this compares against the option text.
	 */
	private void revertSelection() {
		HTMLSelectElement ele = (HTMLSelectElement) fCurrentSelectionElement.childNodes.item(0);
		if (ele.value == "More..") {
			// Index 0 is the "Unassigned" option.
			ele.selectedIndex = 0;
		}
	}

	/**
	 * Adds an option with the first selected user's name to every row's dropdown, placed before
	 * the current second option, so each row can pick that user.
	 */
	private void updateOptionsForAllSelects(TeamContributorSelectionDialog.SelectedUsers[] selectedUsers) {
		HTMLTableElement table = (HTMLTableElement) this.ftTableBody;

		int totalRows = table.rows.length;

		for (int count = 0; count < totalRows; count++) {
			HTMLTableRowElement rowEle = (HTMLTableRowElement) table.rows.item(count);
			HTMLTableCellElement colEle = (HTMLTableCellElement) rowEle.cells.item(1);

			HTMLSelectElement ele = (HTMLSelectElement) colEle.childNodes.item(0);
			HTMLOptionElement opt = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, new HTMLElement.HTMLElementAttrs().id("ResourceMapping0"));
			ele.add(opt, (HTMLElement) ele.childNodes.item(1));
			opt.appendChild(dojo.doc.createTextNode(selectedUsers[0].name));
		}
	}

	/**
	 * The new option sits at index 1 in every dropdown, so index 1 selects it in the current row,
	 * and the cell's mappedUserId is set to the chosen user's id.
	 */
	public void onOk(TeamContributorSelectionDialog.SelectedUsers[] selectedUsers) {
		updateOptionsForAllSelects(selectedUsers);
		HTMLSelectElement ele = (HTMLSelectElement) fCurrentSelectionElement.childNodes.item(0);
		ele.selectedIndex = 1;
		fCurrentSelectionElement.setAttribute("mappedUserId", selectedUsers[0].userId);
	}

	/**
	 * Shows a progress message that cannot be closed and requests the mapping data for the current
	 * import request. On success the message is hidden, the plan id from the file is kept ("" when
	 * absent), and a warning appears when it differs from the current plan's item id. Each
	 * resource's userUID to userID pair goes into the user map, then the header is built and the
	 * contributors are fetched.
	 */
	public void getXMLDataForResourceMappingStep() {
		MSPImportClient.ParamsMSPImportMappingData params = new MSPImportClient.ParamsMSPImportMappingData();
		params.importRequestItemId = fContext.fImportRequestItemId;

		ServiceResponseHandler.IServiceResponseCallback<XMLDataMappingDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<XMLDataMappingDTO>() {
			@Override
			public void invoke(XMLDataMappingDTO xmlDataMappingDTO) {
				hideMessage();
				fContext.fPlanIdInXML = xmlDataMappingDTO.planIdInXML != null ? xmlDataMappingDTO.planIdInXML : "";
				if (xmlDataMappingDTO.planIdInXML != null && !fContext.fPlanEditor.getPlanRecord().getItemId().equals(xmlDataMappingDTO.planIdInXML)) {
					MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams();
					params.type = MessageBox.Type.Warning;
					params.summary = "The selected import file is exported from a different RTC plan. To continue and recreate the tasks in the context of this plan, click Next. Otherwise, click Cancel.";
					showMessage(params);
				}
				if (xmlDataMappingDTO != null && xmlDataMappingDTO.resources != null) {
					for (int i = 0; i < xmlDataMappingDTO.resources.length; i++) {
						fContext.fUserMap.put(xmlDataMappingDTO.resources[i].userUID, xmlDataMappingDTO.resources[i].userID);
					}
				}
				fContext.fWorkItemsCount = xmlDataMappingDTO.workItemsCount;

				createResourceMappingTableHeader();
				getContributors();
				setCanFlipToPreviousPage(true);
				// Back and Next are enabled here, before getContributors answers and the rows
				// exist.
				setCanFlipToNextPage(true);
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				Console.debug(result);

				TeamRepositoryException tre = TeamRepositoryExceptionFactory.INSTANCE.createException(result);

				MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams();
				params.type = MessageBox.Type.Error;
				params.summary = tre.getMessage();
				showMessage(params);
			}
		};

		MessageBox.ShowMessageParams msgParams = new MessageBox.ShowMessageParams();
		// This message stays until hideMessage in the success handler; the failure handler
		// replaces it with the error.
		msgParams.summary = "Fetching data from the import file..."; //$NON-NLS-1$
		msgParams.closeable(false);
		showMessage(msgParams);

		ServiceResponseHandler<XMLDataMappingDTO> responseHandler = new ServiceResponseHandler<XMLDataMappingDTO>(onSuccess, onFailure);

		MSPImportClient.getXMLDataForImport(responseHandler, params);

	}

}
