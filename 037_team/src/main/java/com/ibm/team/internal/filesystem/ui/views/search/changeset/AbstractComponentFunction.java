/*
 * Maps each element of a domain set to a ComponentWrapper for the component that element belongs
 * to, fetching all needed components in one batch. Subclasses supply getComponent, which gives the
 * component locator for an element. doFetch collects those locators into a set, fetches the
 * current components, wraps each one once and gives that same wrapper to every element that points
 * at it. The default value reported to the base class is null.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SlowFunction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractComponentFunction<T> extends  SlowFunction<T, ComponentWrapper>{

	public AbstractComponentFunction(ISetWithListeners<T> domain,
			IOperationRunner runner, Display display, boolean isLazy) {
		super(domain, runner, display, isLazy);
	}

	@Override
	protected Map<T, ComponentWrapper> doFetch(Collection<T> toFetch,
			IProgressMonitor reporter) throws OperationFailedException {
		// Collecting into a set removes duplicates, so ten elements in the same component produce
		// one locator in the fetch request.
		Set<ItemLocator<IComponent>> components = NewCollection.hashSet();
		for (T next : toFetch) {
			components.add(getComponent(next));
		}
		try {
			Map<ItemLocator<IComponent>, IComponent> fetched = ItemFetcher.fetchCurrents(components, false, reporter);
			Map<ItemLocator<IComponent>, ComponentWrapper> wrappers = NewCollection.hashMap();
			Map<T, ComponentWrapper> result = NewCollection.hashMap();
			// Only locators that appear in the fetched map get a wrapper.
			for (ItemLocator<IComponent> nextComponent : fetched.keySet()) {
				wrappers.put(nextComponent, new ComponentWrapper(nextComponent.getRepository(), fetched.get(nextComponent)));
			}
			for (T next : toFetch) {
				// getComponent is called a second time here, so it must return an equal locator
				// for the same element or the wrapper lookup misses and the element maps to null.
				ItemLocator<IComponent> cmp = getComponent(next);
				result.put(next, wrappers.get(cmp));
			}
			return result;
		} catch (TeamRepositoryException e) {
			// Repository failures surface as OperationFailedException, carrying a status built
			// from this function and the cause.
			throw new OperationFailedException(StatusUtil.newStatus(this, e));
		}
	}
	
	/**
	 * Locators for elements in the same component must be equal under equals and hashCode, because
	 * doFetch deduplicates them in a set and looks wrappers up by them.
	 */
	protected abstract ItemLocator<IComponent> getComponent(T element);

	@Override
	protected ComponentWrapper getDefaultValue() {
		return null;
	}

	@Override
	protected String getOperationName() {
		return Messages.AbstractComponentFunction_0;
	}

}
