/*
 * Wizard page that lets the user either create a new work item or pick an existing one from a
 * searchable list. createControl builds two radio buttons and then calls createTable, which lays
 * out a filter box, two check boxes and a WorkItemSelector whose table shows the results. Each
 * edit of the filter or toggle of a check box calls refreshResults, which starts a new search. A
 * status listener on the selector updates the progress label and page completeness as searches
 * start, stop or fail. isPageComplete and getWorkItem read widgets that createControl creates, so
 * they must not be called before it.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.jface.internal.IElementSelectorStatusListener;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelector;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page which prompts the user for a work item.
 */
public class PickWorkItemPage extends WizardPage {
	private Table table;
	private Button pickExistingWorkItem;
	private Button createNewWorkItem;
	String extendedDescription;
	/**
	 * Set from the constructor; when false the "create new" radio button is disabled, so only
	 * picking is possible.
	 */
	private boolean createWorkItem = false;
	private final IProjectAreaHandle projectAreaHandle;
	private Label progressLabel;
	private Text filterText;
	private WorkItemSelector workItemSelector;
	private Button ownerCheckBox;
	private Button stateCheckBox;
	/**
	 * Used only by the table's double-click handler, which does nothing while this is null.
	 */
	private IWizard wizard;

	/**
	 * An interface to a listener for repository selections
	 */
	public interface IRepositorySelectionListener {
		/**
		 * The supplied repository has been selected
		 *
		 * @param repository
		 */
		void repositorySelected(ITeamRepository repository);
	}

	public PickWorkItemPage(IWizard wizard, IProjectAreaHandle projectAreaHandle, boolean createWorkItem) {
		super(Messages.PickWorkItemPage_0);
		this.projectAreaHandle = projectAreaHandle;
		this.setTitle(Messages.PickWorkItemPage_0);
		this.setMessage(Messages.PickWorkItemPage_2);
		this.wizard = wizard;
		this.createWorkItem = createWorkItem;
	}

	/**
	 * Re-runs the search with the filter text, the owner check box state and the inverted state
	 * check box. With the defaults (owner checked, state unchecked) this passes true and true.
	 */
	private void refreshResults() {
		workItemSelector.setSearchParameters(filterText.getText(),
				ownerCheckBox.getSelection(), !stateCheckBox.getSelection());
	}

