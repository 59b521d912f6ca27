/*
 * Collects the settings of one build item (build file, configuration, build type, log file, extra
 * arguments and working directory) and writes them into a MicrosoftBuildItem. create builds the
 * widgets, fills them from any item passed in, then validates with the message hidden so the OK
 * button starts in the right state. Edits to the build file name and configuration revalidate and
 * show the message; OK is enabled only while getErrorMessage returns null. okPressed either builds
 * a new item from the trimmed field values or updates the given one in place, and getBuildItem
 * hands back the result.
 */
package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.internal.common.MicrosoftBuildItem;
import com.ibm.team.build.internal.common.helper.ValidationHelper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class MicrosoftBuildInputDataDialog extends Dialog {

    protected String fTitle;

    protected Shell fParentShell;
    protected Label fErrorMessageLabel;
    protected Text fBuildFileNameText;
    protected Text fBuildConfigurationText;
    protected Combo fBuildTypeCombo;
    protected Text fBuildLogFileText;
    protected Text fAdditionalArgumentsText;
    protected Text fWorkingDirectoryText;
    protected MicrosoftBuildItem fBuildItem;
    /**
     * Used both as the initial text of each field and as the value a trimmed build file name is
     * compared against.
     */
    private String EMPTY = ""; //$NON-NLS-1$

    public MicrosoftBuildInputDataDialog(Shell parentShell, String title) {
        // A null item makes okPressed create a new item instead of updating one.
        this(parentShell, title, null);
    }

    public MicrosoftBuildInputDataDialog(Shell parentShell, String title, MicrosoftBuildItem buildItem) {
        super(parentShell);
        // The title is required; configureShell later shows it as the shell text.
        ValidationHelper.validateNotNull("title", title); //$NON-NLS-1$
        this.setShellStyle(getShellStyle() | SWT.RESIZE);
        fTitle = title;
        fParentShell = parentShell;
        fBuildItem = buildItem;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(fTitle);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite composite = (Composite) super.createDialogArea(parent);
        // Three columns: each label takes the first and its field spans the other two, while the
        // message labels span all three.
        composite.setLayout(new GridLayout(3, false));
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = 500;
        composite.setLayoutData(gridData);

        String messageShort = BuildUIDialogMessages.MicrosoftSolutionInputDataDialog_ADD_NEW_SOLUTION;

        createLabel(composite, messageShort, null);

        // Starts blank and in the platform's error text colour; validate writes the current
        // message into it.
        fErrorMessageLabel = createLabel(composite, EMPTY, JFaceColors.getErrorText(composite.getDisplay()));

        fBuildFileNameText = createText(composite, BuildUIDialogMessages.MicrosoftSolutionInputDataDialog_SOLUTION_LABEL, EMPTY, 2);
        // Only the build file name and configuration fields revalidate on change, and only the
        // file name is checked by getErrorMessage.
        fBuildFileNameText.addModifyListener(getBuildFileNameModifiedListener());
        fBuildFileNameText.setToolTipText(BuildUIDialogMessages.MicrosoftSolutionInputDataDialog_SOLUTION_DESC);

        fBuildConfigurationText = createText(composite, BuildUIDialogMessages.MicrosoftSolutionInputDataDialog_CONFIG_LABEL, EMPTY, 2);
        fBuildConfigurationText.addModifyListener(getBuildConfigModifiedListener());
        fBuildConfigurationText.setToolTipText(BuildUIDialogMessages.MicrosoftSolutionInputDataDialog_CONFIG_DESC);

        // The combo starts at "Build"; updateValues overwrites it when the given item has a build
        // type.
        fBuildTypeCombo = createBuildTypeCombo(composite, BuildUIDialogMessages.MicrosoftSolutionInputDataDialog_BUILD_TYPE_LABEL, "Build", 2); //$NON-NLS-1$
        fBuildTypeCombo.setToolTipText(BuildUIDialogMessages.MicrosoftSolutionInputDataDialog_BUILD_TYPE_DESC);

        fBuildLogFileText = createText(composite, BuildUIDialogMessages.MicrosoftSolutionInputDataDialog_BUILD_OUTPUT_LABEL, EMPTY, 2);
        fBuildLogFileText.setToolTipText(BuildUIDialogMessages.MicrosoftSolutionInputDataDialog_BUILD_OUTPUT_DESC);

        fAdditionalArgumentsText = createText(composite, BuildUIDialogMessages.MicrosoftSolutionInputDataDialog_BUILD_ADDITIONAL_ARG_LABEL, EMPTY, 2);
        fAdditionalArgumentsText.setToolTipText(BuildUIDialogMessages.MicrosoftSolutionInputDataDialog_BUILD_ADDITIONAL_ARG_DESC);

        fWorkingDirectoryText = createText(composite, BuildUIDialogMessages.MicrosoftSolutionInputDataDialog_WORKING_DIR_LABEL, EMPTY, 2);
        fWorkingDirectoryText.setToolTipText(BuildUIDialogMessages.MicrosoftSolutionInputDataDialog_WORKING_DIR_DESC);

        applyDialogFont(composite);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.build.ui.dialog_msbuilditem"); //$NON-NLS-1$

        return composite;
    }

    @Override
    public void create() {
        // The widgets and the OK button exist only after super.create, so filling values and
        // validating must follow it. Filling the fields fires the modify listeners, and
        // validate(true) afterwards clears any message they posted while still disabling OK if the
        // file name is empty.
        super.create();
        updateValues();
        validate(true);

    }

    private void updateValues() {
        if (fBuildItem != null) {
            fBuildFileNameText.setText(fBuildItem.getBuildFileName());
            fBuildConfigurationText.setText(fBuildItem.getBuildConfig());
            // A null build type keeps the combo's default; the other values are passed to setText
            // as returned.
            if (fBuildItem.getBuildType() != null){
                fBuildTypeCombo.setText(fBuildItem.getBuildType());
            }
            fAdditionalArgumentsText.setText(fBuildItem.getAdditionalArguments());
            fBuildLogFileText.setText(fBuildItem.getBuildLogFile());
            fWorkingDirectoryText.setText(fBuildItem.getWorkingDir());
        }
    }

    @Override
    protected void okPressed() {
        // The item is written only when there is no error message; the dialog is closed by
        // super.okPressed either way.
        if (getErrorMessage() == null) {
            // Unlike the text fields, the build type is taken untrimmed.
            String buildType = fBuildTypeCombo.getText();

            if (fBuildItem == null) {
                // Constructor order is file name, configuration, build type, additional arguments,
                // log file, working directory.
                fBuildItem = new MicrosoftBuildItem(fBuildFileNameText.getText().trim(), fBuildConfigurationText.getText().trim(), buildType, fAdditionalArgumentsText.getText()
                        .trim(), fBuildLogFileText.getText().trim(), fWorkingDirectoryText.getText().trim());
            } else {
                // The given item is changed in place, so any holder of that same object sees the
                // new values.
                fBuildItem.setBuildFileName(fBuildFileNameText.getText().trim());
                fBuildItem.setBuildConfig(fBuildConfigurationText.getText().trim());
                fBuildItem.setBuildLogFile(fBuildLogFileText.getText().trim());
                fBuildItem.setBuildType(buildType);
                fBuildItem.setAdditionalArguments(fAdditionalArgumentsText.getText().trim());
                fBuildItem.setWorkingDir(fWorkingDirectoryText.getText().trim());
            }
        }
        super.okPressed();
    }

    /**
     * Creates a wrapping label spanning all three columns; a null color leaves the default
     * foreground.
     */
    protected Label createLabel(Composite composite, String label, Color color) {
        Label errorMessageLabel = new Label(composite, SWT.WRAP);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 3;
        errorMessageLabel.setLayoutData(data);
        errorMessageLabel.setText(label);
        errorMessageLabel.setForeground(color);
        return errorMessageLabel;
    }

    /**
     * Utility method for creating a label & text box.
     */
    protected Text createText(Composite parent, String labelStr, String intialValue, int textHorizontalSpan) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(labelStr);
        label.setLayoutData(new GridData());
        // The text is a single-line bordered field that fills horizontally across the requested
        // number of columns.
        Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
        text.setText(intialValue);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = textHorizontalSpan;
        text.setLayoutData(gd);
        return text;
    }

    /**
     * Utility method for creating a label & build type combo box.
     */
    protected Combo createBuildTypeCombo(Composite parent, String labelStr, String intialValue, int textHorizontalSpan) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(labelStr);
        label.setLayoutData(new GridData());
        // A combo with SWT.NONE is editable, so a build type other than the two listed items can
        // be typed in.
        Combo text = new Combo(parent, SWT.NONE);
        String[] items = new String[2];
        items[0] = "Build"; //$NON-NLS-1$
        items[1] = "ReBuild"; //$NON-NLS-1$
        text.setItems(items);
        text.setText(intialValue);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = textHorizontalSpan;
        text.setLayoutData(gd);
        return text;
    }

    private ModifyListener getBuildFileNameModifiedListener() {
        return new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validate(false);
            }
        };
    }

    private ModifyListener getBuildConfigModifiedListener() {
        return new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validate(false);
            }
        };
    }

    /**
     * suppressError hides only the message; the OK button is enabled solely from whether a message
     * exists. Example: an empty file name with suppressError true leaves the label blank and OK
     * disabled.
     */
    protected void validate(boolean suppressError) {
        String message = getErrorMessage();
        if (message != null && !suppressError) {
            fErrorMessageLabel.setText(message);
        } else {
            fErrorMessageLabel.setText(EMPTY);
        }

        fErrorMessageLabel.redraw();

        Button ok = getButton(IDialogConstants.OK_ID);
        ok.setEnabled(message == null);
    }

    protected String getErrorMessage() {
        // Only the build file name is required, and whitespace-only text counts as empty, so "   "
        // fails.
        if (fBuildFileNameText.getText().trim().equals(EMPTY)) {
            return BuildUIDialogMessages.MicrosoftSolutionInputDataDialog_SOLUTION_FILE_REQUIRED;
        }

        return null;

    }

    /**
     * Null when no item was passed in and okPressed never built one, as after a cancel.
     */
    public MicrosoftBuildItem getBuildItem() {
        return fBuildItem;
    }

}
