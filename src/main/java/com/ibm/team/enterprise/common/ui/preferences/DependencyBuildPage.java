/*
 * Preference page with two warning checkboxes and a build report page size spinner, all backed by
 * the plug-in's preference store. createContents loads each control from the store, performOk
 * writes all three back, and performDefaults resets them. The page size key and its fallback of
 * 500 match those in Utils.getCurrentBuildReportPageSize, so both treat a stored 0 as unset and
 * replace it with 500.
 */
package com.ibm.team.enterprise.common.ui.preferences;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.common.ui.IEnterprisePreferenceKey;
import com.ibm.team.enterprise.common.ui.nls.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Enterprise dependency build preference page.
 */
public class DependencyBuildPage extends PreferencePage implements IWorkbenchPreferencePage, IEnterprisePreferenceKey {

    // Min and max values for the page size spinner
	public static final int PAGE_SIZE_MAX_VALUE = 5000;
	/**
	 * The spinner enforces this lower bound, so a size saved through performOk is never 0 and
	 * never triggers the 500 fallback.
	 */
	public static final int PAGE_SIZE_MIN_VALUE = 1;
	private Button nonImpactSystemDefinitionWarningCheckbox;
	private Button warnPublishingBuildMapLinkCheckbox;
	private Spinner fPageSizeSpinner;

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
	public void init(IWorkbench workbench) {
		// Binds the page to the plug-in's store, which createContents, performOk and
		// performDefaults then read and write.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
	protected Control createContents(Composite parent) {
	    Composite composite = new Composite(parent, SWT.NONE);
		// A single column, so the two checkboxes and the page size group stack vertically.
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);

		nonImpactSystemDefinitionWarningCheckbox = new Button(composite, SWT.CHECK);
		nonImpactSystemDefinitionWarningCheckbox.setText(Messages.DependencyBuildPage_NON_IMPACT_SYSTEM_DEFINITION_WARNING);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nonImpactSystemDefinitionWarningCheckbox);
		// The checkbox shows the user's saved value, or the default-scope value when nothing has
		// been saved.
		nonImpactSystemDefinitionWarningCheckbox.setSelection(getPreferenceStore().getBoolean("nonImpactSystemDefinitionWarningPreferenceId"));
		
		warnPublishingBuildMapLinkCheckbox = new Button(composite, SWT.CHECK);
		warnPublishingBuildMapLinkCheckbox.setText(Messages.DependencyBuildPage_PROMPT_PUBLISHING_BUILD_MAP_LABEL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(warnPublishingBuildMapLinkCheckbox);
		warnPublishingBuildMapLinkCheckbox.setSelection(getPreferenceStore().getBoolean("promptPublishingBuildMapLinks"));
		
		//Build report page size
		createPageSizeConfiguration(composite);
		return composite;
	}
	
    /*
     * Label and spinner control for page size preference
     */
    private void createPageSizeConfiguration(Composite parent) {
        // Build report page size config parameters
        Group pageSizeGroup = new Group(parent, SWT.NONE);
        pageSizeGroup.setText(Messages.BuildReportPreferencePage_CONFIG_GROUP_NAME);
        pageSizeGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        GridLayout iterationLayout = new GridLayout(2, false);
        // Two columns, so the inner composite holding the label and spinner sits in the first
        // column.
        pageSizeGroup.setLayout(iterationLayout);
        Composite comp = new Composite(pageSizeGroup, SWT.NONE);
        // Two columns put the label and spinner side by side on one row.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(comp);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);
        Label nameLabel = new Label(comp, SWT.NULL);
        nameLabel.setText(Messages.BuildReportPreferencePage_PAGE_SIZE_LABEL);
        nameLabel.setSize(100, 30);
        fPageSizeSpinner = new Spinner(comp, SWT.BORDER);
        fPageSizeSpinner.setMaximum(PAGE_SIZE_MAX_VALUE);
        // The range is 1 to 5000, so the user can choose neither 0 nor a value above 5000.
        fPageSizeSpinner.setMinimum(PAGE_SIZE_MIN_VALUE);

        // sets the user spefcified size
        int pageSize = getPreferenceStore().getInt("com.ibm.team.enterprise.build.ui.buildReport.preference.pageSizeUserConfigKey");
        // A stored 0 means no page size has been saved yet. In a new workspace this branch writes
        // 500 to both the store and the spinner; a stored 750 instead shows 750.
        if (pageSize == 0) {
            setToDefaults();
        } else {
            fPageSizeSpinner.setSelection(getPreferenceStore().getInt("com.ibm.team.enterprise.build.ui.buildReport.preference.pageSizeUserConfigKey"));
        }
        fPageSizeSpinner.setSize(100, 30);
        GridDataFactory.fillDefaults().indent(10, 0).applyTo(fPageSizeSpinner);
    }

	/**
	 * This must run only after fPageSizeSpinner is assigned, because it sets the spinner directly.
	 * It writes 500 into the store immediately rather than waiting for performOk.
	 */
	private void setToDefaults() {
	    getPreferenceStore().setValue("com.ibm.team.enterprise.build.ui.buildReport.preference.pageSizeUserConfigKey", 500);
        fPageSizeSpinner.setSelection(500);
	}
	
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
	@Override
	protected void performDefaults() {
	    // The page size reset is saved at once, while the checkboxes below change only on screen
	    // until performOk stores them.
	    setToDefaults();
	    // getDefaultBoolean returns the default-scope value and ignores what the user saved.
	    nonImpactSystemDefinitionWarningCheckbox.setSelection(getPreferenceStore().getDefaultBoolean("nonImpactSystemDefinitionWarningPreferenceId"));
		warnPublishingBuildMapLinkCheckbox.setSelection(getPreferenceStore().getDefaultBoolean("promptPublishingBuildMapLinks"));
	    super.performDefaults();
	}

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
	@Override
	public boolean performOk() {
	    // sets the user spefcified size on page
	    int currentValue = fPageSizeSpinner.getSelection();
	    // The spinner keeps this value within 1 to 5000.
	    getPreferenceStore().setValue("com.ibm.team.enterprise.build.ui.buildReport.preference.pageSizeUserConfigKey", currentValue);
	    getPreferenceStore().setValue("nonImpactSystemDefinitionWarningPreferenceId", nonImpactSystemDefinitionWarningCheckbox.getSelection());
	    getPreferenceStore().setValue("promptPublishingBuildMapLinks", warnPublishingBuildMapLinkCheckbox.getSelection());
		return super.performOk();
	}
}
