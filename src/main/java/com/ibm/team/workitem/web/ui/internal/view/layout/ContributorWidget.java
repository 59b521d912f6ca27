package com.ibm.team.workitem.web.ui.internal.view.layout;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;

/**
 * Display a contributor attribute 
 */
@Stub
public class ContributorWidget extends _Widget {

	/**
	 * Declared as Object, so any value can be assigned as the template without a type check on the
	 * Java side.
	 */
	public Object templateString;

	public ContributorWidget() {
	}

	/**
	 * A contributor dijit that handles the combination of unassigned and specific user.
	 */
	public ContributorWidget(Object args) {
		// The args parameter is not passed to super and no field is set from it here.
		super();
	}

	public native void postCreate();

	public native void destroy();

	/**
	 * Get the custom attribute value for this contributor.
	 */
	protected native Object _getAttributeValue();

	/**
	 * Update the attribute value set.
	 */
	protected native void _updateValueSet(Object valueSet);
	/**
	 * Update the ownership combination display based on a change to the selected attribute value. 
	 */
	protected native void _handleAttributeChange(Object displayValue);

	/**
	 * Takes the content object along with the flag; _setAttribute is documented to call
	 * setAttribute on _content.
	 */
	public native void setReadOnly(Object readOnly, Object content);	

	public native void createLabel(Object args);

	public native void createSelect(Object selectData);

	/**
	 * Update the _select value based on the readOnly value.
	 */
	protected native void _setReadOnlySelectValue(Object value);

	public native void updateOptions(Object newOptions, Object newSelection);	

	/**
	 * Show and hide the warning icon.
	 */
	protected native void _setWarningIconVisibility(Object visible);

	/**
	 * Returns Object, not boolean, so callers should test the result for truthiness rather than
	 * compare it with true.
	 */
	public native Object needsWarning(Object ownerValue, Object newSelection);	

	protected native void _handleSelectChange(Object value);

	public native void handleMoreSelected(Object event);			

	/**
	 * Open the more... option selection dialog for the owner attribute.
	 */
	protected native void _openOwnerSelectionDialog();

	protected native void _destroyDialog();

	/**
	 * Set the owner chosen in the selection dialog.
	 */
	protected native void _setSelectedOwner(Object ownerSelection);	

	/**
	 * Invoke setAttribute on _content (the page controller).
	 */
	protected native void _setAttribute(Object attribute, Object value);

	protected native void _handleReadOnlyPropertyChanged(Object value);
}
