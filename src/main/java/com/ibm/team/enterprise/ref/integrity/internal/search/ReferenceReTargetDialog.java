/*
 * Lists the references of the current target in a checkbox table, lets the user pick a new system
 * definition through the query's "wrapper" parameter, and on OK asks every resolver to move the
 * checked references from the current target to the new one. setCurrentTarget,
 * setCurrentReferences and setRepository must be called before the dialog is opened, because the
 * shell title, the table content and the filter read those fields while the dialog is being built.
 * OK is enabled only while a new target name is shown and at least one row is checked. Each
 * resolver contributes log lines, and the completion dialog shows them afterwards.
 */
package com.ibm.team.enterprise.ref.integrity.internal.search;

import com.ibm.team.enterprise.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog used to re-target the selected components on another existing one
 */
public class ReferenceReTargetDialog extends Dialog
{
	/**
	 * Passed both to the wrapper when browsing and to each resolver's reReference; it stays null
	 * unless setRepository was called.
	 */
	private ITeamRepository fRepository;
	private IReferenceSearchQuery query;
	private Text fNewTargetLabel;    // shows the name of the selected new target
	private Button fSelectNewTarget; // button opening the new target selection

	private CheckboxTableViewer componentTableViewer;
	private Button selectAllButton;
	private Button deselectAllButton;

	/**
	 * Holds whatever the last browse returned, so it becomes null when the browse yields no
	 * selection.
	 */
	private ISystemDefinition fNewTarget; // new reference
	/**
	 * Assigned only when a browse returns a non-null definition, so it may keep the id from an
	 * earlier pick.
	 */
	private UUID fNewTargetUUID;

	/**
	 * Its value must be an ISystemDefinition, because getUUIDof and okPressed cast it to one.
	 */
	private ReferenceTreeNode fCurrentTarget;
	/**
	 * Read directly by the content provider; the viewer input itself is not used to fill the
	 * table.
	 */
	private ArrayList<ReferenceTreeNode> fCurrentReferences;

	private final ResolversRegistry registry = ResolversRegistry.singleton;
	private final IReferenceSearchQuery fQuery;
	/**
	 * Built on first use by getFilter and reused for every later browse.
	 */
	private ViewerFilter filter;

	public ReferenceReTargetDialog(Shell parentShell, IReferenceSearchQuery query)
	{
		super(parentShell);
		fQuery = query;
	}

	public ReferenceReTargetDialog(IShellProvider parentShell, IReferenceSearchQuery query)
	{
		super(parentShell);
		fQuery = query;
	}

