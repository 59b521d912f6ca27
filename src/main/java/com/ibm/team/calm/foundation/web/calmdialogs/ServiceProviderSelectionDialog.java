/*
 * Provides an "Add Link" dialog widget in which the user picks a service provider and then one of
 * its selection or creation pickers, which opens as a RemoteItemPicker. After construction,
 * postCreate fills the provider list and wires the OK, Cancel and list handlers, and open() then
 * shows the widget inside a Dialog. Choosing a provider fetches its picker descriptions
 * asynchronously; the reply rebuilds the picker controls and sets fSelectedPicker, which
 * updateEnablement mirrors into the radios and the OK button. A static map shared by every
 * instance remembers the last provider URL used per link type. Destroying the widget sets
 * fIsDestroyed so late server replies are ignored.
 */
package com.ibm.team.calm.foundation.web.calmdialogs;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient;
import com.ibm.team.calm.foundation.web.client.dtos.PickerDescriptionDTO;
import com.ibm.team.calm.foundation.web.client.dtos.PickerType;
import com.ibm.team.calm.foundation.web.client.dtos.ServiceProviderDTO;
import com.ibm.team.calm.foundation.web.internal.calmdialogs.ConfigurationManagementUtil;
import com.ibm.team.calm.foundation.web.model.CalmServiceProvider;
import com.ibm.team.calm.foundation.web.model.ICalmServiceProvider;

import java.util.List;

public class ServiceProviderSelectionDialog extends _Widget implements _Templated {
	/**
	 * Constructor input for the dialog; give either serviceProviders or serviceProviderDTOs, not
	 * both, and the native setters return this parameters type so calls can be chained.
	 */
	public static class ServiceProviderSelectionDialogParameters extends _Widget._WidgetParameters {
		public String			title;
		public String			iconUrl;
		public String			linkTypeId;
		public String			projectAreaItemId;
		public IList<ICalmServiceProvider>	serviceProviders;
		public ServiceProviderDTO[]				serviceProviderDTOs;
		public RemoteItemPicker.IPickerResultCallback	resultCallback;
		public String           configurationValue;

		public native ServiceProviderSelectionDialogParameters title(String value);
		public native ServiceProviderSelectionDialogParameters iconUrl(String value);
		public native ServiceProviderSelectionDialogParameters serviceProviders(IList<ICalmServiceProvider> value);
		public native ServiceProviderSelectionDialogParameters projectAreaItemId(String value);
		public native ServiceProviderSelectionDialogParameters resultCallback(RemoteItemPicker.IPickerResultCallback value);
		public native ServiceProviderSelectionDialogParameters linkTypeId(String value);
		public native ServiceProviderSelectionDialogParameters configurationValue(String value);
	}

	/**
	 * Template that supplies the markup whose nodes are held in the ft-prefixed fields.
	 */
	@InitializeInPrototype
	public String								templatePath		= dojo.moduleUrl("com.ibm.team.calm.foundation.web", "calmdialogs/templates/ServiceProviderSelectionDialog.html");

	@InitializeInPrototype
	private final Class<Messages>				fMessages			= Messages.class;

	/**
	 * Static, so it is shared by every dialog instance: maps an item link type to the service
	 * document URL of the provider whose pickers last loaded successfully for that type.
	 */
	private static JSMap<String>				fgLastSelectedServiceProviderURLs	= new JSMap<String>();

	private HTMLSelectElement						ftArtifactContainerList;
	private HTMLButtonElement						ftOkButton;
	private HTMLButtonElement						ftCancelButton;
	private HTMLElement							ftMessageBox;

	private HTMLInputElement						ftSelectRadio;
	private HTMLInputElement						ftCreateRadio;
	private HTMLElement							ftSelectParent;
	private HTMLElement							ftCreateParent;

	private final String						fTitle;
	private final String						fIconUrl;
	private final String						fFilterLinkTypeId;
	private final IList<ICalmServiceProvider>	fServiceProviders;
	private final String						fProjectAreaItemId;
	private final RemoteItemPicker.IPickerResultCallback	fResultCallback;
	private final String                        fConfigurationValue;

