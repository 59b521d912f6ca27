package com.ibm.team.process.rcp.ui;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

/**
 * A control containing buttons to create a new Jazz Repository or to select an
 * already existing one. If there are existing Jazz repositories the list of
 * repositories is shown.<br>
 * In order to cleanup the control use {@link #dispose()} and to listen at
 * Jazz repository selection changes register a {@link RepositorySelectionPart.IRepositorySelectionListener}
 * with the constructor. A second {@link IRepositorySelectionListener} provides
 * you with a mechanism to react on double clicks. In order to ask for the currently
 * selected Jazz repository use {@link #getTeamRepository()}
 * </p>
 */
public class RepositorySelectionPart {

	private TableViewer table;
	private Button useExistingRepo;
	private Button useNewRepo;
	private ITeamRepository result;
	private final IRepositorySelectionListener selectionListener;
	private final IRepositorySelectionListener doubleClickListener;

	/**
	 * Create an instance off this control.
	 * @param parent the composite containing this control
	 * @param listener the listener to be notified about repository selection changes
	 * @param doubleClickListener the listener to be notified about a double click on a repository
	 */
	public RepositorySelectionPart(Composite parent, IRepositorySelectionListener listener,
			IRepositorySelectionListener doubleClickListener) {
		// Both listeners are stored before createControl runs, because the table listeners it
		// registers call back into them.
		this.selectionListener = listener;
		this.doubleClickListener = doubleClickListener;

		createControl(parent);
	}

	/**
	 * Changes the layout of the table. The default implementation creates a table with single
	 * full-row selection and scroll bars.
	 * @param parent the parent composite in which this table is created
	 * @param layoutColumns number of columns this table is using in the grid
	 * @return the new table viewer object
	 */
	protected TableViewer createTable(Composite parent, int layoutColumns) {
		// SWT.SINGLE means getFirstElement() in notifyRepoSelected is the whole selection.
		Table t = new Table(parent, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);

		return new TableViewer(t);
	}

	/**
	 * The main method to create the control show in the repository selection
	 * part.
	 * @param parent the composite used as parent for this control
	 * @return the created composite containing this control.
	 */
	public Composite createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		useNewRepo = new Button(composite, SWT.RADIO);
		useNewRepo.setText(Messages.RepositorySelectionPart_0);
		useExistingRepo = new Button(composite, SWT.RADIO);
		useExistingRepo.setText(Messages.RepositorySelectionPart_1);
		table = createTable(composite, 1);
		// Asks for a 200 by 200 pixel table. The grid layout generated at the end keeps this
		// layout data.
		GridDataFactory.defaultsFor(table.getControl()).hint(200, 200).applyTo(table.getControl());
		table.setContentProvider(new ArrayContentProvider());
		table.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
		table.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				notifyDoubleClicked();
			}

		});

		// This runs before the selection listener is added, so preselecting the first repository
		// sets result without notifying selectionListener.
		initializeValues();
		// Applied after all child controls exist, so the buttons and table get the dialog font.
		Dialog.applyDialogFont(parent);
		table.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				notifyRepoSelected();
			}
		});
		// Only one of the two radio buttons has a listener. SWT sends a Selection event to the
		// radio button losing selection as well, so this handler also sees the switch to
		// useNewRepo.
		useExistingRepo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if (useNewRepo.getSelection())
					table.getTable().setEnabled(false);
				else
					table.getTable().setEnabled(true);
				// Called on both transitions, so choosing a new repository reports null.
				notifyRepoSelected();
			}
		});
		table.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = Messages.RepositorySelectionPart_2;
			}
		});

		GridLayoutFactory.fillDefaults().generateLayout(composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		return composite;
	}

	private void initializeValues() {
		final ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		table.setInput(repos);
		// With no known repositories only "new" can be chosen. The existing option and the table
		// stay disabled and result is null.
		if (repos.length == 0) {
			useNewRepo.setSelection(true);
			useExistingRepo.setSelection(false);
			useExistingRepo.setEnabled(false);
			table.getTable().setEnabled(false);
			result = null;
		} else {
			useNewRepo.setSelection(false);
			useExistingRepo.setSelection(true);
			table.getTable().setEnabled(true);
			// The first repository is preselected so that getTeamRepository() has a value before
			// any user action.
			result = repos[0];
			table.setSelection(new StructuredSelection(result));
		}
	}

	/**
	 * Reports null when the "new" option is active or the table has no selection.
	 * selectionListener is called without a null check, so the constructor's listener must not be
	 * null.
	 */
	private void notifyRepoSelected() {
		ITeamRepository repo = null;
		if (useExistingRepo.getSelection())
			repo = (ITeamRepository) ((IStructuredSelection) table.getSelection()).getFirstElement();
		result = repo;
		selectionListener.repositorySelected(repo);
	}

	/**
	 * Refreshes result first so the double-click listener gets the current row. The double-click
	 * listener is optional and is never passed null.
	 */
	private void notifyDoubleClicked() {
		notifyRepoSelected();

		if (useExistingRepo.getSelection() && result != null && doubleClickListener != null) {
			doubleClickListener.repositorySelected(result);
		}
	}

	/**
	 * Returns the selected repository. Might be null if no repository
	 * is selected.
	 * 
	 * @return the repo or null.
	 */
	public ITeamRepository getTeamRepository() {
		return result;
	}

	/**
	 * Disposes this control and frees all system resources allocated for
	 * this control instance. Afterwards the object is no longer usable.
	 */
	public void dispose() {
	}

	/**
	 * A listener to be notified about changes in the Jazz repository selection
	 * within this control.
	 * 
	 */
	public interface IRepositorySelectionListener {

		/**
		 * Notifies this listener that another repository has been selected by the user. May
		 * also be notified of repositories inside a mulitiselection. To check if the user really
		 * has selected a {@link ITeamRepository} use {@link Button#getSelection()}.
		 * @param newRepo a repository that was selected by the user or null if nothing was selected
		 */
		public void repositorySelected(ITeamRepository newRepo);

	}

}
