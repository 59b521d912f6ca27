/*
 * Rebuilds an EditorHostInput from a memento written by its persistable, loading the INPUT child
 * as a plain Object and the PART child as an IPartFactory. The workbench finds this factory
 * through FACTORY_ID. If loading throws CoreException, the error is logged and null is returned,
 * so that input is not restored.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;
import com.ibm.team.repository.rcp.ui.internal.utils.MementoUtil;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class EditorHostInputFactory implements IElementFactory {

	/**
	 * Must equal the id that EditorHostInput's persistable returns from getFactoryId.
	 */
	public static final String FACTORY_ID = "com.ibm.team.repository.rcp.ui.editorHostInput";

	public IAdaptable createElement(IMemento memento) {
		try {
			Object objectBeingEdited = MementoUtil.loadChild(memento, EditorHostInput.INPUT, Object.class, null);
			IPartFactory factory = MementoUtil.loadChild(memento, EditorHostInput.PART, IPartFactory.class, null);
			return new EditorHostInput(objectBeingEdited, factory);
		} catch (CoreException e) {
			RepositoryUiPlugin.log(e);
			return null;
		}
	}
}
