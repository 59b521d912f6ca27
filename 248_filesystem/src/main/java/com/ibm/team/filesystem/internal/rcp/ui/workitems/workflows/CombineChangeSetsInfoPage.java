/*
 * Builds the wizard page that collects the comment for the resulting change set and a choice about
 * which work item it is linked to, and exposes those choices through getters that the wizard reads
 * afterwards. The constructor captures the initial comment, the squash mode and the work item that
 * is active at that moment. createControl then builds the comment area and the work-item area.
 * Edits in the comment box are copied into changeSetComment as they happen, and picking a recent
 * comment copies its full text into the box. The work-item area loads the active work item's full
 * record to label its first radio button, and its radio buttons and checkbox update the boolean
 * fields.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.client.workitems.internal.operations.CombineChangeSetsOperation.SquashMode;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.ui.changes.RenameChangeSetUtil;
import com.ibm.team.internal.filesystem.ui.TextBox;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.ClientModel;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CombineChangeSetsInfoPage extends WizardPage {
	/**
	 * The constructor replaces this value with the initial comment, and after that each
	 * "text.changed" event from the comment box replaces it again.
	 */
	private String changeSetComment ="";
	/**
	 * Becomes true only when the second radio button is clicked, and false again when the first
	 * one is clicked.
	 */
	private boolean selectWorkItem = false;
	/**
	 * Null when no work item is active. It decides the first radio button's label and whether the
	 * checkbox starts enabled.
	 */
	private IWorkItemHandle currentWorkItem;
	/**
	 * Changed only by the checkbox's own selection handler.
	 */
	private boolean removeOldChangeSetsFromWorkItem = false;
	private Button  removeOldChangeSetsCheckbox;
	private SquashMode squashMode ;
	
	public CombineChangeSetsInfoPage(String title, String initialComment, SquashMode squashMode)  { 
		super(title);
        setTitle(title);	
        this.squashMode = squashMode;
        setMessage(squashMode ==  SquashMode.COMBINE ? Messages.CombineChangeSetsPage_Message : Messages.DuplicateChangeSetPage_Message);
        this.changeSetComment = initialComment;
        // The active work item is read once, here, so activating a different one later does not
        // affect this page.
        this.currentWorkItem = ClientModel.getWorkItemActivationManager().getActiveWorkItem();
    }


	/**
	 * The comment area is built before the work-item area, so it appears above it. The page is
	 * marked complete at once because every choice has a default.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		initializeDialogUnits(composite);
		createTextControlsForComment(composite);
		createControlsForWorkItem(composite);
		
		GridDataFactory.defaultsFor(composite).hint(SWT.DEFAULT, SWT.DEFAULT).grab(false, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);

		setControl(composite);
		setPageComplete(true);		
	}

	private void createTextControlsForComment(Composite parent) {
		
		// create parent composite
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
				
		Label commentLabel = new Label(composite, SWT.WRAP);
		commentLabel.setText(Messages.CombineChangeSetsInfoPage_Comment);
		
		// create the comment text box
		final TextBox commentText = new TextBox(composite, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP, "", this.changeSetComment); //$NON-NLS-1$
		commentText.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// Keeping the field in step with each edit lets getChangeSetComment return the
				// current text at any time. An "ok.requested" event instead advances the wizard.
				if (event.getProperty().equals("text.changed")) { //$NON-NLS-1$
					changeSetComment = (String)event.getNewValue();
				} else if (event.getProperty().equals("ok.requested")) { //$NON-NLS-1$
					AdvanceableWizard.advance(getWizard());
				}
			}
		});

		// MRU
		final String previous = Messages.CombineChangeSetsInfoPage_LabelPreviousComment;
		Label mruLabel = new Label(composite, SWT.WRAP);
		mruLabel.setText(previous);
		
		
		// The combo is read-only, so it only offers earlier comments and never takes typed text.
		final Combo commentCombo = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
		GridData comboData = new GridData(SWT.FILL, SWT.FILL, true, false);
		comboData.widthHint = convertHorizontalDLUsToPixels(300);
		commentCombo.setLayoutData(comboData);

		// initialize comboBox with previous comments
		final List<String> comments = RenameChangeSetUtil.loadMruComments();
		for (String comment : comments) {
			commentCombo.add(ChangeSetLocationFactory.replaceLineEnding(comment, " ")); //$NON-NLS-1$
		}							
		// The label text is set as the combo's visible text before any entry is chosen.
		commentCombo.setText(previous);							
		commentCombo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				// The selection index maps straight into comments because the entries were added
				// to the combo in list order.
				commentText.setText(comments.get(commentCombo.getSelectionIndex()));
				commentText.setFocus();
			}
		});
		
		// layout
		GridDataFactory.defaultsFor(commentText.getComposite()).hint(SWT.DEFAULT, convertHeightInCharsToPixels(4) ).grab(true, true).applyTo(commentText.getComposite());
		
		commentText.setFocus();
	}
	
	
	/**
	 * Returns the complete work item, or null if the handle has no repository, if the fetch fails
	 * (the failure is logged and an error dialog is shown), or if the user cancels. The fetch runs
	 * forked and cancellable in the wizard container. The one-element array lets the anonymous
	 * runnable hand its result back, because it can only refer to final locals.
	 */
	private IWorkItem fetchWorkItem(final IWorkItemHandle workItemHandle, Composite composite)
	{
	    final IWorkItem[] workItemArr = new IWorkItem[] { null };
	    final ITeamRepository repo = (ITeamRepository) workItemHandle.getOrigin();
	    if (repo != null) {
	        try {
                getContainer().run(true, true, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                    {
                        try {
                            workItemArr[0] = (IWorkItem) repo.itemManager().fetchCompleteItem(workItemHandle, IItemManager.DEFAULT, monitor);
                        } catch (TeamRepositoryException e) {
                            // The repository exception is wrapped so it can leave run(). The outer
                            // handler unwraps it with getTargetException.
                            throw new InvocationTargetException(e);
                        }
                    }
                });
            } catch (InvocationTargetException e) {
                IStatus status = StatusUtil.newStatus(this, e.getTargetException());
                StatusUtil.log(status);
                ErrorDialog.openError(composite.getShell(),
                        Messages.ErrorCombineChangeSets_CurrentWorkItemFetchFailed,
                        null, status); 
            } catch (InterruptedException e) {
                // Just ignore
            }
	    }
	    return workItemArr[0];
	}
	
	
	/**
	 * The two radio buttons share one indented layout, so they line up under the question label.
	 * The checkbox follows them.
	 */
	private void createControlsForWorkItem(Composite parent) {
		String radioLabel;
		
		Composite workItemArea = new Composite(parent, SWT.SHADOW_ETCHED_IN);
		workItemArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		GridLayout gridLayout = new GridLayout(1, false);
		workItemArea.setLayout(gridLayout);
		
		// Create the label
		Label workItemLabel = new Label(workItemArea, SWT.NONE);
		workItemLabel.setText(Messages.CombineChangeSetsInfoPage_WorkItemQuestion);

		GridData selectionLayout = new GridData();
		selectionLayout.grabExcessHorizontalSpace = true;
		selectionLayout.horizontalAlignment = SWT.FILL;
		selectionLayout.horizontalIndent = 30 ;
		

		// Create the first radio button - associate with current work item
		Button dontSelectWorkItemButton = new Button(workItemArea, SWT.RADIO | SWT.WRAP);
		// Chooses the label: a no-work-item text when none is active, a text with the id when the
		// fetch succeeds, or a default text when the fetch returns null.
		radioLabel = null;
		if (this.currentWorkItem == null) {
		    radioLabel = Messages.CombineChangeSetsInfoPage_RadioNoWorkItem;
		} else {
		    // This fetch runs while the page is being created, so a progress indicator may appear
		    // before the page is shown.
		    IWorkItem workItem = fetchWorkItem(this.currentWorkItem, workItemArea);
		    if (workItem != null) {
		        radioLabel = NLS.bind(Messages.CombineChangeSetsInfoPage_RadioSelectCurrentWorkItem,
		                workItem.getId());
		    } else {
		        radioLabel = Messages.CombineChangeSetsInfoPage_DefaultCurrentWorkItem;
		    }
		}
		dontSelectWorkItemButton.setText(radioLabel);
		// The first button starts selected, which matches selectWorkItem starting as false.
		dontSelectWorkItemButton.setSelection(true);
		dontSelectWorkItemButton.setEnabled(true);
		dontSelectWorkItemButton.setLayoutData(selectionLayout);
		dontSelectWorkItemButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				selectWorkItem = false;
				setPageComplete(true);
				// With no active work item there is nothing to remove the old change sets from, so
				// the checkbox is cleared and disabled again.
				if (currentWorkItem == null) {
				    removeOldChangeSetsCheckbox.setEnabled(false);
                    removeOldChangeSetsCheckbox.setSelection(false);
				}
			}
		});

		// Create the second radio button  
		Button selectWorkItemButton = new Button(workItemArea, SWT.RADIO);
		radioLabel = Messages.CombineChangeSetsInfoPage_RadioSelectWorkItem;
		selectWorkItemButton.setText(radioLabel);
		selectWorkItemButton.setSelection(false);
		selectWorkItemButton.setEnabled(true);
		selectWorkItemButton.setLayoutData(selectionLayout);
		selectWorkItemButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				selectWorkItem = true;
				// Choosing another work item always enables the checkbox, even when no work item
				// is active.
				removeOldChangeSetsCheckbox.setEnabled(true);
				setPageComplete(true); 
			}
		});
		
		// Create the checkbox
		removeOldChangeSetsCheckbox = new Button(workItemArea, SWT.CHECK);
		String checkboxLabel = squashMode == SquashMode.COMBINE ? Messages.CombineChangeSetsInfoPage_CheckboxRemoveOldChangeSets : Messages.DuplicateChangeSetInfoPage_CheckboxRemoveOldChangeSets; 
		removeOldChangeSetsCheckbox.setText(checkboxLabel);
		removeOldChangeSetsCheckbox.setSelection(false);
		// The checkbox starts enabled only when a work item was active at construction.
		if (currentWorkItem != null) {
            removeOldChangeSetsCheckbox.setEnabled(true);
        } else {
            removeOldChangeSetsCheckbox.setEnabled(false);
        }
		removeOldChangeSetsCheckbox.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) { 
					removeOldChangeSetsFromWorkItem = removeOldChangeSetsCheckbox.getSelection();
			}
		});

		GridDataFactory.fillDefaults().grab(true, true).applyTo(workItemArea);
		GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(workItemArea);
	}
	
	public String getChangeSetComment() {
		return this.changeSetComment;
	}
	
	public boolean getSelectWorkItem() {
		return this.selectWorkItem;
	}

	public IWorkItemHandle getCurrentWorkItem()	{
	    return this.currentWorkItem;
	}
	
	public boolean getRemoveOldChangeSetsFromWorkItem() {
		return this.removeOldChangeSetsFromWorkItem;
	}

}
