/*
 * Shows a dialog for one build result record that describes three promotion steps: metadata,
 * source files and a target build request. Three getters report which steps to run. The
 * constructor asks the repository whether metadata and source files were already promoted. A step
 * already done starts deselected, and its label gets a completed icon and an italic suffix. The
 * metadata check looks for an artifact contribution whose file name starts with the prefix that
 * PromoteMetadataOperation gives its report file. Selection events update the three flags and
 * recompute the dialog status.
 */
package com.ibm.team.enterprise.internal.promotion.ui.dialogs;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.model.dto.BuildResultRecord;
import com.ibm.team.enterprise.internal.promotion.ui.PromotionUIPlugin;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to promote BuildResults
 */
public class PromoteBuildResultDialog extends StatusDialog implements SelectionListener {

	/**
	 * Styled labels for the three steps, assigned in createPromotionLabels.
	 */
	private StyledText metadataLabel;
	private StyledText sourceLabel;
	private StyledText targetLabel;	

	/**
	 * Checkboxes for the same three steps; they are assigned only in createPromotionButtons.
	 */
	private Button metadataButton;
	private Button sourceButton;	
	private Button targetButton;

	/**
	 * The isPromoting getters return these flags. All start true, and the constructor clears the
	 * first two when the repository says that step is already done.
	 */
	private boolean fIsPromotingMetadata = true;
	private boolean fIsPromotingSource = true;
	private boolean fIsRequestingTargetBuild = true;

	private BuildResultRecord fBuildRecord;

	/**
	 * Create a new instance of this dialog.
	 * @param parentShell The parent shell for this dialog.
	 * @param buildRecord The build result record to be promoted.
	 */
	public PromoteBuildResultDialog(Shell parentShell, BuildResultRecord buildRecord) {
		super(parentShell);
		fBuildRecord = buildRecord;
		// If this check throws, an error box opens and the flag keeps its default of true.
		try {
			fIsPromotingMetadata = !isMetadataPromoted(fBuildRecord);			
		} catch (TeamRepositoryException e) {
			MessageDialog.openError(parentShell, Messages.PromoteBuildResultDialog_INIT_ERROR_TITLE, Messages.PromoteBuildResultDialog_INIT_ERROR_TEXT);
			// If we couldn't tell if the metadata had been promoted, default to letting the user decide to do it.
			e.printStackTrace();
		}
		// A separate try block, so a failed metadata check does not skip the source check.
		try {
			fIsPromotingSource = !isSourceCodePromoted(fBuildRecord);			
		} catch (TeamRepositoryException e) {
			MessageDialog.openError(parentShell, Messages.PromoteBuildResultDialog_INIT_ERROR_TITLE, Messages.PromoteBuildResultDialog_INIT_ERROR_TEXT);
			// If we couldn't tell if the source code had been promoted, default to letting the user decide to do it.
			e.printStackTrace();
		}
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		Button returnButton;
		// Only the OK button is relabelled as the promote action; every other id keeps the label
		// it was given.
		if (id == IDialogConstants.OK_ID) { 
			returnButton = super.createButton(parent, id, Messages.PromoteBuildResultDialog_PromoteButtonLabel, defaultButton);
		} else {
			returnButton = super.createButton(parent, id, label, defaultButton);
		}
		// Each button takes focus as it is created, so the button created last keeps the focus.
		returnButton.setFocus();
		return returnButton;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.PromoteBuildResultDialog_Label);

		// dialog area
		Composite dialogAreaComposite = (Composite)super.createDialogArea(parent);
		// Two columns: a step row puts an optional icon before its styled label, and description
		// rows span both columns.
		dialogAreaComposite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(GridData.FILL_BOTH);
		dialogAreaComposite.setLayoutData(gridData);	

		// create the description label
		Composite labelComposite = new Composite(dialogAreaComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(labelComposite);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(labelComposite);

		Label descriptionLabel = new Label(labelComposite, SWT.WRAP);
		GridData labelData= new GridData();
		// The width hint of 400 makes the SWT.WRAP label wrap instead of widening the dialog.
		labelData.widthHint = 400;
		labelData.horizontalAlignment= GridData.FILL;		
		descriptionLabel.setLayoutData(labelData);
		descriptionLabel.setText(Messages.PromoteBuildResultDialog_Description);

		createSpacer(dialogAreaComposite, 10, 2);

		createPromotionLabels(dialogAreaComposite);

		return dialogAreaComposite;
	}

