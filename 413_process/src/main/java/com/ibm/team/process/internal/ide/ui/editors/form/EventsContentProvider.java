/*
 * Supplies the tree of event categories and their events to a viewer, loading the extension
 * registry data in the background on first expansion. Once the model is initialized its categories
 * are returned directly; before that the request goes to the deferred base class, whose
 * computeChildren hook initializes the model with the progress monitor and returns the categories.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.internal.ide.ui.editors.util.AbstractDeferredContentProvider;
import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;

import org.eclipse.core.runtime.IProgressMonitor;

public class EventsContentProvider extends AbstractDeferredContentProvider {

	private final EventsModel fModel;

	public EventsContentProvider(EventsModel model) {
		fModel = model;
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof EventsModel) {
			EventsModel model = (EventsModel) parentElement;
			if (model.isInitialized()) {
				return model.getCategoryExtensions();
			}
		} else if (parentElement instanceof CategoryExtension) {
			CategoryExtension category = (CategoryExtension) parentElement;
			// Events of a category are read from the model held by this provider, keyed by the
			// category's identifier.
			return fModel.getEventsInCategory(category.getIdentifier());
		}
		return super.getChildren(parentElement);
	}

	public boolean hasChildren(Object parentElement) {
		// Models and categories report children without checking, so they always show an expand
		// arrow; events and anything else are leaves.
		if (parentElement instanceof EventsModel) {
			return true;
		} else if (parentElement instanceof CategoryExtension) {
			return true;
		} else {
			return false;
		}
	}

	protected Object[] computeChildren(Object parentElement, IProgressMonitor monitor) {
		if (parentElement instanceof EventsModel) {
			EventsModel model = (EventsModel) parentElement;
			model.initialize(monitor);
			return model.getCategoryExtensions();
		}
		return EMPTY;
	}

	public Object getParent(Object element) {
		return null;
	}

}