	/**
	 * Picker lists split by type and sorted by title; both stay null until the first successful
	 * load, which updateEnablement counts as zero options.
	 */
	private List<PickerDescriptionDTO>				fSelectionDialogs;
	private List<PickerDescriptionDTO>				fCreationDialogs;
	private Dialog								fDialog;
	/**
	 * Copy of the caller's dialog parameters, taken before open() adds this dialog's title and
	 * content, and reused for the picker dialog.
	 */
	private Dialog.DialogParameters					fPickerDialogParameters;
	private MessageBox							fMessageBox;
	private PickerDescriptionDTO					fSelectedPicker;
	/**
	 * Event connections for each radio and its combo, kept so the next load can disconnect them
	 * before wiring new ones.
	 */
	private List<ConnectHandle>					fSelectHandles;
	private List<ConnectHandle>					fCreateHandles;
	/**
	 * Set by destroy and checked in the async callbacks, so a reply arriving after the dialog
	 * closed does not touch destroyed widgets.
	 */
	private boolean								fIsDestroyed;

	public ServiceProviderSelectionDialog(final ServiceProviderSelectionDialogParameters params) {
		fTitle = params.title;
		fIconUrl = params.iconUrl;
		fProjectAreaItemId = params.projectAreaItemId;
		fResultCallback = params.resultCallback;
		fFilterLinkTypeId = params.linkTypeId;
		fConfigurationValue = params.configurationValue;

		// The constructor takes either ready providers or DTOs; when serviceProviders is null,
		// each DTO is wrapped through CalmServiceProvider.createProvider.
		assert params.serviceProviderDTOs == null || params.serviceProviders == null;
		fServiceProviders = params.serviceProviders != null ? params.serviceProviders : new ArrayList<ICalmServiceProvider>(dojo.map(params.serviceProviderDTOs,
				new dojo.Mapper<ServiceProviderDTO, ICalmServiceProvider>() {
					@Override
					public ICalmServiceProvider map(final ServiceProviderDTO element, final int index, final ServiceProviderDTO[] array) {
						return CalmServiceProvider.createProvider(element);
					}
				}));
	}

	@Override
	public void postCreate() {
		super.postCreate();

		fMessageBox = new MessageBox();
		// Position only replaces whatever the message-box node held with the MessageBox widget.
		dojo.place(fMessageBox.domNode, ftMessageBox, dojo.Position.only);

		// Must come after the MessageBox exists, since a preselected provider starts a load that
		// shows "Loading...".
		populateArtifactContainerList();

		connectHandlers();

		updateEnablement();

		fIsDestroyed = false;
	}

	@Overload
	public void open() {
		open((Dialog.DialogParameters) JSConstants.VOID);
	}

	public void open(Dialog.DialogParameters args) {
		args = args == null ? new Dialog.DialogParameters() : args;

		// Cloned before the fields below are set, so the later picker dialog does not inherit this
		// dialog's titles, width or content node.
		fPickerDialogParameters = (Dialog.DialogParameters) dojo.clone(args);

		args.iconPath = fIconUrl;
		args.primaryTitle = "Add Link:";
		args.secondaryTitle = fTitle;
		args.contentNode = domNode;
		args.width = "32em";
		args.focusNode(ftArtifactContainerList);

		// Returning true lets the close go ahead; onDialogClosed then destroys this widget.
		args.onClose = new StyledBox.IStyledBoxCallback () {
			@Override
			public boolean invoke() {
				onDialogClosed();
				return true;
			}
		};

		fDialog = new Dialog(args);
	}

