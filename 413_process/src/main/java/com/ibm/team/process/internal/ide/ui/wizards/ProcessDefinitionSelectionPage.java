/*
 * Shows the process definitions of the wizard's repository in a single-selection table and stores
 * the chosen one in the shared export context. Each time the page becomes visible it logs in,
 * fetches all definitions on a worker thread through the wizard container, and then swaps the
 * table input on the UI thread. Until that swap, the table's input is a placeholder sentinel that
 * the content provider turns into a single message row. Selection changes write the definition
 * into the context, which decides page completion and lets a double-click advance.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.ProcessLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;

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

public class ProcessDefinitionSelectionPage extends AbstractProcessWizardPage {

	/**
	 * Sentinel input, compared by identity, that marks the fetch as still running.
	 */
	protected static final Object PENDING_ELEMENT = new Object();

	/**
	 * Keeps its own copy of the input from inputChanged and ignores the getElements argument.
	 */
	private class ProcessDefinitionContentProvider implements IStructuredContentProvider {

		private Object fInput = null;

		public Object[] getElements(Object inputElement) {
			if (fInput == PENDING_ELEMENT) {
				return new Object[] { Messages.ProcessContainerSelectionPage_3 };
			}

			// A List input becomes the rows. Any other input, including null, gives an empty
			// table.
			if (fInput instanceof List) {
				return ((List) fInput).toArray();
			}

			return new Object[0];
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			fInput = newInput;
		}
	}

	private TableViewer fTableViewer;

	public ProcessDefinitionSelectionPage(ExportProcessDefinitionContext context) {
		super(Messages.ProcessDefinitionSelectionPage_0);
		setDescription(Messages.ProcessDefinitionSelectionPage_1);
		fWizardContext = context;
	}

	/**
	 * Returns every process definition with all properties loaded, using the repository's process
	 * item service. It runs off the UI thread inside startFetchingContent, with that operation's
	 * monitor.
	 */
	public List fetchContainers(ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
		final IProcessItemService processService = (IProcessItemService) repository
						.getClientLibrary(IProcessItemService.class);

		return processService.findAllProcessDefinitions(IProcessClientService.ALL_PROPERTIES, monitor);
	}

	public void createControl(Composite parent) {

		/*
		 * Create the main control.
		 */
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		setControl(composite);

		Table table = new Table(composite, SWT.SINGLE | SWT.BORDER);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		fTableViewer = new TableViewer(table);
		fTableViewer.setContentProvider(new ProcessDefinitionContentProvider());
		// Shows the placeholder row until startFetchingContent replaces the input with the fetched
		// list.
		fTableViewer.setInput(PENDING_ELEMENT);
		fTableViewer.setLabelProvider(new ProcessLabelProvider());
		fTableViewer.addPostSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent ev)
			{
				// A null element means the selection was cleared, so the context definition is
				// reset too. Other non-definition rows, such as the placeholder, leave the context
				// unchanged.
				final Object selectedElement = ((IStructuredSelection) ev.getSelection()).getFirstElement();
				if (selectedElement instanceof IProcessDefinition || selectedElement == null)
				{
					getWizardContext().fDefinition = (IProcessDefinition) selectedElement;
					// Makes the container re-query isPageComplete, so the Next and Finish buttons
					// follow the selection.
					getContainer().updateButtons();
				}
			}
		});
		fTableViewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				// A double-click only advances when a definition is already stored in the context.
				if (isPageComplete())
				{
					getContainer().showPage(getNextPage());
				}
			}
		});

		/*
		 * Comparator
		 */
		fTableViewer.setComparator(new ViewerComparator()
		{

			public int compare(Viewer viewer, Object e1, Object e2)
			{
				// Placeholder or mixed rows fall back to the default comparison. Definitions are
				// ordered by name with a locale-aware collator.
				if (!(e1 instanceof IProcessDefinition) || !(e2 instanceof IProcessDefinition))
					return super.compare(viewer, e1, e2);

				Collator collator = CollatorCache.getInstance();
				return collator.compare(((IProcessDefinition) e1).getName(), ((IProcessDefinition) e2).getName());
			}
		});

		/*
		 * Apply Dialog Font to the composite.
		 */
		Dialog.applyDialogFont(composite);
	}

	/**
	 * The page is complete exactly when the context holds a non-null definition.
	 */
	public boolean isPageComplete()
	{
		if (getWizardContext().fDefinition != null)
			return true;

		return false;
	}

	private ExportProcessDefinitionContext getWizardContext() {
		return (ExportProcessDefinitionContext) fWizardContext;
	}

	private void initialize()
	{
		setErrorMessage(null);
		loginRepository(fWizardContext.fTeamRepository);
	}

	/**
	 * Runs before super.setVisible, so the login and the fetch happen on every showing, not just
	 * the first.
	 */
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			initialize();
			startFetchingContent();
			fTableViewer.getTable().setFocus();
		}
		super.setVisible(visible);
	}

	private void startFetchingContent()
	{
		final ITeamRepository repository = fWizardContext.fTeamRepository;
		// Filled by the worker thread and read later by the UI runnable. On failure or cancel it
		// stays empty or partly filled.
		final List containers = new ArrayList();
		if (repository != null)
		{
			try
			{
				// fork=true runs the fetch on another thread and cancelable=true allows
				// cancelling. The repository exception is wrapped because run may only throw these
				// two checked types.
				getContainer().run(true, true, new IRunnableWithProgress() {
						
					public void run(IProgressMonitor monitor) throws InvocationTargetException,InterruptedException
					{
						try
						{
							containers.addAll(fetchContainers(repository, monitor));
						}
						catch (TeamRepositoryException ex)
						{
							throw new InvocationTargetException(ex);
						}
					}
				});
			}
			catch (InvocationTargetException e)
			{
				reportError(e);
			}
			catch (InterruptedException e)
			{
				setErrorMessage(Messages.ProcessContainerSelectionPage_0);
			}
		}

		// Runs even when the repository is null or the fetch failed, so the placeholder row is
		// always replaced, possibly by an empty list.
		Shell shell = getShell();
		if (shell != null && !shell.isDisposed())
		{
			shell.getDisplay().asyncExec(new Runnable() {
				public void run()
				{
					fTableViewer.setInput(containers);
					// Restores an earlier choice if one exists. Otherwise the first row is
					// selected and stored. Programmatic Table.select does not notify viewer
					// listeners, so the context is written directly. An empty table leaves it
					// null.
					IProcessDefinition select = getWizardContext().fDefinition;
					if (select != null)
						fTableViewer.setSelection(new StructuredSelection(select));
					else
					{
						fTableViewer.getTable().select(0);
						getWizardContext().fDefinition = (IProcessDefinition) ((IStructuredSelection) fTableViewer
										.getSelection()).getFirstElement();
					}
					getWizard().getContainer().updateButtons();
				}
			});
		}
	}

	private void reportError(InvocationTargetException x)
	{
		// Uses the wrapped exception's message in the bound error text when there is one, and a
		// generic message otherwise. The original exception is logged either way.
		Throwable origExc = x.getTargetException();
		String msg = null;
		String msg2 = null;
		if (origExc != null)
			msg2 = origExc.getMessage();

		if (msg2 == null)
			msg = Messages.ProcessContainerSelectionPage_1;
		else
			msg = NLS.bind(Messages.ProcessContainerSelectionPage_2, (new Object[] { msg2 }));

		setErrorMessage(msg);
		ProcessIdeUIPlugin.getDefault().log(origExc);
	}

}
