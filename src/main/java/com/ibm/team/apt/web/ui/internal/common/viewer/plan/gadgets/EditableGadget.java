/*
 * Base class for attribute gadgets that can be edited. It adds its own CSS class, makes subclasses
 * register their event handlers after creation, writes values back through the attribute, and
 * holds EDIT_START and EDIT_FINISH listeners. A gadget counts as read-only if setReadOnly turned
 * that on, or if initializeGadget found the attribute read-only or of an unsupported type or
 * attribute.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IEditable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.ListenerCollection;

public abstract class EditableGadget<T> extends AttributeGadget<T> implements IEditable {

	public static enum EditableGadgetListenerType {
		EDIT_START,
		EDIT_FINISH
	}
	private boolean readOnly =  false;
	
	protected boolean fAttributeReadOnly = false;
	
	private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-EditableGadget";
	
	protected static final String HOVER_CLASS = "hover";
	
	/**
	 * Listeners are keyed by the enum constant's name, so code that fires events must pass
	 * type.name(), as DurationGadget does.
	 */
	protected final ListenerCollection<java.lang.Void, EditableGadget<T>> fListeners = new ListenerCollection<java.lang.Void, EditableGadget<T>>();
	
	public ListenerCollection.IListenerHandle addListener(EditableGadgetListenerType type, ListenerCollection.IListener<java.lang.Void, EditableGadget<T>> listener) {
		return fListeners.addListener(type.name(), listener);
	}
	
	public void removeListener(ListenerCollection.IListenerHandle handle){
		fListeners.removeListener(handle);
	}
	

	public EditableGadget(AttributeGadgetParameters args) {
		super(args);
		
	}

	
	public void postCreate() {
		super.postCreate();
		// Event handlers are wired only after the superclass's postCreate has finished.
		initializeEventHandlers();
	}
	
	
	protected void addGadgetClass(HTMLElement domNode) {
		super.addGadgetClass(domNode);
		dojo.addClass(domNode, CLASS_NAME);
	}

	
	public abstract void initializeEventHandlers();

	protected void _setModelValue(T value) {
		fAttribute.setValue(fElement, value);
	}

	protected boolean isAttributeReadOnly() {
		return fAttribute.getDescription().isReadOnly();
	}
	
	protected void initializeGadget()
	{
		// This flag is set before the superclass's initialization runs.
		fAttributeReadOnly = isAttributeReadOnly() || isUnsupportedType() || isUnsupportedAttribute();
		super.initializeGadget();
	}
	
	/**
	 * Either flag alone is enough to make the gadget read-only.
	 */
	public boolean isReadOnly() {
		if(readOnly || fAttributeReadOnly )
			return true;
		else 
			return false;
	}


	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
}