	@Override
	protected void setShellStyle(int newShellStyle)
	{
		// Adds SWT.RESIZE to whatever style the base dialog asks for, so the user can resize the
		// window.
		super.setShellStyle(newShellStyle | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		// The title depends on the target being set beforehand, since configureShell runs while
		// the dialog is created.
		if (fCurrentTarget != null)
		{
			newShell.setText(Messages.ReferenceReTargetDialog_0 + fCurrentTarget.getLabel());
		}
	}

	@Override
	protected Control createContents(Composite parent)
	{
		Composite top = new Composite(parent, SWT.NONE);
		// Two columns: the labels span both, the table or text field sits on the left and its
		// button column on the right.
		GridLayout layout = new GridLayout(2, false);
		top.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		top.setLayoutData(layoutData);

		// creates the information labels etc
		createReferencesList(top); // select the references that will be reTargetted (those not archived)
		createNewTarget(top); // choose the new target

		// The custom controls are built first, so fNewTargetLabel and the table viewer already
		// exist when the button bar is created and canFinish can read them.
		return super.createContents(parent);
	}

	private void createReferencesList(Composite parent)
	{
		Label fComponentSelectionLabel = new Label(parent, SWT.NONE);
		fComponentSelectionLabel.setText(Messages.ReferenceReTargetDialog_4);
		GridDataFactory.fillDefaults().span(2, 1).indent(-1, 5).applyTo(fComponentSelectionLabel);

		// SWT.CHECK puts a check box on each row; the CheckboxTableViewer below reads and sets
		// those boxes.
		Table componentTable = new Table(parent, SWT.CHECK | SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridDataFactory.fillDefaults().span(1, 1).grab(true, false) //
			.indent(10, -1).hint(300, 115).applyTo(componentTable);
		componentTable.pack();
		componentTableViewer = new CheckboxTableViewer(componentTable);

		ComponentSelectionTableContentProvider componentTableContentProvider = new ComponentSelectionTableContentProvider();
		ComponentSelectionTableLabelProvider componentTableLabelProvider = new ComponentSelectionTableLabelProvider();
		componentTableViewer.setContentProvider(componentTableContentProvider);
		componentTableViewer.setLabelProvider(componentTableLabelProvider);

		// Every check change by the user re-evaluates whether OK may be enabled.
		componentTableViewer.addCheckStateListener(new ICheckStateListener()
		{

			@Override
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				canFinish();
			}
		});

		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(buttonComposite);
		GridLayoutFactory.fillDefaults().equalWidth(false).applyTo(buttonComposite);

		selectAllButton = new Button(buttonComposite, SWT.PUSH);
		selectAllButton.setText("Select all"); //$NON-NLS-1$
		GridDataFactory.fillDefaults().applyTo(selectAllButton);
		selectAllButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Checks every row and then re-evaluates OK, so the button matches the new check
				// state.
				componentTableViewer.setAllChecked(true);
				canFinish();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		deselectAllButton = new Button(buttonComposite, SWT.PUSH);
		deselectAllButton.setText("Select none"); //$NON-NLS-1$
		GridDataFactory.fillDefaults().applyTo(deselectAllButton);
		deselectAllButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Clearing every check makes canFinish disable OK, because no row is checked any
				// more.
				componentTableViewer.setAllChecked(false);
				canFinish();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		// set viewer content
		componentTableViewer.setInput(fCurrentReferences);
	}

	private void createNewTarget(Composite parent)
	{
		// creates the information labels
		Label label = new Label(parent, SWT.NONE);

		GridDataFactory.fillDefaults() //
			.span(2, 1).indent(-1, 5).applyTo(label);

		label.setText(Messages.ReferenceReTargetDialog_5);

		// new target name
		fNewTargetLabel = new Text(parent, SWT.BORDER);
		// Read-only, so only a successful browse can fill it; canFinish treats any non-empty text
		// as a chosen target.
		fNewTargetLabel.setEditable(false);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalIndent = 10;
		fNewTargetLabel.setLayoutData(layoutData);

		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(buttonComposite);
		GridLayoutFactory.fillDefaults().equalWidth(true).applyTo(buttonComposite);

		fSelectNewTarget = new Button(buttonComposite, SWT.PUSH);
		fSelectNewTarget.setText(Messages.ReferenceReTargetDialog_6);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		fSelectNewTarget.setLayoutData(layoutData);

		fSelectNewTarget.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The browse also records fNewTargetUUID when it returns a selection.
				fNewTarget = browseForNewTarget(); // sets fNewTarget to the selected object
				if (fNewTarget != null)
				{
					// Example: if the picked definition has the same item id as the definition
					// inside fCurrentTarget, an error is shown and the label and OK state stay as
					// they were.
					if (fNewTargetUUID.equals(getUUIDof(fCurrentTarget))) // new target is the current target
					{
						Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.ref.integrity", //$NON-NLS-1$
							NLS.bind(Messages.ReferenceReTargetDialog_7, new String[]
							{ fCurrentTarget.getLabel(), fCurrentTarget.getLabel() }));
						// The error dialog is parented to a new top-level shell, not to this
						// dialog's shell.
						Shell shell = new Shell();
						ErrorDialog.openError(shell, Messages.ReferenceReTargetDialog_8, Messages.ReferenceReTargetDialog_9, status);
					}
					else
					{
						// The name is shown first, because canFinish tests the length of this
						// text.
						fNewTargetLabel.setText(getNewTargetLabel());
						canFinish();
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{}

		});
	}


	private ISystemDefinition browseForNewTarget()
	{
		// The query must carry an IRetargetDialogWrapper under "wrapper"; the cast fails with
		// another type and the call fails when the entry is absent.
		IRetargetDialogWrapper retargetWrapper = (IRetargetDialogWrapper)fQuery.getSearchParameters().get("wrapper"); //$NON-NLS-1$
		ISystemDefinition newTarget = null;
		try
		{
			newTarget = retargetWrapper.getRetargetObject(//
				getShell(), fRepository, getFilter());
		}
		catch (TeamRepositoryException e)
		{
			// After the trace is printed, newTarget stays null, so the caller treats the failure
			// like an empty selection.
			e.printStackTrace();
		}

		if (newTarget != null)
		{
			fNewTargetUUID = newTarget.getItemId();
		}

		return newTarget;
	}

