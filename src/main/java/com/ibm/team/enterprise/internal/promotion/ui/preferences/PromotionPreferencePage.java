package com.ibm.team.enterprise.internal.promotion.ui.preferences;

import com.ibm.team.enterprise.internal.promotion.ui.PromotionUIPlugin;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page
 * that is contributed to the Preferences dialog.
 * <p>
 * This page is used to modify preferences only. They
 * are stored in the preference store that belongs to
 * the main plug-in class. That way, preferences can
 * be accessed directly via the preference store.
 */

public class PromotionPreferencePage extends PreferencePage implements
	IWorkbenchPreferencePage {

    /**
     * Key shared with PromotionPreferenceInitializer, which defaults it to true. Renaming it here
     * alone loses both saved values and that default.
     */
    public final static String PREF_PROMPT_PUBLISHING_BUILD_MAP = "promptPublishingBuildMapLinks"; //$NON-NLS-1$	

    private Button promptPublishingBuildMapLinksCheckbox;

    public PromotionPreferencePage() {
	super();

    }

    @Override
    protected Control createContents(Composite parent) {

	Composite main = new Composite(parent, SWT.NONE);
	GridLayoutFactory.fillDefaults().numColumns(1).applyTo(main);

	promptPublishingBuildMapLinksCheckbox = new Button(main, SWT.CHECK);
	promptPublishingBuildMapLinksCheckbox.setText(Messages.PromotionPreferencePage_PROMPT_PUBLISHING_BUILD_MAP_LABEL);
	// Reads the store set in init, so init must run before this.
	promptPublishingBuildMapLinksCheckbox.setSelection(getPreferenceStore().getBoolean(PREF_PROMPT_PUBLISHING_BUILD_MAP));

	return main;
    }

    public void init(IWorkbench workbench) {
	// createContents and performOk both use this store, so it has to be set before either runs.
	setPreferenceStore(PromotionUIPlugin.getDefault()
		.getPreferenceStore());
    }

    protected void performDefaults() {

	// Resets only the checkbox. Nothing is written to the store until performOk.
	promptPublishingBuildMapLinksCheckbox.setSelection(getPreferenceStore().getDefaultBoolean(PREF_PROMPT_PUBLISHING_BUILD_MAP));

	super.performDefaults();
    }

    public boolean performOk() {
	// The store changes only here, so Cancel leaves the saved value as it was.
	getPreferenceStore().setValue(PREF_PROMPT_PUBLISHING_BUILD_MAP, promptPublishingBuildMapLinksCheckbox.getSelection());
	return super.performOk();
    }

}
