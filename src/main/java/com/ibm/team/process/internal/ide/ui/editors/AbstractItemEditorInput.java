/*
 * Base editor input that identifies an editor by its item handle, with an optional id of the page
 * to open first. Two inputs are equal when this input's subclass accepts the other's class and the
 * handles match under ItemHandleComparer, which also supplies the hash code. By default the input
 * exists, is not persistable, is not a future and is not dirty, and createFuture returns null;
 * subclasses override these as needed.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public abstract class AbstractItemEditorInput extends PlatformObject implements IEditorInput {
	
	private IItemHandle fItemHandle;
	private String fActivePageId;

	protected AbstractItemEditorInput(IItemHandle itemHandle) {
		fItemHandle= itemHandle;
	}
	
	protected AbstractItemEditorInput(IItemHandle itemHandle, String activePageId) {
		fItemHandle= itemHandle;
		fActivePageId= activePageId;
	}
	
	public IItemHandle getItemHandle() {
		return fItemHandle;
	}

	public boolean equals(Object object) {
		if (object == this)
			return true;
		// isEquivalentInputClass is called on this instance with the other object's class, so the
		// rule comes from this input's subclass.
		if (object instanceof AbstractItemEditorInput && isEquivalentInputClass(object.getClass())) {
			AbstractItemEditorInput input= (AbstractItemEditorInput) object;
            return new ItemHandleComparer().equals(fItemHandle, input.fItemHandle);
		}
		return false;
	}
	
	protected abstract boolean isEquivalentInputClass(Class clazz);

	public int hashCode() {
	    return new ItemHandleComparer().hashCode(fItemHandle);
	}

	public boolean exists() {
		return true;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getActivePageId() {
		return fActivePageId;
	}

	protected void clear() {
		// nothing to do
	}

	public boolean isFuture() {
		return false;
	}

	/**
	 * AbstractItemEditor.setInput replaces a first, non-future input with whatever this returns.
	 */
	public AbstractItemEditorInputFuture createFuture() {
		return null;
	}
	
	public boolean isDirty() {
		return false;
	}
	
}
