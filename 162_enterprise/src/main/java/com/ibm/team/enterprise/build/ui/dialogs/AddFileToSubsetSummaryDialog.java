/*
 * Shows a read-only summary of the files a subset rule matched, with an OK button to dismiss it.
 * The constructor stores the rule, repository, build definition, optional criteria and file array.
 * When the dialog opens, createDialogArea stacks a label, the rule's criteria summary (only when a
 * rule is given), a file count and a BuildableFilesViewer table. The viewer gets the criteria
 * first, then resolves the file paths, then receives the files as its table input.
 */
package com.ibm.team.enterprise.build.ui.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.ui.subset.editors.BuildableFilesViewer;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddFileToSubsetSummaryDialog extends TrayDialog {
	
    private IBuildSubsetRule rule;
    private List<ISubsetFileDesc> buildableFiles;
	
	private Text ruleSummaryField = null;
	private ITeamRepository repository;
    private IBuildDefinition buildDefinition;
    private List<ISubsetCriteria> criteria;

	public AddFileToSubsetSummaryDialog(IBuildSubsetRule rule, ISubsetFileDesc[] buildableFiles, Shell shell, ITeamRepository repository,
										IBuildDefinition buildDefinition) {		
		// Passing null criteria means setCriteria is never called on the viewer, so it keeps
		// whatever criteria it already has.
		this(rule, buildableFiles, shell, repository, buildDefinition, null);
	}

	public AddFileToSubsetSummaryDialog(IBuildSubsetRule rule, ISubsetFileDesc[] buildableFiles, Shell shell, ITeamRepository repository,
                                        IBuildDefinition buildDefinition, List<ISubsetCriteria> criteria) {
		super(shell);
		this.rule = rule;
		this.repository = repository;
		this.buildDefinition = buildDefinition;
		this.criteria = criteria;
		// Arrays.asList wraps the caller's array as a fixed-size view rather than copying it, and
		// a null array throws here.
		this.buildableFiles = Arrays.asList(buildableFiles);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.AddFileToSubsetSummaryDialog_TITLE);
		setHelpAvailable(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		// The width grab is only applied when the parent's layout data is GridData; any other
		// layout data is left untouched.
		if (composite.getLayoutData() instanceof GridData) {
			((GridData)composite.getLayoutData()).grabExcessHorizontalSpace = true;
		}

        // label
        Label label = new Label(composite, SWT.LEFT);
        label.setText(Messages.AddFileToSubsetSummaryDialog_CRITERIA_LABEL);
        GridDataFactory.fillDefaults().applyTo(label);

        //display the rule summary if the input is a rule
		if(rule != null) {
			
			// summary text box
			ruleSummaryField = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
			// The summary box is six text lines tall, so a line height of 15 pixels gives a
			// 90-pixel hint, with a 600-pixel width hint.
			int defaultHeightHint = ruleSummaryField.getLineHeight() * 6;		
			GridDataFactory.fillDefaults().hint(600, defaultHeightHint).grab(true, false).applyTo(ruleSummaryField);
			
			ruleSummaryField.setText(rule.getCriteriaSummary());
		}
		
		// label
		int size = buildableFiles.size();
        label = new Label(composite, SWT.LEFT);
        // The count comes from the list size, so three files bind "3" into the message.
        label.setText(NLS.bind(Messages.AddFileToSubsetSummaryDialog_NUMBER_OF_FILES_LABEL, new String[] {String.valueOf(size)}));
        GridDataFactory.fillDefaults().applyTo(label);

        BuildableFilesViewer buildableFilesViewer = new BuildableFilesViewer(repository, buildDefinition, null, false, true);
        buildableFilesViewer.createContents(composite);
        GridDataFactory.fillDefaults().minSize(600, 200).grab(true, true).applyTo(buildableFilesViewer.getMainComposite());

        // Criteria are only pushed to the viewer when supplied, and this happens before paths are
        // resolved and the input is set.
        if(criteria != null) {
            buildableFilesViewer.setCriteria(criteria);
        }

        buildableFilesViewer.resolvePaths(buildableFiles);
        // The files are added to the viewer's own collection, and that collection, not this
        // dialog's list, becomes the table input.
        buildableFilesViewer.getBuildableFiles().addAll(buildableFiles);
        buildableFilesViewer.getTableViewer().setInput(buildableFilesViewer.getBuildableFiles());
		
		return composite;
	}
	
	/**
	 * Only one button, OK, is created, and it is the default button, so the dialog offers no
	 * Cancel.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
		
	@Override
	protected boolean isResizable() {
		// Resizing lets the text box and table, which grab extra space, grow with the shell.
		return true;
	}

}
