package com.ibm.team.apt.internal.ide.ui.widgets;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides elements for the {@link ComboBoxPart}.
 */
public abstract class ComboBoxContentProvider<C, E> {

	/**
	 * Decides whether ComboBoxPart calls getElements or getDeferredElements.
	 */
	private boolean fIsDeferred;

	/**
	 * Providers are non-deferred unless stated otherwise.
	 */
	public ComboBoxContentProvider() {
		this(false /*isDeferred*/);
	}

	public ComboBoxContentProvider(boolean isDeferred) {
		fIsDeferred = isDeferred;
	}

	/**
	 * @return <code>true</code> if this content provider resolve its elements
	 *         in a deferred way, <code>false</code> otherwise.
	 */
	protected boolean isDeferred() {
		return fIsDeferred;
	}

	/**
	 * Returns the elements for the given container. Subclasses must override this 
	 * methods if they are non-deterred (see {@link #isDeferred()}.
	 * 
	 * @param container
	 * 			  the container
	 * 
	 * @return the elements for the given container or an empty list if no elements
	 * 		   are available for this container or this provider is deferred.
	 */
	public List<? extends E> getElements(C container) {
		// Default for deferred providers; a non-deferred provider that does not override this
		// shows an empty combo.
		return Collections.emptyList();
	}
	
	/**
	 * Returns the elements for the given container. Subclasses must override this 
	 * methods if they are deferred (see {@link #isDeferred()}.
	 * 
	 * @param container
	 * 			  the container
	 * @param progress
	 * 			  the progress monitor.
	 * 			  
	 * @return the elements for the given container or an empty list if no elements
	 * 		   are available for this container or this provider is non-deferred.
	 */
	public List<? extends E> getDeferredElements(C container, IProgressMonitor progress) throws TeamRepositoryException {
		// ComboBoxPart calls this from a TeamFuture's resolve; a thrown TeamRepositoryException
		// ends up in that future instead of the caller of setInput.
		return Collections.emptyList();
	}
}
