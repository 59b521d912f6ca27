/*
 * Builds and runs an expandable Kerberos settings section (realm, KDC, configuration file path)
 * inside a login dialog, and validates and stores those settings through KerberosLoginUtils. The
 * constructor seeds the three string fields from KerberosLoginUtils; createContents builds the
 * widgets, fills them from those fields, then attaches modify listeners that copy each edit back
 * into the fields and call the validation callback. populate snapshots the current values as a
 * baseline only after a successful Kerberos login, so a later edit that departs from it sets
 * restartRequired. getValidationStatus judges the fields, and getLoginInfo writes them back to
 * KerberosLoginUtils.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.rcp.ui.ILoginInfoUIProvider;
import com.ibm.team.process.rcp.ui.IUIValidationCallback;
import com.ibm.team.process.rcp.ui.Messages;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;
import com.ibm.team.repository.client.internal.login.KerberosLoginUtils;
import com.ibm.team.repository.client.login.KerberosLoginInfo;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.osgi.service.prefs.Preferences;

public class KerberosLoginInfoUIProvider implements ILoginInfoUIProvider {

    /**
     * Written into all three combos by clear().
     */
    private static final String EMPTY_STRING = "";//$NON-NLS-1$

    /**
     * Parent node for the per-field combo history nodes ("kerberosRealm", "kerberosKdc",
     * "kerberosConfigpath").
     */
    private Preferences dialogPrefs;

    /**
     * Live values of the three settings; the modify listeners keep them equal to the combo texts
     * once the listeners are attached.
     */
    private String kerberosRealm = null;
    private String kerberosKdc = null;
    private String kerberosConfigPath = null;
    
    /**
     * Baseline from the last populate; null unless a Kerberos login had succeeded, and null
     * disables the restart check in the listeners.
     */
    private String oldKerberosRealm = null;
    private String oldKerberosKdc = null;
    private String oldKerberosConfigPath = null;
    /**
     * Set by the listeners when an edited value departs from the baseline; it makes
     * getValidationStatus return a warning and getLoginInfo ask KerberosLoginUtils for a restart.
     */
    private boolean restartRequired = false;
    
    private HistoryCombo kerberosRealmText;
    private HistoryCombo kerberosKdcText;
    private HistoryCombo kerberosConfigPathText;
    
    /**
     * Created once here and returned unchanged by every getLoginInfo call; the settings themselves
     * travel through KerberosLoginUtils.
     */
    private KerberosLoginInfo info;
    private ExpandableComposite kerberosComposite;
    
    private IUIValidationCallback validationCallback;
    
    private ControlDecoration kerberosRealmDec;
    private ControlDecoration kerberosKDCDec;
    private ControlDecoration kerberosPathDec;
    
    private Button btnBrowse;
    
    public KerberosLoginInfoUIProvider() {
        // Combo history lives under instance-scope preferences, in a node named after this class
        // inside the plug-in's node.
        dialogPrefs = getConfigPrefs().node("dialog");//$NON-NLS-1$
        info = new KerberosLoginInfo();
        kerberosRealm = KerberosLoginUtils.getKerberosRealm();
        kerberosKdc = KerberosLoginUtils.getKerberosKdc();
        kerberosConfigPath = KerberosLoginUtils.getKerberosConfigPath();
    }
    
    private Preferences getConfigPrefs() {
        IEclipsePreferences prefs = new InstanceScope().getNode("com.ibm.team.process.rcp.ui");//$NON-NLS-1$
        Preferences edilogPrefs = prefs.node(this.getClass().getName());
        return edilogPrefs;
    }
    
    /**
     * Returns a collapsed twistie section; the listener below re-lays out the surrounding UI
     * whenever the user expands or collapses it.
     */
    protected ExpandableComposite createExpandableSection(Composite parent) {
        final ExpandableComposite excomposite = new ExpandableComposite(parent, SWT.NONE, ExpandableComposite.TWISTIE
                | ExpandableComposite.CLIENT_INDENT);
        excomposite.setText(Messages.KerberosLoginInfoUIProvider_32);
        excomposite.setExpanded(false);
        excomposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        excomposite.addExpansionListener(new ExpansionAdapter() {

            @Override
            public void expansionStateChanged(ExpansionEvent e) {
                ExpandableComposite excomposite = (ExpandableComposite) e.getSource();
                Composite reflowParent = excomposite.getParent();

                // Walks up from the section and acts only on the first ScrolledComposite or Shell
                // met, then stops; if neither is found the loop ends at the top with no relayout.
                while (reflowParent != null) {
                    if (reflowParent instanceof ScrolledComposite) {
                        // Climbs five levels above the ScrolledComposite and lays out that
                        // ancestor and all its descendants, with redraw off so the relayout does
                        // not flicker.
                        reflowParent = reflowParent.getParent().getParent().getParent().getParent().getParent();
                        reflowParent.setRedraw(false);
                        reflowParent.layout(true, true);
                        reflowParent.setRedraw(true);
                        break;
                    } else if (reflowParent instanceof Shell) { // Reflow for dialog
                        // Inside a plain dialog the shell is resized to its preferred size so the
                        // expanded fields fit.
                        reflowParent.setSize(reflowParent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
                        break;
                    }
                    reflowParent = reflowParent.getParent();
                }
            }
        });
        excomposite.setLayout(new GridLayout());

        return excomposite;
    }
    
    /**
     * Order matters: the client must exist before populate fills its combos, and populate runs
     * before attachListeners so the initial fill does not update the fields or set
     * restartRequired.
     */
    public Control createContents(Composite parentComposite,
            IUIValidationCallback callback) {
        this.validationCallback = callback;
        Composite parent = new Composite(parentComposite, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        parent.setLayout(layout);
        kerberosComposite = createExpandableSection(parent);
        kerberosComposite.setClient(createAdvancedOptions(kerberosComposite));
        populate();
        attachListeners();
        kerberosComposite.setExpanded(true);
        kerberosComposite.setExpanded(false);
        
        // Validates once so the dialog reflects the initial state, such as a realm without a KDC.
        if (validationCallback != null) {
            validationCallback.validate();
        }
        
        return parent;
    }

    /**
     * Each listener also adds the text to the combo's saved history on every change.
     */
    private void attachListeners() {
        kerberosRealmText.getCombo().addModifyListener(new ModifyListener() {
            
            public void modifyText(ModifyEvent e) {
                Combo combo = kerberosRealmText.getCombo();
                kerberosRealm = combo.getText();
                kerberosRealmText.addToHistory();
                // Realm and KDC are compared ignoring case, so after a login with realm
                // "EXAMPLE.COM", typing "example.com" with the same KDC leaves restartRequired
                // false.
                if (oldKerberosRealm != null && oldKerberosKdc != null) { //if initial value is null, then the page initialization is not done yet.
                    // Compares against the current kerberosKdc field, so one edit can clear a flag
                    // that the other field's edit set, when both end up matching the baseline.
                    restartRequired = !(oldKerberosRealm.equalsIgnoreCase(kerberosRealm) && oldKerberosKdc.equalsIgnoreCase(kerberosKdc));
                }
                if (validationCallback != null) {
                    validationCallback.validate();
                }
            }
        });
        
        kerberosKdcText.getCombo().addModifyListener(new ModifyListener() {
            
            public void modifyText(ModifyEvent e) {
                Combo combo = kerberosKdcText.getCombo();
                kerberosKdc = combo.getText();
                kerberosKdcText.addToHistory();
                if (oldKerberosRealm != null && oldKerberosKdc != null) { //if initial value is null, then the page initialization is not done yet.
                    restartRequired = !(oldKerberosRealm.equalsIgnoreCase(kerberosRealm) && oldKerberosKdc.equalsIgnoreCase(kerberosKdc));
                }
                if (validationCallback != null) {
                    validationCallback.validate();
                }
            }
        });
        
        
        kerberosConfigPathText.getCombo().addModifyListener(new ModifyListener() {
            
            public void modifyText(ModifyEvent e) {
                Combo combo = kerberosConfigPathText.getCombo();
                kerberosConfigPath = combo.getText();
                kerberosConfigPathText.addToHistory();
                // The path is compared case-sensitively: a baseline of "/etc/krb5.conf" against
                // "/etc/KRB5.conf" sets restartRequired to true.
                if (oldKerberosConfigPath != null) { //if initial value is null, then the page initialization is not done yet.
                    restartRequired = !oldKerberosConfigPath.equals(kerberosConfigPath);
                }
                if (validationCallback != null) {
                    validationCallback.validate();
                }
            }
        });
    }
    
    /**
     * Sizes a combo to fill its cell with a width hint of 32 average characters of the dialog
     * font, and returns the GridData so the caller can widen its span.
     */
    private GridData setControlGridData(Control ctrl) {
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);

        // A GC holds a native resource, so it is disposed in the finally block even if font
        // metrics fail.
        GC gc = new GC(Display.getDefault());
        try {
            gc.setFont(JFaceResources.getDialogFont());
            gd.widthHint = Dialog.convertWidthInCharsToPixels(
                    gc.getFontMetrics(), 32);
        } finally {
            gc.dispose();
        }
        ctrl.setLayoutData(gd);
        return gd;
    }
    
    /**
     * Three-column grid: realm and KDC rows are a label plus a combo spanning two columns, and the
     * path row is a label, a combo and the Browse button.
     */
    private Composite createAdvancedOptions(
            ExpandableComposite kerberosComposite) {
        Composite parent = new Composite(kerberosComposite, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginLeft = 5;
        parent.setLayout(layout);
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        final Label kerberosRealmID = new Label(parent, SWT.NONE);
        kerberosRealmID.setText(Messages.KerberosLoginInfoUIProvider_28);
        kerberosRealmText = new HistoryCombo(parent, dialogPrefs.node("kerberosRealm"), false);//$NON-NLS-1$
        setControlGridData(kerberosRealmText.getCombo()).horizontalSpan = 2;
        // Screen readers get the label's text as the combo's accessible name.
        kerberosRealmText.getControl().getAccessible()
        .addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent e) {
                e.result = kerberosRealmID.getText();
            }
        });
        
        // Information marker shown only when the value is preset and the combo is disabled; see
        // setKerberosRealmTextValue.
        kerberosRealmDec = new ControlDecoration(kerberosRealmText.getControl(), SWT.TOP | SWT.LEFT);
        kerberosRealmDec.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
        kerberosRealmDec.setDescriptionText(Messages.KerberosLoginInfoUIProvider_33);
        kerberosRealmDec.hide();
        
        final Label kerberosKdcID = new Label(parent, SWT.NONE);
        kerberosKdcID.setText(Messages.KerberosLoginInfoUIProvider_29);
        kerberosKdcText = new HistoryCombo(parent, dialogPrefs.node("kerberosKdc"), false);//$NON-NLS-1$
        setControlGridData(kerberosKdcText.getCombo()).horizontalSpan = 2;
        kerberosKdcText.getControl().getAccessible()
        .addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent e) {
                e.result = kerberosKdcID.getText();
            }
        });
        
        kerberosKDCDec = new ControlDecoration(kerberosKdcText.getControl(), SWT.TOP | SWT.LEFT);
        kerberosKDCDec.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
        kerberosKDCDec.setDescriptionText(Messages.KerberosLoginInfoUIProvider_33);
        kerberosKDCDec.hide();
        
        final Label kerberosConfigPathID = new Label(parent, SWT.NONE);
        kerberosConfigPathID.setText(Messages.KerberosLoginInfoUIProvider_30);
        kerberosConfigPathText = new HistoryCombo(parent, dialogPrefs.node("kerberosConfigpath"), false);//$NON-NLS-1$
        // No span here, since the third column holds the Browse button.
        setControlGridData(kerberosConfigPathText.getCombo());
        kerberosConfigPathText.getControl().getAccessible()
        .addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent e) {
                e.result = kerberosConfigPathID.getText();
            }
        });
        
        kerberosPathDec = new ControlDecoration(kerberosConfigPathText.getControl(), SWT.TOP | SWT.LEFT);
        kerberosPathDec.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
        kerberosPathDec.setDescriptionText(Messages.KerberosLoginInfoUIProvider_33);
        kerberosPathDec.hide();
        
        this.btnBrowse = new Button(parent, SWT.PUSH);
        this.btnBrowse.setText(Messages.KerberosLoginInfoUIProvider_1);
        this.btnBrowse.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                  // Opens a file chooser listing "krb5.*" files first, with all files as the
                  // second filter.
                  Shell active = Display.getCurrent().getActiveShell();
                  FileDialog dialog = new FileDialog (active);
                  dialog.setFilterExtensions(new String [] {"krb5.*", "*.*"});  //$NON-NLS-1$//$NON-NLS-2$
                  dialog.setFilterNames (new String [] {Messages.KerberosLoginInfoUIProvider_37, Messages.KerberosLoginInfoUIProvider_38});
                  dialog.setText(Messages.KerberosLoginInfoUIProvider_2);
                  
                  String location = dialog.open ();
                  // Cancel returns null and leaves the path unchanged; a chosen file goes through
                  // the combo so the modify listener updates the field and revalidates.
                  if (location != null) {
                      kerberosConfigPathText.getCombo().setText(location);
                  }
            }
        });
        
        return parent;
    }

    /**
     * Must run after editing: it flags a restart if the baseline changed, then stores the three
     * field values, which may be null or empty, in KerberosLoginUtils.
     */
    public ILoginInfo2 getLoginInfo() {
        if(restartRequired)
            KerberosLoginUtils.restartRequired();
        KerberosLoginUtils.setKerberosRealm(kerberosRealm);
        KerberosLoginUtils.setKerberosKdc(kerberosKdc);
        KerberosLoginUtils.setKerberosConfigPath(kerberosConfigPath);
        
        return info;
    }

    /**
     * The given login info and rememberPassword flag are not used; both overloads just refill the
     * UI from the current fields.
     */
    public void populate(ILoginInfo2 loginInfo)
            throws SavedPasswordNotObtainedException {
        populate(loginInfo, true);
    }

    public void populate(ILoginInfo2 loginInfo, boolean rememberPassword)
            throws SavedPasswordNotObtainedException {
        populate();
    }
    
    /**
     * Safe before createContents: with no widgets the setters below do nothing and only the
     * baseline is taken.
     */
    private void populate() {
        if (kerberosComposite != null && !kerberosComposite.isDisposed()) {
            kerberosComposite.setExpanded(false);
        }
        
        // Without a successful login there is nothing to restart, so the baseline is cleared and
        // the listeners skip the restart check.
        if (KerberosLoginUtils.isSuccessfullyLoggedIn()) {
            oldKerberosRealm = kerberosRealm;
            oldKerberosKdc = kerberosKdc;
            oldKerberosConfigPath = kerberosConfigPath;
        } else {
            oldKerberosRealm = null;
            oldKerberosKdc = null;
            oldKerberosConfigPath = null;
        }
        setKerberosRealmTextValue(kerberosRealm);
        setKerberosKdcTextValue(kerberosKdc);
        setKerberosConfigPathTextValue(kerberosConfigPath);
    }
    
    /**
     * True only for an existing path that is not a directory; a relative path resolves against the
     * process working directory.
     */
    private boolean isValidConfigFile(String kerberosConfigPath) {
        File file = new File(kerberosConfigPath);
        if(file.exists() && !file.isDirectory())
            return true;
        else
            return false;
    }

    
    /**
     * Empties the combos; the fields change only if the modify listeners are attached and fire.
     */
    public void clear() {
        setKerberosRealmTextValue(EMPTY_STRING);
        setKerberosKdcTextValue(EMPTY_STRING);
        setKerberosConfigPathTextValue(EMPTY_STRING);
    }

    /**
     * Does nothing for a null value or a missing or disposed combo; otherwise sets the text and
     * locks the combo with its marker shown when KerberosLoginUtils reports the realm as preset.
     */
    private void setKerberosRealmTextValue(String value) {
        boolean comboIsValid = kerberosRealmText != null && !kerberosRealmText.getCombo().isDisposed();
        if (value != null && comboIsValid) {
            kerberosRealmText.getCombo().setText(value);
            if (KerberosLoginUtils.isKerberosRealmPreset()) {
                kerberosRealmText.getCombo().setEnabled(false);
                kerberosRealmDec.show();
            } else {
                kerberosRealmText.getCombo().setEnabled(true);
                kerberosRealmDec.hide();
            }
        }
    }
    
    private void setKerberosKdcTextValue(String value) {
        boolean comboIsValid = kerberosKdcText != null && !kerberosKdcText.getCombo().isDisposed();
        if (value != null && comboIsValid) {
            kerberosKdcText.getCombo().setText(value);
            if (KerberosLoginUtils.isKerberosKdcPreset()) {
                kerberosKdcText.getCombo().setEnabled(false);
                kerberosKDCDec.show();
            } else {
                kerberosKdcText.getCombo().setEnabled(true);
                kerberosKDCDec.hide();
            }
        }
    }
    
    /**
     * Like the realm setter, but a preset path also disables the Browse button so the path cannot
     * be changed through the file dialog.
     */
    private void setKerberosConfigPathTextValue(String value) {
        boolean comboIsValid = kerberosConfigPathText != null && !kerberosConfigPathText.getCombo().isDisposed();
        if (value != null && comboIsValid) {
            kerberosConfigPathText.getCombo().setText(value);
            if (KerberosLoginUtils.isKerberosConfigPathPreset()) {
                kerberosConfigPathText.getCombo().setEnabled(false);
                btnBrowse.setEnabled(false);
                kerberosPathDec.show();
            } else {
                kerberosConfigPathText.getCombo().setEnabled(true);
                btnBrowse.setEnabled(true);
                kerberosPathDec.hide();
            }
        }
    }
    
    /**
     * Null and WARNING both count as valid; only an ERROR status makes this false.
     */
    public boolean isValid() {
        return !(getValidationStatus() != null && getValidationStatus().getSeverity() == IStatus.ERROR);
    }

    /**
     * Checks run in order and the first match wins, so a pending restart masks any field error; a
     * null return means no problem.
     */
    public IStatus getValidationStatus() {
        if (restartRequired || KerberosLoginUtils.isRestartRequired()) {
            return new Status(IStatus.WARNING, "com.ibm.team.process.rcp.ui", //$NON-NLS-1$
                    Messages.KerberosLoginInfoUIProvider_31);
        }
        else if ((isEmpty(kerberosKdc) && !isEmpty(kerberosRealm)) || (!isEmpty(kerberosKdc) && isEmpty(kerberosRealm))) {
            return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", //$NON-NLS-1$
                    Messages.KerberosLoginInfoUIProvider_35);
        }
        else if ((!isEmpty(kerberosConfigPath) && !isValidConfigFile(kerberosConfigPath))) {
            return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", //$NON-NLS-1$
                    Messages.KerberosLoginInfoUIProvider_36);
        }
        return null;
    }
    
    /**
     * Null and whitespace-only strings both count as empty.
     */
    private boolean isEmpty(String text) {
        return (text == null || text.trim().length() == 0);
    }

    /**
     * Only drops the callback; the listeners check for null, so later edits still update the
     * fields but no longer trigger validation.
     */
    public void dispose() {
        validationCallback = null;
    }
}
