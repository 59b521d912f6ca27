/*
 * Restores an element from a memento: the subclass builds the object in create, and createElement
 * hides that object behind an adaptable wrapper.
 */
package com.ibm.team.repository.rcp.ui.internal.utils;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public abstract class AbstractElementFactory<T> implements IElementFactory {

	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IElementFactory#createElement(org.eclipse.ui.IMemento)
	 */
	public final IAdaptable createElement(IMemento memento) {
		try {
			final T result = create(memento);
			// The wrapper exposes the created object only through getAdapter, which passes each
			// lookup to Adapters on that object.
			return new IAdaptable() {
	
				public Object getAdapter(Class adapter) {
					return Adapters.getAdapter(result, adapter);
				}
				
			};
		} catch (CoreException e) {
			// On failure the error is logged and null is returned instead of passing the exception
			// on.
			StatusUtil.log(this, e);
		}
		return null;
	}


	protected abstract T create(IMemento memento) throws CoreException;

}