	/**
	 * Adds rows to parent in this order: label and progress row, filter box, check box row, then
	 * the selector table. It also installs the listeners that keep page completeness in step with
	 * the search. The one GridLayout object is set on three composites, so changing a field on it
	 * changes all of them.
	 */
	protected Table createTable(Composite parent, int iFlags) {
		Composite result = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		result.setLayout(gridLayout);
		result.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		// Create the label
		Label label = new Label(result, SWT.NONE);
		label.setFont(parent.getFont());
		label.setText(Messages.PickWorkItemPage_3);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		// Progress label
		progressLabel = new Label(result, SWT.RIGHT);
		progressLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Create the filter text box
		filterText = new Text(parent, SWT.BORDER);
		filterText.setFont(parent.getFont());
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2,
				1));
		filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				refreshResults();
			}
		});
		// Down arrow moves focus from the filter box into the results, so the user can go from
		// typing to choosing without the mouse.
		filterText.addKeyListener(new KeyListener(){
			public void keyReleased(KeyEvent e) {
			}
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ARROW_DOWN) {
					workItemSelector.setFocus();
				}
			}
		});

		// Create the owner and stalled checkboxes.
		result = new Composite(parent, SWT.NONE);
		result.setLayout(gridLayout);
		result.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		label = new Label(result, SWT.NONE);
		label.setText(Messages.PickWorkItemPage_4);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Composite filterComposite = new Composite(result, SWT.NONE);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		filterComposite.setLayout(gridLayout);
		filterComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		createFilterControls(filterComposite);

		GridData gd = null;
		int flags;
		flags = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;
		workItemSelector = new WorkItemSelector(projectAreaHandle, parent, flags, ""); //$NON-NLS-1$
		workItemSelector.setProjectArea(projectAreaHandle);
		// The selector writes its own progress text into this label, and the status listener below
		// also overwrites it.
		workItemSelector.setProgressLabel(progressLabel);

		workItemSelector.addStatusListener(new IElementSelectorStatusListener() {
			private boolean fIsError;

			// Clears the state as a fresh search start would, then recomputes completeness, which
			// is now false unless "create new" is chosen.
			public void reset() {
				started(null);
				setPageComplete(isPageComplete());
			}

			// Dropping the table selection here means a row picked before the new search no longer
			// counts once results change.
			public void started(String message) {
				fIsError = false;
				progressLabel.setText("");//$NON-NLS-1$
				workItemSelector.getTable().deselectAll();
			}

			public void progress(String message, double actualWork, int totalWork) {
				progressLabel.setText(Messages.PickWorkItemPage_7);
			}

			// After an error nothing is changed, so the error message stays. Otherwise, for
			// example, 3 results give the formatted count message and a complete page even if no
			// row is selected yet, while 0 results make the page incomplete.
			public void stopped() {
				if (!fIsError) {
					String message = null;
					int itemCount = workItemSelector.getItemCount();
					if (itemCount == 0) {
						message = Messages.PickWorkItemPage_ZeroWorkItemsFound;
						setPageComplete(false);
					} else if (itemCount == 1) {
						message = Messages.PickWorkItemPage_8;
						setPageComplete(true);
					} else {
						message = MessageFormat.format(Messages.PickWorkItemPage_9, Integer.valueOf(itemCount));
						setPageComplete(true);
					}
					progressLabel.setText(message);
				}
			}

			// Sets the flag so that the stopped call that follows leaves the label and
			// completeness as they are.
			public void error(CoreException e) {
				progressLabel.setText("");//$NON-NLS-1$
				fIsError = true;
				setErrorMessage(e.getMessage());
			}
		});

		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		Table table = workItemSelector.getTable();
		workItemSelector.getTable().addMouseListener(new MouseListener() {

			// Runs the wizard's finish logic, then sends a Selection event to the shell's default
			// button as if it had been pressed.
			public void mouseDoubleClick(MouseEvent e) {
				if (wizard != null) {
					wizard.performFinish();
					wizard.getContainer().getShell().getDefaultButton()
							.notifyListeners(SWT.Selection, new Event());
				}
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}

		});

		table.setLayoutData(gd);
		table.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				boolean pageComplete = isPageComplete();
				setPageComplete(pageComplete);
				if (pageComplete) {
					IWizardPage page = getNextPage();
					if (page != null) {
						getContainer().showPage(getNextPage());
					}
				}
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				setPageComplete(isPageComplete());
			}
		});

		// Starts the first search so that results appear before the user types anything.
		refreshResults();
		return workItemSelector.getTable();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Puts the cursor in the filter box each time the page is shown.
			filterText.setFocus();
		}
	}

	/**
	 * Owner starts checked and state starts unchecked, and each toggle re-runs the search. An
	 * override must still assign both check box fields, because refreshResults reads them.
	 */
	protected void createFilterControls(Composite result) {
		ownerCheckBox = new Button(result, SWT.CHECK);
		ownerCheckBox.setText(Messages.PickWorkItemPage_11);
		ownerCheckBox.setSelection(true);
		GridDataFactory.fillDefaults().applyTo(ownerCheckBox);
		ownerCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshResults();
			}
		});
		stateCheckBox = new Button(result, SWT.CHECK);
		stateCheckBox.setText(Messages.PickWorkItemPage_12);
		stateCheckBox.setSelection(false);
		GridDataFactory.fillDefaults().applyTo(stateCheckBox);
		stateCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshResults();
			}
		});
	}

	public void createControl(final Composite pParent) {
		Composite composite = new Composite(pParent, SWT.NONE);
		createNewWorkItem = new Button(composite, SWT.RADIO);
		createNewWorkItem.setText(Messages.PickWorkItemPage_13);
		// Choosing "create new" completes the page whatever the table holds.
		createNewWorkItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setPageComplete(true);
			}
		});
		createNewWorkItem.setEnabled(createWorkItem);
		pickExistingWorkItem = new Button(composite, SWT.RADIO);
		pickExistingWorkItem.setText(Messages.PickWorkItemPage_14);
		pickExistingWorkItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Choosing "pick existing" completes the page only while a result row is selected.
				setPageComplete(workItemSelector.getTable().getSelectionCount() > 0);
			}
		});
		table= createTable(composite, 1);
		GridDataFactory.defaultsFor(table).hint(600, 100).applyTo(table);

		Dialog.applyDialogFont(pParent);

		// SWT sends Selection to both radio buttons when the choice changes, so this one listener
		// also runs when "create new" is chosen. The search controls are disabled exactly while
		// "create new" is selected.
		pickExistingWorkItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (createNewWorkItem.getSelection()) {
					table.setEnabled(false);
					filterText.setEnabled(false);
					ownerCheckBox.setEnabled(false);
					stateCheckBox.setEnabled(false);
				} else {
					ownerCheckBox.setEnabled(true);
					stateCheckBox.setEnabled(true);
					table.setEnabled(true);
					filterText.setEnabled(true);
				}
			}
		});

		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins())
			.generateLayout(composite);
		// Setting the selection in code fires no Selection event, so the controls keep their
		// default enabled state.
		pickExistingWorkItem.setSelection(true);
		filterText.setFocus();
		setControl(composite);
	}

	@Override
	public boolean isPageComplete() {
		// True when a result row is selected or "create new" is chosen.
		boolean pageComplete = workItemSelector.getTable().getSelectionCount() > 0;
		pageComplete = pageComplete || createNewWorkItem.getSelection();
		return pageComplete;
	}

	/**
	 * Returns null when "create new" is chosen or the selector returns no handles; otherwise
	 * returns the first handle the selector returns.
	 */
	public IWorkItemHandle getWorkItem() {
		IWorkItemHandle[] workItemHandles = workItemSelector.getWorkItemHandles();
		if (createNewWorkItem.getSelection() || workItemHandles == null || workItemHandles.length == 0) {
			return null;
		}
		return (IWorkItemHandle) workItemHandles[0];
	}
}
