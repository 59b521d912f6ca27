/*
 * Shows the shares a prepared load would remove as a checkbox table, and stores each row's check
 * state in the load handler, keyed by the share's local path. Each row element wraps one removed
 * share and reads and writes its state through the handler, treating a path with no entry as not
 * removed. Every checkbox toggle, select-all, deselect-all and refresh recomputes an error message
 * from the handler's statuses for removed shares. Registered listeners are then notified twice,
 * first with that message under the error key and then with this part under SELECTION.
 */
package com.ibm.team.filesystem.ui.teamplace.views;

import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.PreparedLoadHandler;
import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class LoadHandlerRemoveSharePart {
	
	/**
	 * Table element wrapping a share to be removed and its removal state in the load handler
	 */
	private class RemoveElement {
		private IRemovedShare removedShare;

		/**
		 * Writes an explicit false for a path the handler has no entry for, so every listed path
		 * starts as not removed in the handler.
		 */
		public RemoveElement(IRemovedShare removeShare) {
			this.removedShare = removeShare;
			String path = removeShare.getShareableLocalPath();
			Boolean remove = loadHandler.isRemoved(path);
			if(remove == null) {
				loadHandler.removeShare(path, false);
			}
		}
		
		public IRemovedShare getRemovedShare() {
			return removedShare;
		}

		/**
		 * A null answer from the handler is read as false and written back, so later lookups for
		 * this path find an entry.
		 */
		public boolean isRemoved() {
			String path =removedShare.getShareableLocalPath();
			Boolean remove = loadHandler.isRemoved(path);
			if(remove == null) {
				remove = false;
				loadHandler.removeShare(path, remove);
			}
			return remove;
		}
		
		public void setRemoved(boolean remove) {
			String path = removedShare.getShareableLocalPath();
			loadHandler.removeShare(path, remove);
		}
		
		/**
		 * Builds the row text from the workspace-relative path, formatted with the connection and
		 * component names when the share has a sharing descriptor. It is then formatted again with
		 * the uncommitted change count when that count is above zero, so with 3 changes the second
		 * message receives the already-formatted name and 3.
		 */
		public String toString() {
			String name = removedShare.getShareable().getLocalFullPath().makeRelative().toString();
			IShare share = removedShare.getShareable().getShare();
			if(share != null) {
				ISharingDescriptor descriptor = share.getSharingDescriptor();
				if(descriptor != null) {
					name = NLS.bind(Messages.LoadHandlerRemoveSharePart_0, new String[] {
						name, descriptor.getConnectionName(), descriptor.getComponentName()});
				}
			}
			int uc = removedShare.getUncommittedChangeCount();
			if(uc > 0) {
				name = NLS.bind(Messages.LoadHandlerRemoveSharePart_1, name, uc);
			}
			return name;
		}
		
	}

	/**
	 * Takes the row text from RemoveElement.toString and the icon from the workbench adapter of
	 * the resource the shareable adapts to.
	 */
	private static class RemoveShareLabelProvider extends BaseLabelProvider {

		public void updateLabel(ViewerLabel label, Object element) {
			
			if (element instanceof RemoveElement) {
				RemoveElement removedShare = (RemoveElement)element;
				label.setText(removedShare.toString());
				ImageDescriptor desc = getImageDescriptor(removedShare.getRemovedShare());
				// A share with no resource or no workbench adapter gets no image.
				label.setImage(desc == null ? null : getResources().createImageWithDefault(desc));
			}
			
		}

		private ImageDescriptor getImageDescriptor(IRemovedShare removedShare) {
			IResource resource = (IResource) removedShare.getShareable().getAdapter(IResource.class);
			if(resource != null) {
				IWorkbenchAdapter wbAdapter = (IWorkbenchAdapter) resource.getAdapter(IWorkbenchAdapter.class);
				if(wbAdapter != null) {
					return wbAdapter.getImageDescriptor(resource);				
				}
			}
			return null;
		}
		
	}

	private CheckboxTableViewer viewer;
	private LoadOperationInput loadOp;
	private Composite composite;
	/**
	 * Shared with every RemoveElement, which keeps its removal state here rather than in its own
	 * fields.
	 */
	private PreparedLoadHandler loadHandler;
	private ChangeListenerList changeListenerList = new ChangeListenerList();
	
	/**
	 * First status message from the last calculateIsFinished run, or null when the handler
	 * returned no statuses.
	 */
	private String errorMessage;
	
	/**
	 * Listeners get this key with the part itself as the value, and the error key with the
	 * message, which may be null.
	 */
	public static final String SELECTION = "LoadHandlerRemovedSharePart SELECTION"; //$NON-NLS-1$
	private static final String ERROR_MESSAGE = "LoadHandlerRemovedSharePart ERROR_MESSAGE"; //$NON-NLS-1$

	public LoadHandlerRemoveSharePart(final Composite parent, LoadOperationInput loadOp) {
		composite = new Composite(parent, SWT.NONE);
		this.loadOp = loadOp;
		this.loadHandler = loadOp.getLoadHandler();
		
		viewer = CheckboxTableViewer.newCheckList(composite, SWT.CHECK | SWT.BORDER);
		final Table table = viewer.getTable();
		GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
		viewer.setLabelProvider(new RemoveShareLabelProvider());
		viewer.setContentProvider(new IStructuredContentProvider() {
			
			// Each call wraps the shares in new RemoveElement objects, so every viewer refresh
			// rebuilds the rows and gives any newly listed path a default entry.
			public Object[] getElements(Object inputElement) {
				LoadOperationInput loadOperation = (LoadOperationInput) inputElement;
				List<RemoveElement> removeElements = new ArrayList<RemoveElement>();
				for (IRemovedShare removeShare : loadOperation.getSharesToBeRemoved()) {
					removeElements.add(new RemoveElement(removeShare));
				}
				return removeElements.toArray();
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
		});
		viewer.setSorter(new ViewerSorter());
		
		viewer.setInput(loadOp);

		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TableItem item = (TableItem)event.item;
				RemoveElement removeElement = (RemoveElement)item.getData();
				// Only checkbox toggles change the handler, and plain row selection events are
				// ignored.
				if(event.detail == SWT.CHECK) {
					removeElement.setRemoved(item.getChecked());
					calculateIsFinished();
					changeListenerList.notifyListeners(this, SELECTION);
				}
			}
		});
		
		Composite buttons = new Composite(composite, SWT.NONE);
		Button selectAllButton = new Button(buttons, SWT.PUSH);
		selectAllButton.setText(Messages.LoadHandlerRemoveSharePart_4);
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// The handler is updated row by row here because a programmatic setChecked does
				// not fire the table's selection listener.
				for(TableItem item : table.getItems()) {
					RemoveElement removeElement = (RemoveElement)item.getData();
					item.setChecked(true);
					removeElement.setRemoved(true);
				}
				calculateIsFinished();
				changeListenerList.notifyListeners(this, SELECTION);
			}
		});
		Button deselectAllButton = new Button(buttons, SWT.PUSH);
		deselectAllButton.setText(Messages.LoadHandlerRemoveSharePart_5);
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				for(TableItem item : table.getItems()) {
					item.setChecked(false);
				}
				// One call clears the handler's removal state instead of setting each row, and a
				// later isRemoved on a cleared path writes false back.
				loadHandler.clearRemoveShare();
				
				calculateIsFinished();
				changeListenerList.notifyListeners(this, SELECTION);
			}
		});
		
		GridLayoutFactory.fillDefaults().generateLayout(buttons);
		// Two columns put the button column beside the table, which grabs the extra space.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);
		
	}

	/**
	 * Returns {checked item count, total item count}.
	 */
	public int[] getSelectionCount() {
		// For example, a table of 5 rows with 2 checked returns {2, 5}.
		Table table = viewer.getTable();
		int[] count = {0, table.getItemCount()};
		for(TableItem item : table.getItems()) {
			if(item.getChecked()) {
				count[0]++;
			}
		}
		return count;
	}

	public Control getControl() {
		return composite;
	}
	
	/**
	 * Only the first status becomes the message, and an empty list leaves it null. Listeners are
	 * notified even when it is null, so a message shown earlier can be cleared.
	 */
	private void calculateIsFinished() {
		errorMessage = null;
		List<IStatus> stats = loadHandler.isPreparedForRemovedShares(loadOp.getLoadOperation());
		if(stats.size() > 0) {
			errorMessage = stats.get(0).getMessage();
		}
		changeListenerList.notifyListeners(errorMessage, ERROR_MESSAGE);
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void add(IChangeListener listener) {
		changeListenerList.add(listener);
	}

	/**
	 * The viewer refresh creates new elements but does not restore check marks, so each item's
	 * checkbox is then set from the handler's state before readiness is recomputed.
	 */
	public void refresh() {
		viewer.refresh();
		Table table = viewer.getTable();
		for(TableItem item : table.getItems()) {
			RemoveElement removeElement = (RemoveElement)item.getData();
			item.setChecked(removeElement.isRemoved());
		}
		calculateIsFinished();
		changeListenerList.notifyListeners(this, SELECTION);
		
	}
}