	private void createPromotionLabels(Composite parent) {

		// The suffix and icon appear when the flag is false, meaning the repository reported
		// metadata as already promoted.
		metadataLabel = createStyledLabel(parent, Messages.PromoteBuildResultDialog_PromoteMetadataCheckboxLabel, !fIsPromotingMetadata);

		Label metadataButtonLabel = new Label(parent, SWT.WRAP);
		metadataButtonLabel.setText(Messages.PromoteBuildResultDialog_PromoteMetadataCheckboxDescription);
		metadataButtonLabel.setLayoutData(getLabelLayoutData());

		createSpacer(parent, 10, 2);

		sourceLabel = createStyledLabel(parent, Messages.PromoteBuildResultDialog_PromoteSourceFilesCheckboxLabel, !fIsPromotingSource);

		Label sourceButtonLabel = new Label(parent, SWT.WRAP);
		sourceButtonLabel.setText(Messages.PromoteBuildResultDialog_PromoteSourceFilesCheckboxDescription);
		sourceButtonLabel.setLayoutData(getLabelLayoutData());

		createSpacer(parent, 10, 2);

		// The target build request is never shown as completed, so it gets no suffix.
		targetLabel = createStyledLabel(parent, Messages.PromoteBuildResultDialog_RequestTargetBuildCheckboxLabel, false);

		Label targetButtonLabel = new Label(parent, SWT.WRAP);
		targetButtonLabel.setText(Messages.PromoteBuildResultDialog_RequestTargetBuildCheckboxDescription);
		targetButtonLabel.setLayoutData(getLabelLayoutData());
	}

	/**
	 * Builds one step label with bold main text, plus " - " and an italic completed suffix when
	 * showSuffix is set. With the suffix, an icon label fills column one, so the text spans 1
	 * column. Without it, the text spans 2, so each row still fills the grid.
	 */
	private StyledText createStyledLabel(Composite parent, String mainLabelText, boolean showSuffix) {
		if(showSuffix) {
			Label imageLabel = new Label(parent, SWT.NONE);
			imageLabel.setImage(PromotionUIPlugin.getImage("icons/obj16/completedblds_obj.gif")); //$NON-NLS-1$

			GridData imageLayoutData = getImageLayoutData();
			imageLabel.setLayoutData(imageLayoutData);
		}

		StyledText newStyledLabel = new StyledText(parent, SWT.NONE);

		int mainTextLength = mainLabelText.length();
		// The suffix length is computed even when no suffix is shown, because only the style
		// ranges below use it.
		int suffixLength = Messages.PromoteBuildResultdialog_Status_TaskCompleted.length();
		String newLabelText = mainLabelText + (showSuffix ? " - " + Messages.PromoteBuildResultdialog_Status_TaskCompleted : "");
		newStyledLabel.setText(newLabelText);
		newStyledLabel.setLayoutData(getButtonLayoutData(showSuffix ? 1 : 2));
		newStyledLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// Example: main text of 10 chars and a suffix of 9 give a 22-char text. Range 0 is bold
		// over chars 0 to 9. Range 1 is italic from 13, length 9.
		StyleRange styleRanges[] = new StyleRange[showSuffix ? 2 : 1];
		styleRanges[0] = new StyleRange();
		styleRanges[0].start = 0;
		styleRanges[0].length = mainTextLength;
		styleRanges[0].fontStyle = SWT.BOLD;

		if(showSuffix) {
			// suffix starts after the " - " separator
			styleRanges[1] = new StyleRange();
			styleRanges[1].start = mainTextLength + 3;
			styleRanges[1].length = suffixLength;
			styleRanges[1].fontStyle = SWT.ITALIC;
		}
		newStyledLabel.setStyleRanges(styleRanges);

		return newStyledLabel;
	}

