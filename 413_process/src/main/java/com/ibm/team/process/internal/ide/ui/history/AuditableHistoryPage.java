/*
 * Base history page that shows a two-column table of item states and computes those states off the
 * UI thread. createControl builds the table viewer with its label and list content providers, and
 * it must run before inputSet, refresh or getControl, which all use the viewer. inputSet empties
 * the table, cancels any running history job and schedules a new one that calls the subclass's
 * computeHistory with a fresh StateCollector. Each addStates call on that collector appends states
 * and then pushes the accumulated list to the viewer on the display thread.
 */
package com.ibm.team.process.internal.ide.ui.history;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.team.ui.history.HistoryPage;

public abstract class AuditableHistoryPage extends HistoryPage {

	protected TableViewer fViewer;

	/**
	 * Content provider over a List input that can also step to an element's neighbour: in [a, b,
	 * c], getPrevious(b) is a, while getPrevious(a), getNext(c) and any element not in the list
	 * give null.
	 */
	static protected class ListContentProvider implements
			IStructuredContentProvider {
		private List fInput;

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List) {
				return ((List) inputElement).toArray();
			} else {
				return new Object[0];
			}
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// The input is expected to be a List or null; any other type fails this cast.
			fInput = (List) newInput;
		}

		public Object getPrevious(Object object) {
			if (fInput != null) {
				int index = fInput.indexOf(object);
				if (index > 0) {
					return fInput.get(index - 1);
				}
			}
			return null;
		}

		public Object getNext(Object object) {
			if (fInput != null) {
				int index = fInput.indexOf(object);
				if ((index != -1) && (index != (fInput.size() - 1))) {
					return fInput.get(index + 1);
				}
			}
			return null;
		}
	}

	public boolean inputSet() {
		// clear the previous content
		fViewer.setInput(new ArrayList());

		final Object input = getInput();
		if (isValidInput(input)) {
			// A previous job that is still computing is cancelled before the new one is scheduled;
			// the cancellation reaches computeHistory through its monitor.
			if (fHistoryJob != null) {
				fHistoryJob.cancel();
			}
			fHistoryJob = new Job(Messages.AuditableHistoryPage_0) {
				protected IStatus run(IProgressMonitor monitor) {
					computeHistory(input, new StateCollector(), monitor);
					return Status.OK_STATUS;
				}
			};
			fHistoryJob.schedule();
			return true;
		} else {
			return false;
		}
	}

	private Job fHistoryJob;

	/**
	 * Subclasses produce the states for the input and pass them to the collector, in one batch or
	 * several, using the monitor for progress and cancellation.
	 */
	protected abstract void computeHistory(Object input,
			StateCollector collector, IProgressMonitor monitor);

	protected class StateCollector {

		private List fStates = new ArrayList();

		public StateCollector() {
		}

		/**
		 * Called from the history job; the viewer update is posted to the display thread, and
		 * disposal is checked again there because the page may close in the meantime.
		 */
		public void addStates(List states) {
			fStates.addAll(states);
			final Control control = fViewer.getControl();
			if (!control.isDisposed()) {
				control.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!control.isDisposed()) {
							fViewer.setInput(fStates);
						}
					}
				});
			}
		}
	}

	// Control creation
	public void createControl(Composite parent) {
		fViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		Table table = fViewer.getTable();
		table.setLinesVisible(true);
		TableLayout layout = new TableLayout();
		table.setLayout(layout);
		table.setHeaderVisible(true);
		createColumn(table, layout, 50, Messages.AuditableHistoryPage_1);
		createColumn(table, layout, 50, Messages.AuditableHistoryPage_2);
		table.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.GRAB_HORIZONTAL | GridData.FILL_VERTICAL
				| GridData.GRAB_VERTICAL));

		fViewer.setLabelProvider(new AuditableHistoryLabelProvider(fViewer));
		fViewer.setContentProvider(new ListContentProvider());
	}

	protected void createColumn(Table table, TableLayout layout,
			double percent, String text) {
		// The percent is scaled to an integer weight, so 50 becomes floor(5000.0) = 5000; with
		// both columns at 50 the width splits evenly, each column being at least 100 pixels wide
		// and resizable.
		layout.addColumnData(new ColumnWeightData((int) java.lang.Math
				.floor(percent * 100.0), 100, true));
		TableColumn tc = new TableColumn(table, SWT.NONE);
		tc.setAlignment(SWT.LEFT);
		tc.setText(text);
		tc.setMoveable(false);
		tc.setResizable(true);
	}

	public Control getControl() {
		return fViewer.getControl();
	}

	public void dispose() {
		super.dispose();
		fViewer.getTable().dispose();
	}

	public void setFocus() {
		getControl().setFocus();
	}

	public String getDescription() {
		return ""; //$NON-NLS-1$
	}

	public void refresh() {
		// Refreshing is the same as setting the input in the background
		inputSet();
	}

	public Object getAdapter(Class adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

}
