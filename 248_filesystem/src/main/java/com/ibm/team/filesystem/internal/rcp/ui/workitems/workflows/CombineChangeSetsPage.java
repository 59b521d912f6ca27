/*
 * Builds the wizard page that lists the change sets being combined or duplicated and asks whether
 * the originals are discarded or suspended. The constructor stores the squash mode, the change-set
 * handles and their display nodes, and the mode chooses the message, header and question texts.
 * The table shows the nodes with the same labels and decorations as the local outgoing changes
 * view. The handle list is used only to size the table. The radio buttons set
 * discardOldChangeSets, which the wizard reads through getDiscardOldChangeSets, and suspend is the
 * default.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.client.workitems.internal.operations.CombineChangeSetsOperation.SquashMode;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.OutgoingChangeSetNode;
import com.ibm.team.filesystem.ui.changes.views.LocalSynchronizeDecorator;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesViewLabelProvider;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

/**
 * 
 * Wizard page to provide UI for the Combine Change Sets wizard.
 */
public class CombineChangeSetsPage extends WizardPage {

	/**
	 * Only its size is used on this page, to set the table height.
	 */
	private final List<IChangeSetHandle> oldChangeSets;
	/**
	 * These nodes are the table's rows.
	 */
	private final List<OutgoingChangeSetNode> outgoingNodes;
	/**
	 * Starts false to match the suspend button, which starts selected.
	 */
	private boolean discardOldChangeSets = false;
	private final SquashMode squashMode ;

	CombineChangeSetsPage(String title, SquashMode squashMode, List<IChangeSetHandle> outgoingChangeSets, List<OutgoingChangeSetNode> outgoingNodes) {
		super(title);

		setTitle(title);
		this.squashMode = squashMode;
		setMessage(squashMode ==  SquashMode.COMBINE ? Messages.CombineChangeSetsPage_Message : Messages.DuplicateChangeSetPage_Message);
		oldChangeSets = outgoingChangeSets;
		this.outgoingNodes = outgoingNodes;
	}

	@Override
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);

		initializeDialogUnits(composite);

		createTableControlsForChangeSets(composite);
		createRadioControlsForSuspendDiscard(composite);

		GridDataFactory.defaultsFor(composite).hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);

		setControl(composite);
		// The page is complete at once because the discard-or-suspend choice already has a
		// default.
		setPageComplete(true);		
	}

	private void createTableControlsForChangeSets(Composite parent) {

		Composite changeSetsComposite = new Composite(parent, SWT.NONE);
		initializeDialogUnits(changeSetsComposite);

		Label changeSetsLabel = new Label(changeSetsComposite, SWT.NONE);
		changeSetsLabel.setText(squashMode ==  SquashMode.COMBINE ? Messages.CombineChangeSetsPage_HeaderChangeSetList : Messages.DuplicateChangeSetPage_HeaderChangeSetList);

		Table changeSetsTable = new Table(changeSetsComposite, SWT.BORDER | SWT.SINGLE);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		changeSetsTable.setLayoutData(tableData);

		// decorate the list of old changeysets like the local outgoing changesets view
		final LocalWorkspaceChangesViewLabelProvider labelProvider = new LocalWorkspaceChangesViewLabelProvider(true);
		final LocalSynchronizeDecorator labelDecorator = new LocalSynchronizeDecorator(false);
	
		TableViewer changeSetsViewer = new TableViewer(changeSetsTable);	
		changeSetsViewer.setLabelProvider(new DecoratingLabelProvider(labelProvider, labelDecorator));
		// ArrayContentProvider takes the List as it is, so each node becomes one row.
		changeSetsViewer.setContentProvider(ArrayContentProvider.getInstance());
		changeSetsViewer.setInput(outgoingNodes);

		final int rows = 8; // # rows to display in viewer
		
		// layout
		int tableHeight = Math.min(oldChangeSets.size(), rows);

		// The width hint is 40 characters. Both hints apply to the enclosing composite, not to the
		// table.
		GridDataFactory.defaultsFor(changeSetsComposite).hint(convertWidthInCharsToPixels(40), convertHeightInCharsToPixels(tableHeight) ).grab(true, true).applyTo(changeSetsComposite);
		GridLayoutFactory.fillDefaults().numColumns(1).margins(0, 0).generateLayout(changeSetsComposite);
	}

	private void createRadioControlsForSuspendDiscard(Composite parent) {

		Composite radioButtonArea = new Composite(parent, SWT.SHADOW_ETCHED_IN);
		radioButtonArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(1, false);
		radioButtonArea.setLayout(gridLayout);

		// Create the label
		Label discardLabel = new Label(radioButtonArea, SWT.NONE);
		discardLabel.setText(squashMode ==  SquashMode.COMBINE ?  Messages.CombineChangeSetsPage_DiscardOrSuspend : Messages.DuplicateChangeSetPage_DiscardOrSuspend);

		GridData selectionLayout = new GridData();
		selectionLayout.grabExcessHorizontalSpace = true;
		selectionLayout.horizontalAlignment = SWT.FILL;
		// Indents both radio buttons under the question label.
		selectionLayout.horizontalIndent = 30 ;

		// Create the discard radio button
		Button discardRadioButton = new Button(radioButtonArea, SWT.RADIO);
		discardRadioButton.setText(Messages.CombineChangeSetsPage_Discard);
		// Discard starts unselected, so the old change sets are suspended unless the user chooses
		// otherwise.
		discardRadioButton.setSelection(false);		
		discardRadioButton.setEnabled(true);
		discardRadioButton.setLayoutData(selectionLayout);
		discardRadioButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {		
				discardOldChangeSets = true;
			}
		});

		// Create the suspend radio button  
		Button suspendRadioButton = new Button(radioButtonArea, SWT.RADIO);
		suspendRadioButton.setText(Messages.CombineChangeSetsPage_Suspend);
		// Selected by default, which matches the field's initial false value.
		suspendRadioButton.setSelection(true);
		suspendRadioButton.setEnabled(true);
		suspendRadioButton.setLayoutData(selectionLayout);
		suspendRadioButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) { 
				discardOldChangeSets = false;
			}
		});
	}

	/**
	 * Returns true only if the discard button was the last one clicked.
	 */
	public boolean getDiscardOldChangeSets() {
		return discardOldChangeSets;
	}
}
