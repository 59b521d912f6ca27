/*
 * Wraps an object being edited together with the part factory that builds its editor, so both
 * travel through the workbench as one editor input. Persistence works in two steps: getPersistable
 * offers the inner persistable only when both the object and the factory adapt to
 * IPersistableElement, and its saveState writes them as memento children under INPUT and PART.
 * EditorHostInputFactory, found through FACTORY_ID, reads those same keys back. Equality and
 * hashing use both fields, so two inputs match only when the object and the factory both match.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.internal.selection.IWrapperInput;
import com.ibm.team.repository.rcp.ui.internal.utils.MementoUtil;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.Util;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * Generic editor input for use with editor hosts.
 */
public class EditorHostInput extends PlatformObject implements IEditorInput, IWrapperInput {

	/**
	 * Memento child keys shared with EditorHostInputFactory; renaming either key breaks the
	 * restoring of saved inputs.
	 */
	public static final String PART = "part";
	public static final String INPUT = "input";

	private Object editingObject;
	private IPartFactory editorImplementation;
	/**
	 * Reads the fields when saveState runs, not when the object is built, so it always saves the
	 * current object and factory.
	 */
	private IPersistableElement persistable = new IPersistableElement() {
		public String getFactoryId() {
			return EditorHostInputFactory.FACTORY_ID;
		}

		public void saveState(IMemento memento) {
			MementoUtil.saveChild(memento, INPUT, editingObject);
			MementoUtil.saveChild(memento, PART, editorImplementation);
		}
	};

	public EditorHostInput(Object editingObject, IPartFactory editorImplementation) {
		this.editingObject = editingObject;
		this.editorImplementation = editorImplementation;
	}

	@Override
	public boolean exists() {
		// Returning false tells the workbench that the input cannot be reopened outside the
		// persistence path below.
		return false;
	}

	public Object getInput() {
		return editingObject;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	public IPartFactory getEditorImplementation() {
		return editorImplementation;
	}

	@Override
	public String getName() {
		// A null object is allowed as input, so the name falls back to a fixed text instead of
		// calling toString on null.
		if(editingObject == null) {
			return "null input";
		} else {
			return editingObject.toString();
		}
	}

  	/**
	 * Determine convertability of the object and factory prior to embedding them in
	 * the input otherwise the element factories will produce errors.
	 */
	@Override
	public IPersistableElement getPersistable() {
		// The adapters are only checked for presence; the saved content still comes from the inner
		// persistable. If either adapter is missing, for example a persistable object with a
		// non-persistable factory, null is returned and nothing is saved.
		IPersistableElement inputElement = (IPersistableElement) Adapters.getAdapter(editingObject, IPersistableElement.class);
		IPersistableElement factoryElement = (IPersistableElement) Adapters.getAdapter(editorImplementation, IPersistableElement.class);
		if(inputElement != null && factoryElement != null) {
			return persistable;
		} else {
			return null;
		}
	}

	@Override
	public String getToolTipText() {
		return "";
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof EditorHostInput) {
			EditorHostInput other = (EditorHostInput) obj;
			// Util.equals treats two nulls as equal, so two inputs with null objects and equal
			// factories compare as equal.
			if(Util.equals(other.editingObject, this.editingObject) &&
					Util.equals(this.editorImplementation, other.editorImplementation)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// A null object adds 0, which keeps hashCode consistent with equals for null inputs.
		int objCode = editingObject == null ? 0 : editingObject.hashCode();
		return objCode + editorImplementation.hashCode();
	}

	@Override
	public Object getWrappedObject() {
		return editingObject;
	}
}
