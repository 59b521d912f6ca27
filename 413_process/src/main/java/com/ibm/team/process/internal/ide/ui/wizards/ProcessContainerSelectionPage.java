/*
 * Shows the process containers fetched from a team repository in a single-selection table and
 * records the chosen one in the shared export wizard context. Each time the page becomes visible,
 * it clears any error, logs in and runs the subclass's fetchContainers in a forked, cancellable
 * operation. It then posts the result to the UI thread to fill the table and restore or default
 * the selection. Selection changes write the context's container and refresh the wizard buttons,
 * and the page is complete only while a container is set.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.ProcessLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public abstract class ProcessContainerSelectionPage extends AbstractProcessWizardPage {

	/**
	 * Created in createControl, so setVisible and startFetchingContent depend on the control
	 * having been built first.
	 */
	private TableViewer fTableViewer;

	public ProcessContainerSelectionPage(ExportProcessContainerContext context,
			String pageName, String description) {
		super(pageName);
		setDescription(description);
		this.fWizardContext = context;
	}

	/**
	 * Runs on a worker thread inside getContainer().run, so it must not touch widgets; a
	 * TeamRepositoryException it throws is wrapped and shown through reportError.
	 */
	public abstract List fetchContainers(ITeamRepository repository,
			IProgressMonitor monitor) throws TeamRepositoryException;

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		setControl(composite);

		Table table = new Table(composite, SWT.SINGLE | SWT.BORDER);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		fTableViewer = new TableViewer(table);
		fTableViewer.setContentProvider(new ProcessDefinitionContentProvider());
		// Until the fetch finishes, the content provider turns this sentinel into a single
		// placeholder message row.
		fTableViewer.setInput(PENDING_ELEMENT);
		fTableViewer.setLabelProvider(new ProcessLabelProvider());
		fTableViewer
				.addPostSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						Object firstElement = ((IStructuredSelection) event
								.getSelection()).getFirstElement();
						// A null selection clears the container and so disables completion; a
						// selected placeholder string is neither, so it leaves the context
						// unchanged.
						if ((firstElement instanceof IProcessContainer) || (firstElement == null)) {
							getWizardContext().fContainer = (IProcessContainer) firstElement;
							getContainer().updateButtons();
						}
					}
				});
		fTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Advances only when a container is chosen, matching what the Next button allows.
				if (isPageComplete()) {
					getContainer().showPage(getNextPage());
				}
			}
		});
		fTableViewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// Containers sort by their names with a locale-aware collator; any other pair,
				// such as the placeholder row, falls back to the default comparison.
				if ((e1 instanceof IProcessContainer) && (e2 instanceof IProcessContainer)) {
					Collator collator = Collator.getInstance();
					return collator.compare(((IProcessContainer) e1)
							.getName(), ((IProcessContainer) e2).getName());
				}
				return super.compare(viewer, e1, e2);
			}
		});
		Dialog.applyDialogFont(composite);
	}

	@Override
	public boolean isPageComplete() {
		if (getWizardContext().fContainer != null) {
			return true;
		}
		return false;
	}

	private ExportProcessContainerContext getWizardContext() {
		return (ExportProcessContainerContext) fWizardContext;
	}

	private void initialize() {
		setErrorMessage(null);
		loginRepository(fWizardContext.fTeamRepository);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// The fetch reruns on every showing, so returning to this page reloads the list.
			initialize();
			startFetchingContent();
			fTableViewer.getTable().setFocus();
		}
		super.setVisible(visible);
	}

	private void startFetchingContent() {
		final ITeamRepository repository = fWizardContext.fTeamRepository;
		// Filled on the worker thread and read later by the UI runnable, so it is final and shared
		// between them.
		final List containers = new ArrayList();
		// Without a repository, nothing is fetched, but the empty list still replaces the
		// placeholder below.
		if (repository != null) {
			try {
				getContainer().run(true, true,
						new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor)
									throws InvocationTargetException,
									InterruptedException {
								try {
									containers.addAll(fetchContainers(repository, monitor));
								} catch (TeamRepositoryException e) {
									throw new InvocationTargetException(e);
								}
							}
						});
			} catch (InvocationTargetException e) {
				reportError(e);
			} catch (InterruptedException e) {
				// An InterruptedException from the operation shows a fixed message instead of the
				// exception text.
				setErrorMessage(Messages.ProcessContainerSelectionPage_0);
			}
		}
		// Reached even after an error, so the table shows whatever was collected, possibly
		// nothing.
		Shell shell = getShell();
		if ((shell != null) && (!shell.isDisposed())) {
			// The viewer update is queued to the UI thread and skipped once the shell is disposed.
			shell.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					fTableViewer.setInput(containers);
					IProcessContainer container = getWizardContext().fContainer;
					if (container != null) {
						// Reselects the earlier choice when the page is shown again.
						fTableViewer.setSelection(new StructuredSelection(container));
					} else {
						// Without a prior choice, highlights the first row, which after sorting is
						// the first container by name; an empty table gets no selection.
						fTableViewer.getTable().select(0);
					}
				}
			});
		}
	}

	/**
	 * Uses the wrapped exception's message when there is one, falls back to a generic message
	 * otherwise, and logs the wrapped exception in both cases.
	 */
	private void reportError(InvocationTargetException x) {
		Throwable targetException = x.getTargetException();
		String exceptionMessage = null;
		if (targetException != null) {
			exceptionMessage = targetException.getMessage();
		}
		String message;
		if (exceptionMessage == null) {
			message = Messages.ProcessContainerSelectionPage_1;
		} else {
			message = NLS.bind(Messages.ProcessContainerSelectionPage_2,
					exceptionMessage);
		}
		setErrorMessage(message);
		ProcessIdeUIPlugin.getDefault().log(targetException);
	}

	/**
	 * Compared by identity, so only this exact object triggers the placeholder row.
	 */
	protected static final Object PENDING_ELEMENT = new Object();

	private class ProcessDefinitionContentProvider implements IStructuredContentProvider {
		private Object fInput = null;

		@Override
		public Object[] getElements(Object inputElement) {
			// Any input that is neither the sentinel nor a List yields no rows.
			if (fInput == PENDING_ELEMENT) {
				return new Object[] { Messages.ProcessContainerSelectionPage_3 };
			} else if (fInput instanceof List) {
				return ((List) fInput).toArray();
			}
			return new Object[0];
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// getElements reads this stored input rather than its argument, so it must be kept
			// current here.
			fInput = newInput;
		}
	}
}