	/**
	 * Lazy evaluation of the filter.
	 * 
	 * @return ViewerFilter instance
	 */
	private ViewerFilter getFilter()
	{
		// Created once, the filter keeps the current target's id from that moment even if
		// setCurrentTarget is called again later.
		if (filter == null)
		{
			filter = new ViewerFilter()
			{

				private final UUID currentUUID;
		        {
			            // Runs when the anonymous filter is constructed, so fCurrentTarget must
			            // already hold a system definition node.
			            this.currentUUID = getUUIDof(fCurrentTarget);
		        }

				@Override
				public boolean select(Viewer viewer, Object parentElement, Object element)
				{
					// Hides only the element whose item id equals the current target's id;
					// elements of other types and handles without an id stay visible.
					UUID uuid = null;
					if (element instanceof ISystemDefinition) {
						uuid = ((ISystemDefinition)element).getItemId();
					} else if (element instanceof ISystemDefinitionHandle && ((ISystemDefinitionHandle)element).getItemId() != null) {
						uuid = ((ISystemDefinitionHandle)element).getItemId();
					}
					if (uuid != null) {
						return !uuid.equals(currentUUID);
					}
					return true;
				}

			};
		}
		return filter;
	}

	private String getNewTargetLabel()
	{
		// Only valid after a non-null browse result has been stored in fNewTarget.
		return fNewTarget.getName();
	}

	private boolean referenceNotArchived(ReferenceTreeNode child)
	{
		// Only system definition nodes are tested for archiving; every other node kind is always
		// offered in the table.
		if (child instanceof SystemDefinitionTreeNode)
		{
			ISystemDefinition systemDefintion = (ISystemDefinition)child.getValue();
			return !systemDefintion.isArchived();
		}

		return true;
	}

	@Override
	protected Control createButtonBar(Composite parent)
	{
		Control control = super.createButtonBar(parent);
		// disable OK button at startup
		getButton(OK).setEnabled(false);
		return control;
	}

	public void setCurrentTarget(ReferenceTreeNode currentTarget)
	{
		fCurrentTarget = currentTarget;
	}

	public void setCurrentReferences(ArrayList<ReferenceTreeNode> currentReferences)
	{
		fCurrentReferences = currentReferences;
	}

	/**
	 * Example: a target name "X" with zero checked rows gives true && false, so OK is disabled.
	 */
	private void canFinish()
	{
		Button ok = getButton(OK);
		ok.setEnabled(//
			fNewTargetLabel.getText().length() > 0 && componentTableViewer.getCheckedElements().length > 0);
	}

	public void setRepository(ITeamRepository repository)
	{
		fRepository = repository;
	}

