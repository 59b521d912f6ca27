package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.jdojo.lang.IJSFunction;

/**
 * An element representing a folder.
 * 
 */
public class FolderElement extends GenericElement {

	public interface IFolderLabelGetter extends IJSFunction {
		/**
		 * Get the label for the folder
		 *
		 * @return the label
		 */
		public String getLabel();
	}

	/**
	 * Built-in folders are told apart from user-defined folders only by this flag.
	 */
	private final boolean fBuiltIn;

	private IFolderLabelGetter fFolderLabelGetter;

	/**
	 * Create a new folder element
	 * @param id the id of the folder
	 * @param label the label of the folder
	 * @param value the folder value
	 * @param builtIn <code>true</code> if this folder is built-in
	 */
	public FolderElement(String id, String label, Object value, boolean builtIn) {
		super(id, label, value);
		fBuiltIn = builtIn;
	}

	/**
	 * Set the callback for getting the label
	 * @param labelGetter
	 */
	public void setFolderLabelGetter(IFolderLabelGetter labelGetter) {
		fFolderLabelGetter = labelGetter;
	}

	/**
	 * Returns <code>true</code> if this element represents a folder that is built-in, or
	 * <code>false</code> if it is a user-defined element.
	 * 
	 * @return whether this element represents a built-in element 
	 */
	public boolean isBuiltIn() {
		return fBuiltIn;
	}

	@Override
	public String getLabel() {
		// If a label getter is set, it overrides the label given at construction and is asked
		// again on every call.
		return fFolderLabelGetter != null ? fFolderLabelGetter.getLabel() : super.getLabel();
	}

}
