/*
 * Wraps an SWT Combo whose items come from a content provider and whose texts come from a label
 * provider. The label and content providers must both be set before setInput, which asserts this.
 * An optional comparator sorts the elements. The element list is kept parallel to the combo items,
 * so a combo index maps directly to an element. A deferred provider resolves through a TeamFuture
 * while the combo is disabled and shows a placeholder. When that finishes, the items are filled,
 * the earlier selection is restored, and listeners are told with the input that was resolved.
 */
package com.ibm.team.apt.internal.ide.ui.widgets;

import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureAdapter;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureEvent;
import com.ibm.team.apt.internal.ide.ui.util.UITeamFutureAdapter;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Component that shows a combo box that resolved its elements in a deferred way.
 */
public class ComboBoxPart<C, E> {

	private static final String PENDING = Messages.ComboBoxPart_PENDING;

	private Combo fComboBox;
	private ComboBoxLabelProvider<E> fLabelProvider;
	private ComboBoxContentProvider<C, E> fContentProvider;
	
	private Comparator<E> fComparator;
	/**
	 * Item i of the combo shows element i, and the list is null until the first set of elements
	 * arrives.
	 */
	private List<E> fElements;
	
	private ListenerList fListeners;

	public ComboBoxPart(Composite parent, int flags) {
		fComboBox = new Combo(parent, flags);
		fListeners = new ListenerList(ListenerList.IDENTITY);
	}
	
	public Combo getControl() {
		return fComboBox;
	}

	public void setLabelProvider(ComboBoxLabelProvider<E> labelProvider) {
		fLabelProvider = labelProvider;
	}
	
	public void setContentProvider(ComboBoxContentProvider<C, E> contentProvider) {
		fContentProvider = contentProvider;
	}
	
	public void setComparator(Comparator<E> comparator) {
		fComparator = comparator;
	}
	
	public void addListener(IComboBoxPartListener<C> listener) {
		fListeners.add(listener);
	}
	
	public void removeListener(IComboBoxPartListener<C> listener) {
		fListeners.remove(listener);
	}
	
	public int getItemCount() {
		return fComboBox.getItemCount();
	}

	public void select(int index) {
		fComboBox.select(index);
	}
	
	/**
	 * @return the selected element or <code>null</code> if no element was selected.
	 */
	public E getSelection() {
		if (fComboBox.getSelectionIndex() == -1) {
			return null;
		}
		// Relies on the combo items and the element list having the same order.
		return fElements.get(fComboBox.getSelectionIndex());
	}
	
	/**
	 * @return an unmodifiable collection containing all elements or <code>null</code>
	 * 		   if {@link #setInput} was not called yet.
	 */
	public Collection<E> getElements() {
		if (fElements == null) {
			return null;
		}
		return Collections.unmodifiableCollection(fElements);
	}
	
	public void setSelection(E element) {
		// Matched with equals. An element not in the list leaves the current selection unchanged.
		int index = fElements.indexOf(element);
		if (index != -1) {
			fComboBox.select(index);
		}
	}
	
	/**
	 * Sets the input for this part.
	 * 
	 * @param input
	 * 			  the input
	 */
	public void setInput(final C input) {
		
		Assert.isNotNull(fLabelProvider);
		Assert.isNotNull(fContentProvider); 
		
		// Preserve selection
		final E selection = fElements == null || fComboBox.getSelectionIndex() == -1
							|| fComboBox.getSelectionIndex() >= fElements.size() ?
							null : fElements.get(fComboBox.getSelectionIndex());
		
		// Reset
		fComboBox.removeAll();
		
		// Deferred input returns early once the future is set up. Items are filled later in
		// resolvingDone rather than here.
		if (fContentProvider.isDeferred()) {
			TeamFuture<List<? extends E>> future = new TeamFuture<List<? extends E>>() {

				@Override
				public List<? extends E> resolve(IProgressMonitor progress) throws TeamRepositoryException {
					return fContentProvider.getDeferredElements(input, progress);
				}
			};
			// The combo stays disabled with the placeholder selected until the deferred elements
			// arrive.
			fComboBox.setEnabled(false);
			fComboBox.add(PENDING, 0);
			fComboBox.select(0);
			future.addListener(UITeamFutureAdapter.create(fComboBox.getDisplay(), new TeamFutureAdapter<List<? extends E>>() {

				@Override
				public void resolvingDone(TeamFutureEvent<List<? extends E>> event) {
					// Resolution can finish after the combo is disposed, and then the result is
					// dropped.
					if (fComboBox.isDisposed()) {
						return;
					}
					
					// Removes the placeholder first so the item indices start at 0 in line with
					// the new list.
					fComboBox.remove(0);
					fElements = new ArrayList<E>(future.getResult());
					
					updateElements(selection);
					fComboBox.setEnabled(true);
					fireDeferredElementResolved(input);
				}

				@Override
				public void resolvingFailed(TeamFutureEvent<List<? extends E>> event) {
				}

				@Override
				public void resolvingCanceled(TeamFutureEvent<List<? extends E>> event) {
				}
			}));
			return;
		}
		
		// The result is copied so that sorting never changes the provider's list.
		fElements = new ArrayList<E>(fContentProvider.getElements(input));
		updateElements(selection);
		
	}

	private void updateElements(E selection) {
		if (fComparator != null) {
			// Sorting happens before the items are added, which keeps the combo order identical to
			// the list order.
			Collections.sort(fElements, fComparator);
		}
		
		for (E element: fElements) {
			fComboBox.add(fLabelProvider.getText(element));
			// Each item's element is also stored under its index as a string key, for example "0"
			// for the first item.
			fComboBox.setData(String.valueOf(fComboBox.getItemCount() - 1), element);
		}
		
		// Restore selection
		if (selection != null) {
			// The index is looked up after sorting, so it points to where the old selection now
			// sits.
			int index = fElements.indexOf(selection);
			if (index != -1) {
				fComboBox.select(index);
			}
		}
	}
	
	private void fireDeferredElementResolved(final C element) {
		// Works on a snapshot, so a listener that is added or removed during the notification does
		// not disturb this loop.
		Object[] listeners = fListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			@SuppressWarnings("unchecked")
			IComboBoxPartListener<C> listener = (IComboBoxPartListener<C>) listeners[i];
			listener.deferredElementResolved(element);
		};
	}
}