	/**
	 * @param target
	 *            tree node containing a system definition
	 * @return UUID of the contained system definition
	 */
	private UUID getUUIDof(Object target)
	{
		// Throws a ClassCastException unless target is a ReferenceTreeNode whose value is an
		// ISystemDefinition.
		ReferenceTreeNode node = (ReferenceTreeNode)target;
		ISystemDefinition systemDefintion = (ISystemDefinition)node.getValue();
		return systemDefintion.getItemId();
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// BUTTONS
	//
	// //////////////////////////////////////////////////////////////////////////
	@Override
	protected void okPressed()
	{
		// Collects the lines of every resolver in resolver order for the completion dialog.
		ArrayList<String> log = new ArrayList<String>();

		/*
		 * We need to perform a re-target using each resolver available.
		 */
		List<IConfigurationElement> resolvers = //
		fQuery.getResolvers();

		// Built once from the checked rows, then the same list is handed to every resolver.
		ArrayList<ReferenceTreeNode> referenceToProcess = generateListToProcess();

		for (Iterator<IConfigurationElement> iterator = resolvers.iterator(); iterator.hasNext();)
		{
			IConfigurationElement element = iterator.next();

			try
			{
				IReferenceResolver resolver = registry.getResolver(element);
				// A header line naming the resolver comes before that resolver's own lines.
				log.add(Messages.ReferenceReTargetDialog_2 + " " + resolver.getLoglabel()); //$NON-NLS-1$

				log.addAll(//
					resolver.reReference(referenceToProcess, fNewTarget, //
						(ISystemDefinition)fCurrentTarget.getValue(), //
						fRepository));
			}
			catch (InvocationTargetException ex)
			{
				// A resolver that fails adds one line with its extension id, and the loop goes on
				// with the next resolver.
				log.add(NLS.bind(Messages.ReferenceReTargetDialog_11, element.getAttribute("id"))); //$NON-NLS-1$
				ex.printStackTrace();
			}
		}

		// The dialog is closed before the log is shown, so the completion dialog opens on its own
		// new shell.
		super.okPressed();
		displayLog(log);
	}

	private ArrayList<ReferenceTreeNode> generateListToProcess()
	{
		ArrayList<ReferenceTreeNode> result = new ArrayList<ReferenceTreeNode>();

		Object[] selections = componentTableViewer.getCheckedElements();
		for (int i = 0; i < selections.length; i++)
		{
			result.add((ReferenceTreeNode)selections[i]);
		}

		return result;
	}

	private void displayLog(ArrayList<String> log)
	{
		// The completion dialog receives the log lines as an array.
		RetargetCompletedDialog completeDialog = new RetargetCompletedDialog(//
		new Shell(), log.toArray(new String[log.size()]), fCurrentTarget);
		completeDialog.open();
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// GETTERS/SETTERS
	//
	// //////////////////////////////////////////////////////////////////////////

	public IReferenceSearchQuery getQuery()
	{
		return query;
	}

	public void setQuery(IReferenceSearchQuery query)
	{
		this.query = query;
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// INNER CLASSES
	//
	// //////////////////////////////////////////////////////////////////////////
	public class RetargetCompletedDialog extends Dialog
	{
		/**
		 * Shown through the details dialog, not in this dialog itself.
		 */
		public String[] log;
		private final ReferenceTreeNode fCurrentTarget;

		protected RetargetCompletedDialog(Shell parentShell, String[] log, ReferenceTreeNode fCurrentTarget)
		{
			super(parentShell);
			this.log = log;
			this.fCurrentTarget = fCurrentTarget;
		}

		protected RetargetCompletedDialog(IShellProvider parentShell, String[] log, ReferenceTreeNode fCurrentTarget)
		{
			super(parentShell);
			this.log = log;
			this.fCurrentTarget = fCurrentTarget;
		}

		@Override
		protected void setShellStyle(int newShellStyle)
		{
			super.setShellStyle(newShellStyle | SWT.RESIZE);
		}

		@Override
		protected void configureShell(Shell newShell)
		{
			super.configureShell(newShell);
			if (fCurrentTarget != null)
			{
				// The title is set only when a target was passed in; the text itself does not
				// depend on the target.
				newShell.setText(Messages.ReTargetCompleted);
			}
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent)
		{
			// OK is the default button; Details opens the full log.
			createButton(parent, IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL, false);
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		}

		@Override
		protected void buttonPressed(int buttonId)
		{
			if (buttonId == IDialogConstants.DETAILS_ID)
			{
				// Opens the log viewer, then closes this completion dialog through okPressed.
				showDetails();
				okPressed();
			}
			else
			{
				super.buttonPressed(buttonId);
			}
		}

		private void showDetails()
		{
			ReTargetLogDialog logDisplayer = new ReTargetLogDialog(new Shell());
			logDisplayer.setLog(log);
			logDisplayer.setfCurrentTarget(fCurrentTarget);
			logDisplayer.open();
		}
	}

	/**
	 * This class handles the content of the table in the Display panel.
	 */
	protected class ComponentSelectionTableContentProvider implements IStructuredContentProvider
	{

		private List<ReferenceTreeNode> contentList = null;

		@Override
		public Object[] getElements(Object inputElement)
		{
			// Returns null until inputChanged has run at least once.
			return contentList == null ? null : contentList.toArray();
		}

		@Override
		public void dispose()
		{}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			// Rebuilt on every input change from fCurrentReferences, dropping archived system
			// definitions, so that list must not be null.
			contentList = new ArrayList<ReferenceTreeNode>();

			//Copy fCurrentReferences only if not archived to the content
			for (Iterator<ReferenceTreeNode> iterator = fCurrentReferences.iterator(); iterator.hasNext();)
			{
				ReferenceTreeNode child = iterator.next();
				if (referenceNotArchived(child))
				{
					contentList.add(child);
				}
			}
		}
	}

	protected class ComponentSelectionTableLabelProvider implements ITableLabelProvider
	{

		@Override
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex)
		{
			// Every column shows the node's path; the column index is ignored.
			return ((ReferenceTreeNode)element).getPath();
		}

		@Override
		public void addListener(ILabelProviderListener listener)
		{}

		@Override
		public void dispose()
		{}

		@Override
		public boolean isLabelProperty(Object element, String property)
		{
			// No property change requires the labels to be refreshed.
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener)
		{}
	}
}
