/*
 * Builds a templated drop-down of contributors. postCreate fills the select with the default
 * contributor first, then cached contributors not already listed, then a trailing "More..."
 * option. Picking "More..." puts the previous choice back and creates a contributor selection
 * dialog; a user confirmed in it is added before "More..." if new and becomes the selection.
 * fContributors maps item ids to contributors and backs both the listed options and
 * getSelectedContributor, while fSelectedContributorId tracks the last real choice. destroy
 * releases the select and dialog connections.
 */
package com.ibm.team.workitem.web.ui.internal.view.common;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.process.web.ui.internal.TeamContributorSelectionDialog;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;

public class ContributorDropdownWidget extends _Widget implements _Templated {
	
	/**
	 * itemId is both the option value and the key in fContributors; archived is never set when a
	 * contributor comes from the dialog.
	 */
	public static class Contributor {
		public String name;
		public String itemId;
		public String userId;
		public String emailAddress;
		public boolean archived;
	}
	
	public static class ContributorDropdownWidgetParameters extends _WidgetParameters {
		public Contributor defaultContributor;
		public JSArray<Contributor> cachedContributors;
	}
	
	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/common/templates/ContributorDropdownWidget.html"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Never assigned in this class's code, yet postCreate and the change handler require it to be
	 * set before they run.
	 */
	private HTMLSelectElement _select;
	
	/**
	 * Option value that marks "More..."; the change handler compares against it, so no contributor
	 * itemId may equal it.
	 */
	private static final String SELECT_CONTRIBUTOR_OPTION = "-1"; //$NON-NLS-1$
	
	private Contributor fDefaultContributor;
	private JSArray<Contributor> fCachedContributors;
	/**
	 * Keyed by itemId; a second contributor with the same id is skipped, so the first one added
	 * wins.
	 */
	private JSMap<Contributor> fContributors = new JSMap<Contributor>();
	private String fSelectedContributorId;
	
	private ConnectHandle fOnChangeListener;
	private ConnectHandle fOnDialogOkHanlde;
	private ConnectHandle fOnDialogCloseHandle;
	private HTMLOptionElement fSelectMoreOption;
	
	/**
	 * Only stores the parameters; options are built in postCreate, once the select element exists.
	 */
	public ContributorDropdownWidget(ContributorDropdownWidgetParameters params, HTMLElement node) {
		fDefaultContributor = params.defaultContributor;
		fCachedContributors = params.cachedContributors;
	}
	
	@Overload
	public ContributorDropdownWidget(ContributorDropdownWidgetParameters params) {
		this(params, (HTMLElement) JSConstants.VOID);
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		
		if (fDefaultContributor != null) {
			// Passing true sets defaultSelected, so the default contributor starts out selected.
			_select.appendChild(_createComboBoxOptionForContributor(fDefaultContributor, true));
			fContributors.put(fDefaultContributor.itemId, fDefaultContributor);
		}
		if (fCachedContributors != null) {
			for (Contributor contributor : (Contributor[]) fCachedContributors.toArray()) {
				if (!fContributors.contains(contributor.itemId)) {
					_select.appendChild(_createComboBoxOptionForContributor(contributor, false));
					fContributors.put(contributor.itemId, contributor);
				}
			}
		}
		// Read before "More..." is appended, so this never captures the "-1" marker.
		fSelectedContributorId = _select.value;
		fSelectMoreOption = _createComboBoxOption(SELECT_CONTRIBUTOR_OPTION, "More...", false); //$NON-NLS-1$
		_select.appendChild(fSelectMoreOption);
		
		fOnChangeListener = connect(_select, EventType.CHANGE, new IEventHandler<Event>() {
			
			@Override
			public void handle(Event event) {
				// Example: with "A" selected, the user picks "More..."; the select reverts to A
				// and the dialog is created, so cancelling leaves A selected.
				if (_select.value.equals(SELECT_CONTRIBUTOR_OPTION)) {
					_select.value = fSelectedContributorId; // Change select value back to originally selected item
					_selectContributor();
				} else {
					fSelectedContributorId = _select.value;
				}
			}
		});
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		super.destroy(preserveDom);
		// Nulled after disconnecting so that a later destroy call does not disconnect it a second
		// time.
		if (fOnChangeListener != null) {
			disconnect(fOnChangeListener);
			fOnChangeListener = null;
		}
		_disconnectDialogHandles();
	}
	
	public Contributor getSelectedContributor() {
		return fContributors.get(fSelectedContributorId);
	}
	
	public JSArray<Contributor> getContributors() {
		return new JSArray<Contributor>(fContributors.values());
	}
	
	private void _selectContributor() {
		TeamContributorSelectionDialog.TeamContributorSelectionDialogParameters params = new TeamContributorSelectionDialog.TeamContributorSelectionDialogParameters();
		params.allowMultiple = false;
		params.hideAdminGuest = true;
		final TeamContributorSelectionDialog fUserDialog = new TeamContributorSelectionDialog(params);
		// dojo.connect binds by method name, so renaming _onOK or _onClose silently breaks this
		// wiring.
		fOnDialogOkHanlde = dojo.connect(fUserDialog, "onOK", this, "_onOK"); //$NON-NLS-1$ //$NON-NLS-2$
		fOnDialogCloseHandle = dojo.connect(fUserDialog, "onClose", this, "_onClose"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private void _onOK(TeamContributorSelectionDialog.SelectedUsers[] users) {
		// Disconnects first, so the handlers fire at most once per dialog.
		_disconnectDialogHandles();
		if (users != null) {
			for (TeamContributorSelectionDialog.SelectedUsers user : users) {
				Contributor contributor = new Contributor();
				contributor.name = user.name;
				contributor.itemId = user.itemId;
				contributor.userId = user.userId;
				contributor.emailAddress = user.emailAddress;
				if (!fContributors.contains(contributor.itemId)) {
					// Inserted before "More..." so that option stays last.
					_select.insertBefore(_createComboBoxOptionForContributor(contributor, false), fSelectMoreOption);
					fContributors.put(contributor.itemId, contributor);
				}
				// Runs for every returned user, so if several come back the last one ends up
				// selected.
				_select.value = contributor.itemId;
				fSelectedContributorId = contributor.itemId;
			}
		}
	}
	
	private void _onClose() {
		_disconnectDialogHandles();
	}
	
	/**
	 * Called from OK, close and destroy; the null checks let it run repeatedly without
	 * disconnecting anything twice.
	 */
	private void _disconnectDialogHandles() {
		if (fOnDialogOkHanlde != null) {
			disconnect(fOnDialogOkHanlde);
			fOnDialogOkHanlde = null;
		}
		if (fOnDialogCloseHandle != null) {
			disconnect(fOnDialogCloseHandle);
			fOnDialogCloseHandle = null;
		}
	}
	
	private HTMLOptionElement _createComboBoxOptionForContributor(Contributor contributor, boolean isDefault) {
		return _createComboBoxOption(contributor.itemId, contributor.name, isDefault);
	}
	
	private HTMLOptionElement _createComboBoxOption(String value, String text, boolean isDefault) {
		final HTMLOptionElement option = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, null);
		option.appendChild(dojo.doc.createTextNode(text));
		option.value = value;
		option.defaultSelected = isDefault;
		return option;
	}
}
