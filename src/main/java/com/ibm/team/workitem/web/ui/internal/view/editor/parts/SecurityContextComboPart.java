/*
 * Shows an attribute's security context as a drop-down built from the attribute's value set,
 * followed by a "More..." entry that opens SecurityContextSelectionDialog. _resetValues rebuilds
 * every option whenever the value or the value set changes, puts the current value at the top if
 * the set lacks it, and keeps the resulting array in fValueSet for later rebuilds. Choosing an
 * ordinary option, or a context in the dialog, goes through updateContextId. That method sets
 * _isUpdatingValue so the value-changed callback it triggers does not rebuild the combo, then
 * shows the validation result in the status indicator.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.ui.widgets.StatusIndicator;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.AccessContextDTO;
import com.ibm.team.workitem.web.client.dtos.PresentationDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.IAttributeListener;
import com.ibm.team.workitem.web.ui.internal.view.editor.SecurityContextSelectionDialog;

public class SecurityContextComboPart extends AbstractAttributePart implements _Templated {
	public static class ValueSetPickerParams extends _Widget._WidgetParameters {
		public WorkItemProxy workingCopy;
		public String attributeId;
		public PresentationDTO presentation;
	}

	public static class Modifiers {
		public String readonly;
	}

	/**
	 * Option element that carries its UIItemDTO in valueObject, so a selection maps back to the
	 * item object itself rather than to a string value.
	 */
	private static class ExtendedHTMLOptionsElement extends HTMLOptionElement {
		public Object valueObject;
	}

	@InitializeInPrototype
	final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web",
			"ui/internal/view/editor/templates/SecurityContextComboPart.html"); //$NON-NLS-1$

	/**
	 * Sentinel for the trailing "More..." option, recognised by identity in _onSelectionChange; it
	 * is appended after the value set and never stored in fValueSet.
	 */
	private final UIItemDTO MORE_ITEM = new UIItemDTO();
	private HTMLElement _statusIcon;
	private HTMLSelectElement _combo;
	private StatusIndicator _statusIndicator;
	private UIItemDTO[] fValueSet;
	/**
	 * True only while updateContextId is writing the value and label.
	 */
	private boolean _isUpdatingValue;

	public SecurityContextComboPart(AbstractAttributePartParams p) {
		super(p);
	}

	public void postCreate() {
		super.postCreate();

		// Fills the combo before the status indicator exists; _resetValues does not touch the
		// indicator, so this order is fine.
		_resetValues((String) getValue(), getValueRepresentation(), getValueSet());

		_statusIndicator = new StatusIndicator();
		dojo.place(_statusIndicator.domNode, _statusIcon);
	}

	protected void handleValueSetChanged(UIItemDTO[] valueSet) {
		_resetValues((String) getValue(), getValueRepresentation(), getValueSet());
	}

	protected void handleAttributeDependencyChanged(IAttributeListener.AttributeChangeEvent attributeDependencyChangeEvent) {
		triggerValueSetReload();
	}

	protected void handleAttributeValueChanged(final IAttributeListener.AttributeChangeEvent attributeValueChangeEvent) {
		if (!_isUpdatingValue) {
			// Rebuilds from fValueSet, the last list shown, which already holds any value inserted
			// at the front.
			_resetValues((String) getValue(), getValueRepresentation(), fValueSet);
		}
	}

	protected void _onSelectionChange() {
		UIItemDTO val = getSelectedValue();
		// Identity check against the sentinel; a rebuilt item with the same empty fields would not
		// match.
		if (val == MORE_ITEM) {
			openDialog((String) getValue());
			// Rebuilds so the combo shows the current value again instead of leaving "More..."
			// selected; a context picked in the dialog is applied separately in _onDialogClosed.
			_resetValues((String) getValue(), getValueRepresentation(), fValueSet);
		} else {
			updateContextId(val.id, val.label);
		}
	}

	private void updateContextId(String contextId, String label) {
		// The flag is cleared in finally, so a failing setter cannot leave value-change events
		// ignored for good.
		_isUpdatingValue = true;
		try {
			setValue(contextId);
			setValueRepresentation(label);
		} finally {
			_isUpdatingValue = false;
		}

		IStatus status = validate();
		_statusIndicator.setStatus(status);
	}

	private void openDialog(String contextId) {
		SecurityContextSelectionDialog.SecurityContextSelectionDialogParams params = new SecurityContextSelectionDialog.SecurityContextSelectionDialogParams();
		params.currentAccessContext = contextId;
		params.projectAreaItemId = getWorkItem().getProjectAreaItemId();
		// A new work item has no item id yet, so none is passed.
		params.workItemItemId = getWorkItem().isNew() ? null : getWorkItem().getWorkItemItemId();
		// The callback is looked up by method name, so renaming _onDialogClosed would silently
		// break it.
		params.onCloseCallback = (SecurityContextSelectionDialog.IOnCloseCallback) Functions.getFunction(this, "_onDialogClosed"); //$NON-NLS-1$

		new SecurityContextSelectionDialog(params);
	}

	protected void _onDialogClosed(AccessContextDTO selected) {
		// A null selection leaves the combo as _onSelectionChange reset it.
		if (selected != null) {
			updateContextId(selected.contextId, selected.name);
			// Rebuilds because the chosen context may be missing from the value set, in which case
			// it is inserted at the front and selected.
			_resetValues(selected.contextId, selected.name, fValueSet);
		}
	}

	public void setReadOnly(boolean isReadOnly) {
		_combo.disabled = isReadOnly;
	}

	private UIItemDTO getSelectedValue() {
		// selectedIndex is -1 when nothing is selected, which yields null here.
		if (_combo.selectedIndex >= 0 && _combo.selectedIndex < _combo.options.length) {
			return (UIItemDTO) ((ExtendedHTMLOptionsElement) _combo.options.item(_combo.selectedIndex)).valueObject;
		}
		return null;
	}

	private void _resetValues(final String value, String label, UIItemDTO[] valueSet) {
		// Removes from the last index down so earlier indices stay valid while options are
		// dropped.
		for (int i = _combo.length - 1; i >= 0; i--) {
			_combo.remove(i);
		}

		if (valueSet == null) {
			valueSet = new UIItemDTO[0];
		}

		int index = findInValueSet(value, valueSet);
		if (index == -1) {
			UIItemDTO newItem = new UIItemDTO();
			newItem.id = value;
			newItem.label = label;

			// Inserts into the given array in place. Example: set [A, B] with current value C
			// gives [C, A, B], index 0, and options C (selected), A, B, More....
			JSArrays.splice(valueSet, 0, 0, new UIItemDTO[] { newItem });
			index = 0;
		}

		for (int i = 0; i < valueSet.length; i++) {
			UIItemDTO curr = valueSet[i];
			_appendOption(curr, curr.label, i == index);
		}
		_appendOption(MORE_ITEM, "More...", false); //$NON-NLS-1$

		fValueSet = valueSet;
	}

	private int findInValueSet(String id, UIItemDTO[] valueSet) {
		for (int i = 0; i < valueSet.length; i++) {
			if (valueSet[i].id == id) {
				return i;
			}
		}
		return -1;
	}

	private void _appendOption(Object value, String text, boolean selected) {
		ExtendedHTMLOptionsElement option = (ExtendedHTMLOptionsElement) BrowserEnvironment.window.document.createElement(HTMLTags.OPTION);
		option.valueObject = value;
		option.selected = selected;
		option.appendChild(BrowserEnvironment.window.document.createTextNode(text));
		_combo.appendChild(option);
	}

	public void destroy(boolean preserveDom) {
		// Nulling the field stops a second destroy call from destroying the indicator twice.
		if (_statusIndicator != null) {
			_statusIndicator.destroy(preserveDom);
			_statusIndicator = null;
		}
		super.destroy(preserveDom);
	}
}