	/**
	 * Builds checkbox rows that mirror the label rows, each box set from its flag. It then asks
	 * the repository again and disables the metadata and source boxes for steps already done. If a
	 * check throws, that box stays enabled.
	 */
	private void createPromotionButtons(Composite parent) {

		// metadata button creation
		metadataButton = new Button(parent, SWT.CHECK);
		metadataButton.setText(Messages.PromoteBuildResultDialog_PromoteMetadataCheckboxLabel);
		metadataButton.addSelectionListener(this);
		metadataButton.setLayoutData(getButtonLayoutData());
		metadataButton.setSelection(fIsPromotingMetadata);
		metadataButton.addSelectionListener(this);

		Label metadataButtonLabel = new Label(parent, SWT.WRAP);
		metadataButtonLabel.setText(Messages.PromoteBuildResultDialog_PromoteMetadataCheckboxDescription);
		metadataButtonLabel.setLayoutData(getLabelLayoutData());

		createSpacer(parent, 10, 2);

		// source code button creation
		sourceButton = new Button(parent, SWT.CHECK);
		sourceButton.setText(Messages.PromoteBuildResultDialog_PromoteSourceFilesCheckboxLabel);
		sourceButton.addSelectionListener(this);
		sourceButton.setLayoutData(getButtonLayoutData());
		sourceButton.setSelection(fIsPromotingSource);
		sourceButton.addSelectionListener(this);

		Label sourceButtonLabel = new Label(parent, SWT.WRAP);
		sourceButtonLabel.setText(Messages.PromoteBuildResultDialog_PromoteSourceFilesCheckboxDescription);
		sourceButtonLabel.setLayoutData(getLabelLayoutData());

		createSpacer(parent, 10, 2);

		// target build button creation
		targetButton = new Button(parent, SWT.CHECK);
		targetButton.setText(Messages.PromoteBuildResultDialog_RequestTargetBuildCheckboxLabel);
		targetButton.addSelectionListener(this);
		targetButton.setLayoutData(getButtonLayoutData());
		targetButton.setSelection(fIsRequestingTargetBuild);
		targetButton.addSelectionListener(this);

		Label targetButtonLabel = new Label(parent, SWT.WRAP);
		targetButtonLabel.setText(Messages.PromoteBuildResultDialog_RequestTargetBuildCheckboxDescription);
		targetButtonLabel.setLayoutData(getLabelLayoutData());

		// If we have already promoted the metadata, don't let the user promote it again.
		try {
			metadataButton.setEnabled(!isMetadataPromoted(fBuildRecord));
		} catch (TeamRepositoryException e) {
			// Nothing to do but let them try to promote the metadata...
		}
		// If we have already promoted the source files, don't let them promote it again.
		try {
			boolean canPromote = !isSourceCodePromoted(fBuildRecord);
			if(!canPromote) {
				// setSelection fires no selection event, so only the widget changes here.
				// fIsPromotingSource was already cleared by the constructor's identical query.
				sourceButton.setSelection(false);
			}
			sourceButton.setEnabled(canPromote);
		} catch (TeamRepositoryException e) {
			// Nothing to do but let them try to promote the source code...
		}
	}

	private GridData getButtonLayoutData() {
		return getButtonLayoutData(1);
	}

	/**
	 * The 15-pixel indent matches the label layout, so icons line up with the unadorned labels.
	 */
	private GridData getImageLayoutData() {
		GridData data = new GridData();
		data.horizontalIndent = 15;
		return data;
	}
	
	/**
	 * The span is 1 when an icon occupies the first column and 2 otherwise.
	 */
	private GridData getButtonLayoutData(int columnSpan) {
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 15;
		data.horizontalSpan = columnSpan;
		return data;
	}

	/**
	 * The indent of 25 plus the width hint of 375 gives 400, which matches the width hint of the
	 * top description label.
	 */
	private GridData getLabelLayoutData() {
		GridData data = new GridData(SWT.FILL);
		data.horizontalIndent = 25;
		data.widthHint = 375;
		data.horizontalSpan = 2;
		return data;
	}

