/*
 * Restores an OK/Cancel part factory from a memento by loading the body factory stored under the
 * BODY child and wrapping it in an OkayCancelPartFactory. When no body factory is found the result
 * is null; a CoreException during loading is logged and also yields null, so callers must handle a
 * missing element.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;
import com.ibm.team.repository.rcp.ui.internal.utils.MementoUtil;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;
import com.ibm.team.repository.rcp.ui.parts.impl.OkayCancelPartFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class OkayCancelPartElementFactory implements IElementFactory {
	
	public static final String ID = "com.ibm.team.repository.rcp.ui.okayCancelPartFactory"; //$NON-NLS-1$
    
	public static final String BODY = "body"; //$NON-NLS-1$
	
	public IAdaptable createElement(IMemento memento) {
		try {
			IPartFactory factory = MementoUtil.loadChild(memento, BODY, IPartFactory.class, null);
			if (factory == null) {
				return null;
			}
			return new OkayCancelPartFactory(factory);
		} catch (CoreException e) {
			RepositoryUiPlugin.log(e);
			return null;
		}
	}

}
