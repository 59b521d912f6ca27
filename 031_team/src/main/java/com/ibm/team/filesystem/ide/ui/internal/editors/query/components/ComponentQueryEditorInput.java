/*
 * Describes what a component query editor opens: either a new query or an existing query item held
 * in a ComponentQueryWrapper. Both constructors are private, so instances come only from the two
 * static factories. The name and tooltip come from the wrapped item, and they fall back to the
 * new-query title when there is no wrapper.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.components;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorInput;
import com.ibm.team.filesystem.ui.wrapper.ComponentQueryWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * IEditorInput implementation for the component query editor.
 *
 */
public class ComponentQueryEditorInput extends ScmQueryEditorInput {
	/**
	 * @return a new ComponentQueryEditorInput for a new query item
	 */
	public static ComponentQueryEditorInput newComponentQuery() {
		return new ComponentQueryEditorInput();
	}

	/**
	 * @param componentQueryWrapper
	 * @return a new ComponentQueryEditorInput for editing the specified query item
	 */
	public static ComponentQueryEditorInput newForEdit(ComponentQueryWrapper componentQueryWrapper) {
		return new ComponentQueryEditorInput(componentQueryWrapper);
	}
	
	/**
	 * Used only by newComponentQuery; no wrapper is passed to the base input.
	 */
	private ComponentQueryEditorInput() {
	}

	private ComponentQueryEditorInput(ComponentQueryWrapper componentQueryWrapper) {
		super(componentQueryWrapper);
	}

	public String getName() {
		// The tab name and the tooltip are computed the same way, so both show the saved query's
		// name.
		if (getQueryItemWrapper() != null) return getQueryItemWrapper().getQueryItem().getName();
		return Messages.ComponentQueryEditorInput_NEW_QUERY_TITLE;
	}

	public String getToolTipText() {
		if (getQueryItemWrapper() != null) return getQueryItemWrapper().getQueryItem().getName();
		return Messages.ComponentQueryEditorInput_NEW_QUERY_TITLE;
	}
	
	public ImageDescriptor getImageDescriptor() {
		return ImagePool.QUERY_COMPONENT;
	}
}