	/**
	 * An empty label used as vertical padding; a span of 2 makes it take a whole row.
	 */
	private void createSpacer(Composite parent, int height, int horizontalSpan) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(""); //$NON-NLS-1$
		GridData gridData = new GridData(SWT.FILL);
		gridData.heightHint = height;
		gridData.horizontalSpan = horizontalSpan;
		label.setLayoutData(gridData);
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// Nothing to do here
	}

	/**
	 * Only the three checkboxes change a flag; any event is followed by revalidation.
	 */
	public void widgetSelected(SelectionEvent event) {
		if(event.getSource() == metadataButton) {
			fIsPromotingMetadata = metadataButton.getSelection();
		} else if(event.getSource() == sourceButton) {
			fIsPromotingSource = sourceButton.getSelection();
		} else if(event.getSource() == targetButton) {
			fIsRequestingTargetBuild = targetButton.getSelection();
		}
		validate();
	}

	/**
	 * Reports OK when all three flags are set. Otherwise it warns with the list of checked steps.
	 * That branch reads the checkbox widgets, not the flags, so the checkboxes must already exist.
	 * Example: metadata and target checked gives the list "metadata label, target label".
	 */
	private void validate() {
		IStatus status = Status.OK_STATUS;
		if(fIsPromotingMetadata && fIsPromotingSource && fIsRequestingTargetBuild) {
			if(!fIsPromotingMetadata && !fIsPromotingSource && !fIsRequestingTargetBuild) {
				status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.promotion.ui", Messages.PromoteBuildResultDialog_NoSelectionError); //$NON-NLS-1$
			}
		} else {
			String steps = ""; //$NON-NLS-1$
			steps = steps.concat(metadataButton.getSelection() ? getFormattedString(steps, Messages.PromoteBuildResultDialog_PromoteMetadataCheckboxLabel) : ""); //$NON-NLS-1$
			steps = steps.concat(sourceButton.getSelection() ? getFormattedString(steps, Messages.PromoteBuildResultDialog_PromoteSourceFilesCheckboxLabel) : ""); //$NON-NLS-1$
			steps = steps.concat(targetButton.getSelection() ? getFormattedString(steps, Messages.PromoteBuildResultDialog_RequestTargetBuildCheckboxLabel) : ""); //$NON-NLS-1$
			status = new Status(IStatus.WARNING, "com.ibm.team.enterprise.promotion.ui", Messages.bind(Messages.PromoteBuildResultDialog_SubsetSelectionWarning, steps)); //$NON-NLS-1$
		}

		updateStatus(status);
	}

	/**
	 * Adds ", " before the new text unless nothing has been gathered yet. Example: "" plus A gives
	 * "A", then "A" plus B adds ", B", giving "A, B".
	 */
	private String getFormattedString(String originalString, String stringToAdd) {
		if (originalString.equalsIgnoreCase("")) { //$NON-NLS-1$
			return stringToAdd;
		} else {
			return ", " + stringToAdd; //$NON-NLS-1$
		}
	}

	public boolean isPromotingMetadata() {
		return fIsPromotingMetadata;
	}

	public boolean isPromotingSource() {
		return fIsPromotingSource;
	}

	public boolean isPromotingTarget() {
		return fIsRequestingTargetBuild;
	}

	/**
	 * Returns false when the record has no build result, or when no artifact contribution has a
	 * matching file name. The repository comes from the origin of the build result's definition.
	 */
	private boolean isMetadataPromoted(BuildResultRecord record)
			throws TeamRepositoryException {

		IBuildResult recordResult = record.getBuildResult();
		if (recordResult != null) {

			ITeamRepository teamRepo = (ITeamRepository) recordResult.getBuildDefinition().getOrigin();
			ITeamBuildClient teamBuildClient = ClientFactory.getTeamBuildClient(teamRepo);
			IBuildResultContribution[] previousContributions = teamBuildClient.getBuildResultContributions(recordResult, new String[]{IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID}, new NullProgressMonitor());

			// If we have contributions of this type, check if they are the kind we've created previously...
			if(previousContributions.length > 0) {
				/* Check if a file already published as an artifact is of the form sourceCodeDataPromotion*.xml
				 * If it is, we know metadata was already promoted. */
				for(IBuildResultContribution contribution : previousContributions) {
					String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
					// This is the same prefix PromoteMetadataOperation passes to
					// File.createTempFile for its report, so a match means that operation
					// published here before.
					if(fileName.startsWith(PromoteMetadataOperation.RESULTS_FILE_PREFIX)) {
						return true;
					}
				}
				return false;
			}
		} 
		return false;
	}


	/**
	 * Delegates to the source files operation's completion check; repository exceptions pass to
	 * the caller, which handles them.
	 */
	private boolean isSourceCodePromoted(BuildResultRecord record) throws TeamRepositoryException {
		PromoteSourceFilesOperation op = new PromoteSourceFilesOperation(record);
		return op.isAlreadyComplete(new NullProgressMonitor());
	}

}