	private void populateArtifactContainerList() {
		dojo.empty(ftArtifactContainerList);

		ICalmServiceProvider selectedProvider = null;
		for (ICalmServiceProvider descriptor : fServiceProviders) {
			// With a link type filter, providers of other link types get no option at all.
			if (fFilterLinkTypeId != null && !fFilterLinkTypeId.equals(descriptor.getItemLinkType())) {
				continue;
			}
			// A provider is preselected when it is the only one, or when its URL equals the one
			// remembered for its link type; if several match, the last one in the loop is loaded.
			boolean selected = fServiceProviders.size() == 1 || descriptor.getServiceDocumentUrl() == fgLastSelectedServiceProviderURLs.get(descriptor.getItemLinkType());
			if (selected) {
				selectedProvider = descriptor;
			}
			createOption(ftArtifactContainerList, descriptor.getName(), selected);
		}

		if (selectedProvider != null) {
			loadDialogDescriptions(selectedProvider);
		}
	}

	private void connectHandlers() {
		connect(ftOkButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(final MouseEvent event) {
				onOk(event);
			}
		});
		connect(ftCancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(final MouseEvent event) {
				onCancel(event);
			}
		});
		connect(ftArtifactContainerList, EventType.CHANGE, new IEventHandler<Event>() {
			@Override
			public void handle(final Event event) {
				onArtifactContainerChange((HTMLSelectElement) event.currentTarget);
			}
		});
	}

	private void onPickerComboChange(final Event event, final HTMLSelectElement combo, final List<PickerDescriptionDTO> dialogs) {
		final int index = combo != null ? combo.selectedIndex : 0;
		fSelectedPicker = dialogs.get(index);

		updateEnablement();
	}

	private void onArtifactContainerChange(final HTMLSelectElement combo) {
		fMessageBox.hideMessage();

		final int index = combo.selectedIndex;
		// The selected index is used directly as a position in fServiceProviders; out-of-range
		// indices, such as -1 for no selection, do nothing.
		if (index >= 0 && index < fServiceProviders.size()) {
			ICalmServiceProvider descriptor = fServiceProviders.at(index);
			loadDialogDescriptions(descriptor);
		}
	}

	private void loadDialogDescriptions(final ICalmServiceProvider selectedProvider) {

		CALMFoundationClient.ParmsGetPickerDescription parms = new CALMFoundationClient.ParmsGetPickerDescription();
		parms.projectAreaItemId = fProjectAreaItemId;
		parms.itemLinkType = selectedProvider.getItemLinkType();
		parms.serviceDocumentUrl = selectedProvider.getServiceDocumentUrl();

		JSMap<ServiceResponseHandler.IServiceResponseCallback<?>> context = new JSMap<ServiceResponseHandler.IServiceResponseCallback<?>>();
		// Only a successful load records the provider as last used for its link type, so a failed
		// provider is not preselected next time.
		context.put("onSuccess", new ServiceResponseHandler.IServiceResponseCallback<PickerDescriptionDTO[]>() {
			@Override
			public void invoke(final PickerDescriptionDTO[] result) {
				if (!fIsDestroyed) {
					fMessageBox.hideMessage();

					ServiceProviderSelectionDialog.fgLastSelectedServiceProviderURLs.put(selectedProvider.getItemLinkType(), selectedProvider.getServiceDocumentUrl());

					handlePickerDescriptions(result);
				}
			}
		});
		context.put("onFailure", new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(final TeamRepositoryExceptionData error) {
				if (!fIsDestroyed) {
					handleError(error);
				}
			}
		});

		ServiceResponseHandler<PickerDescriptionDTO[]> sh = new ServiceResponseHandler<PickerDescriptionDTO[]>(context, "onSuccess", "onFailure");
		// The loading message stays until the success callback hides it or the failure callback
		// replaces it with the error.
		fMessageBox.showMessage(new MessageBox.ShowMessageParams("Loading...").type(MessageBox.Type.Info));
		CALMFoundationClient.getAllPickerDescriptions(sh, parms);
	}

	private void handlePickerDescriptions(final PickerDescriptionDTO[] result) {
		// With exactly one provider offering exactly one picker there is nothing to choose, so
		// this dialog is closed and that picker opened at once.
		if (result != null && result.length == 1 && fServiceProviders.size() == 1) {
			fDialog.close(null);
			openPicker(result[0]);
			return;
		}

		fSelectedPicker = null;
		fCreationDialogs = new java.util.ArrayList<PickerDescriptionDTO>();
		fSelectionDialogs = new java.util.ArrayList<PickerDescriptionDTO>();

		if (result != null) {
			// Sorts by title with null titles last; for titles "B", null and "A" the order becomes
			// "A", "B", null.
			final PickerDescriptionDTO[] sortedPickers = JSArrays.sort(result, new JSArrays.IComparator<PickerDescriptionDTO>() {
				@Override
				public int compare(final PickerDescriptionDTO p1, final PickerDescriptionDTO p2) {
					String left = p1 != null ? p1.title : null;
					String right = p2 != null ? p2.title : null;

					if (left == null && right == null) {
						return 0;
					}

					if (left == null) {
						return 1;
					}

					if (right == null) {
						return -1;
					}

					return left.compareTo(right);
				}
			});

			// Pickers whose type is neither CREATION nor SELECTION are dropped and never offered.
			for (PickerDescriptionDTO pickerDescription : sortedPickers) {
				if (pickerDescription.pickerType == PickerType.CREATION) {
					fCreationDialogs.add(pickerDescription);
				}
				else if (pickerDescription.pickerType == PickerType.SELECTION) {
					fSelectionDialogs.add(pickerDescription);
				}
			}

			HTMLSelectElement selectionCombo = createControl(fSelectionDialogs, ftSelectParent);
			// The radios stay the same across loads, so the previous handles are disconnected here
			// before new ones are attached.
			fSelectHandles = connectElements(selectionCombo, ftSelectRadio, fSelectionDialogs, fSelectHandles);

			HTMLSelectElement creationCombo = createControl(fCreationDialogs, ftCreateParent);
			fCreateHandles = connectElements(creationCombo, ftCreateRadio, fCreationDialogs, fCreateHandles);

			// The first selection picker is the default; a creation picker is chosen only when no
			// selection picker exists.
			if (!fSelectionDialogs.isEmpty()) {
				fSelectedPicker = fSelectionDialogs.get(0);
			}
			else if (!fCreationDialogs.isEmpty()) {
				fSelectedPicker = fCreationDialogs.get(0);
			}
		}
		else {
			// With no result both lists stay empty and fSelectedPicker null, so the call below
			// disables both radios and OK.
			fMessageBox.showMessage(new MessageBox.ShowMessageParams("This service does not provide any pickers").type(MessageBox.Type.Info));
		}

		updateEnablement();
	}

	/**
	 * Rebuilds the parent's content and returns a select element only for two or more pickers; one
	 * picker is shown as a plain label and none as "N/A", both returning null.
	 */
	private HTMLSelectElement createControl(final List<PickerDescriptionDTO> pickers, final HTMLElement parent) {
		HTMLSelectElement select = null;
		dojo.empty(parent);

		// Option order follows the sorted list, which keeps selectedIndex in step with the list
		// positions used in onPickerComboChange.
		if (pickers.size() > 1) {
			select = (HTMLSelectElement) dojo.create(HTMLTags.SELECT, null, parent);

			for (PickerDescriptionDTO pickerDescription : pickers) {
				createOption(select, pickerDescription.label, false);
			}
		}
		else if (pickers.size() == 1) {
			dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().innerHTML(Html.escape(pickers.get(0).label)), parent);
		}
		else {
			dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().innerHTML("N/A"), parent);
		}

		return select;
	}

	private HTMLOptionElement createOption(final HTMLSelectElement parent, final String title, final boolean preselect) {
		HTMLOptionElement option = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, new HTMLOptionElement.HTMLOptionElementAttrs().selected(preselect).defaultSelected(preselect).innerHTML(Html.escape(title)),
				parent);
		return option;
	}

	/**
	 * A null select means at most one picker, so only the radio is wired; its click then picks
	 * index 0 through onPickerComboChange.
	 */
	private List<ConnectHandle> connectElements(final HTMLSelectElement select, final HTMLInputElement radio, final List<PickerDescriptionDTO> pickers, final List<ConnectHandle> existing) {
		if (existing != null) {
			for (ConnectHandle handle : existing) {
				disconnect(handle);
			}
		}

		List<ConnectHandle> handles = new java.util.ArrayList<ConnectHandle>();
		if (select != null) {
			handles.add(connect(select, EventType.CHANGE, new IEventHandler<Event>() {
				@Override
				public void handle(final Event event) {
					onPickerComboChange(event, select, pickers);
				}
			}));
		}
		handles.add(connect(radio, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(final MouseEvent event) {
				onPickerComboChange(event, select, pickers);
			}
		}));
		return handles;
	}

	/**
	 * Disables each radio whose list is empty and checks the radio matching fSelectedPicker's
	 * type; setting defaultChecked as well keeps the state on a form reset.
	 */
	private void updateEnablement() {
		int creationOptions = fCreationDialogs == null ? 0 : fCreationDialogs.size();
		int selectionOptions = fSelectionDialogs == null ? 0 : fSelectionDialogs.size();

		ftCreateRadio.disabled = creationOptions == 0;
		ftSelectRadio.disabled = selectionOptions == 0;

		if (fSelectedPicker == null) {
			// The string "true" disables the button and null removes the disabled state again.
			ftOkButton.disabled = "true";
			ftSelectRadio.checked = ftSelectRadio.defaultChecked = false;
			ftCreateRadio.checked = ftCreateRadio.defaultChecked = false;
		}
		else {
			ftOkButton.disabled = null;
			ftSelectRadio.checked = ftSelectRadio.defaultChecked = (fSelectedPicker.pickerType == PickerType.SELECTION);
			ftCreateRadio.checked = ftCreateRadio.defaultChecked = (fSelectedPicker.pickerType == PickerType.CREATION);
		}
	}

	private void handleError(final TeamRepositoryExceptionData error) {
		fMessageBox.showMessage(new MessageBox.ShowMessageParams(error.message).type(MessageBox.Type.Error));
	}

	private void onOk(final MouseEvent event) {
		if (fSelectedPicker != null) {
			// This dialog is closed before the picker opens, so onDialogClosed has already
			// destroyed this widget by the time the RemoteItemPicker is built.
			fDialog.close(event);
			openPicker(fSelectedPicker);
		}
	}

	private void openPicker(final PickerDescriptionDTO picker) {
		RemoteItemPicker.RemoteItemPickerParameters params = new RemoteItemPicker.RemoteItemPickerParameters();

		params.dialogTitle = picker.title;
		params.secondaryTitle = "";
		params.width = picker.widthHint;
		params.height = picker.heightHint;
		params.namespace = picker.namespace;

		// When a configuration value is set it is URI-encoded and appended to the picker URL
		// through ConfigurationManagementUtil.
		if ( fConfigurationValue != null )
		{
			params.pickerURL = ConfigurationManagementUtil.appendConfigurationURIParameter( picker.url, BrowserEnvironment.encodeURIComponent( fConfigurationValue ) );
		}
		else
		{
			params.pickerURL = picker.url;
		}
		
		params.parentElement = domNode;
		// The caller's callback goes straight to the picker, so the result is delivered without
		// passing through this dialog.
		params.onOk = fResultCallback;
		params.pickerDialogParameters = fPickerDialogParameters;

		new RemoteItemPicker(params);
	}

	private void onCancel(final MouseEvent event) {
		fDialog.close(event);
	}

	private void onDialogClosed() {
		// Cleared first so destroy below does not destroy the Dialog that is already closing and
		// calling back into this method.
		fDialog = null;

		destroy(false);
	}

	@Override
	public void destroy(boolean preserveDom) {
		if (fDialog != null) {
			fDialog.destroy(preserveDom);
			fDialog = null;
		}
		if (fMessageBox != null) {
			fMessageBox.destroy(preserveDom);
			fMessageBox = null;
		}

		// Set before the parent's destroy so any picker request still pending sees the flag and
		// does nothing.
		fIsDestroyed = true;

		super.destroy(preserveDom);
	}
}
