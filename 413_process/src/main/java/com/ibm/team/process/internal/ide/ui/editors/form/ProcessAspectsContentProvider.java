/*
 * Supplies the aspect tree to a viewer. Lazy aspects that are not yet initialized are routed
 * through the deferred superclass. For them, hasChildren answers true without computing anything,
 * so the node can be expanded. computeChildren runs the lazy aspect's own computeChildren with the
 * progress monitor, then refreshes that node's presentation. Elements that are not aspects get
 * EMPTY, a null parent and no children.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.internal.ide.ui.editors.util.AbstractDeferredContentProvider;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProcessAspectsContentProvider extends AbstractDeferredContentProvider {

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof AbstractProcessAspect) {
			if (parentElement instanceof ILazyProcessAspect && !((ILazyProcessAspect)parentElement).isInitialized()) {
				// Uninitialized lazy aspects go to the superclass instead of returning their own
				// child array.
				return super.getChildren(parentElement);
			}
			return ((AbstractProcessAspect)parentElement).getChildren();
		}
		return EMPTY;
	}
	
	@Override
	public Object getParent(Object element) {
		if (element instanceof AbstractProcessAspect) {
			return ((AbstractProcessAspect)element).getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object parentElement) {
		if (parentElement instanceof AbstractProcessAspect) {
			if (parentElement instanceof ILazyProcessAspect && !((ILazyProcessAspect)parentElement).isInitialized()) {
				// Reports children before they are known, so the node can be expanded and the
				// computation triggered.
				return true;
			}
			AbstractProcessAspect[] children= ((AbstractProcessAspect)parentElement).getChildren();
			if (children != null && children.length > 0)
				return true;
		}
		return false;
	}

	@Override
	protected Object[] computeChildren(Object parentElement, IProgressMonitor monitor) {
		if (parentElement instanceof AbstractProcessAspect) {
			if (parentElement instanceof ILazyProcessAspect) {
				ILazyProcessAspect lazyProcessAspect= (ILazyProcessAspect)parentElement;
				if (!lazyProcessAspect.isInitialized()) {
					AbstractProcessAspect[] children= lazyProcessAspect.computeChildren(monitor);
					// The parent's label is refreshed after its children are computed.
					updatePresentation(parentElement);
					return children;
				}
			}
			return ((AbstractProcessAspect)parentElement).getChildren();
		}
		return EMPTY;
	}
}
