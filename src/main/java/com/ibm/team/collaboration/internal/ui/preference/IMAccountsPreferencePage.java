package com.ibm.team.collaboration.internal.ui.preference;

import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.ui.CollaborationUIPlugin;
import com.ibm.team.collaboration.ui.preference.CollaborationAccountPreferencePage;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * The <b>IMAccountsPreferencePage</b> class implements the preference page for managing the user accounts used for the
 * collaboration via Instant Messaging.
 * </p>
 * 
 */
public final class IMAccountsPreferencePage extends CollaborationAccountPreferencePage {

    /*
     * Preferences Page Common Constants
     */
    public static final String PAGE_ID = "com.ibm.team.collaboration.ui.imAccountsPage"; //$NON-NLS-1$

    /*
     * State
     */
    private Button fShowPresenceTrim;

    /**
     * Creates a new <b>IMAccountsPreferencePage</b> instance by indicating the related preference page properties.
     */
    public IMAccountsPreferencePage() {
        // Passes the page id and title to the superclass.
        super(PAGE_ID, CollaborationMessages.IMAccountsPreferencePage_19);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.collaboration.ui.preference.CollaborationAccountPreferencePage#createAccountControls(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Composite createAccountControls(Composite parent) {
        /* check arguments */
        Assert.isNotNull(parent);
        /* create controls related to IM only preference page */
        fShowPresenceTrim = new Button(parent, SWT.CHECK);
        fShowPresenceTrim.setText(CollaborationMessages.IMAccountsPreferencePage_18);
        fShowPresenceTrim.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        // Always starts unchecked. The stored preference is not read back, so pressing OK without
        // touching the box stores false.
        fShowPresenceTrim.setSelection(false);
        // Adds a 4-pixel spacer row below the checkbox.
        createLabelSeparator(parent);
        // The checkbox was added straight to parent, so parent itself is returned and no new
        // composite is made.
        return parent;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.collaboration.ui.preference.CollaborationAccountPreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        /* check arguments */
        Assert.isNotNull(parent);
        /* create superclass content */
        Control control = super.createContents(parent);
        /* set the help to the control */
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.collaboration.ui.im_account_preferences"); //$NON-NLS-1$
        /* return the control */
        return control;
    }

    /**
     * <p>
     * Creates and returns a rule representing a labeled separator with a vertical space. This makes the look and feel
     * more pleasant.
     * </p>
     * 
     * @param parent The parent composite that will include the label.
     * @return the label separator created.
     */
    final Label createLabelSeparator(Composite parent) {
        /* check arguments */
        Assert.isNotNull(parent);
        /* create a separator label */
        Label labelSeparator = new Label(parent, SWT.NONE);
        /* make it not visible to simulate an empty row */
        labelSeparator.setVisible(false);
        // An invisible control still takes its cell in a GridLayout, because exclude is not set.
        // The label therefore still reserves this height.
        final GridData gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.BEGINNING;
        // A height of 4 pixels gives the gap for the empty row.
        gridData.heightHint = 4;
        labelSeparator.setLayoutData(gridData);
        /* return the control created */
        return labelSeparator;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.collaboration.ui.preference.CollaborationAccountPreferencePage#getAddAccountTitle()
     */
    @Override
    protected String getAddAccountTitle() {
        return CollaborationMessages.IMAccountsPreferencePage_21;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.collaboration.ui.preference.CollaborationAccountPreferencePage#getEditAccountTitle()
     */
    @Override
    protected String getEditAccountTitle() {
        return CollaborationMessages.IMAccountsPreferencePage_22;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.collaboration.ui.preference.CollaborationAccountPreferencePage#getPrimaryCapabilities()
     */
    @Override
    protected int getPrimaryCapabilities() {
        /* instant messaging capability */
        return 1;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.collaboration.ui.preference.CollaborationAccountPreferencePage#performDefaults()
     */
    @Override
    protected void performDefaults() {
        super.performDefaults();
        // Writes true to the store at once, without waiting for OK, and leaves the checkbox as it
        // was. A later OK overwrites it with the checkbox state.
        updateChangePresenceTrim(true);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
        // Stored before the superclass runs and whatever super.performOk returns, so Cancel is the
        // only way to avoid the write.
        updateChangePresenceTrim(fShowPresenceTrim.getSelection());
        return super.performOk();
    }

    /**
     * <p>
     * Updates the presence updates trim value.
     * </p>
     * 
     * @param value <b>true</b> if the preference is to show the presence trim, <b>false</b> otherwise.
     */
    private void updateChangePresenceTrim(boolean value) {
        IPreferenceStore store = CollaborationUIPlugin.getInstance().getPreferenceStore();
        // The default is set again on every write. With a default of true, storing true matches
        // the default, and a JFace preference store then drops the explicit entry.
        store.setDefault("com.ibm.team.collaboration.show.presence.trim", true); //$NON-NLS-1$
        store.setValue("com.ibm.team.collaboration.show.presence.trim", value); //$NON-NLS-1$
    }

}
