/*
 * Builds the SWT form for a Jabber-style account, made of a composite with an optional identity
 * selector, a hook for subclass account fields, and an authentication group holding user id,
 * password and resource text fields. Every edit to those fields runs validateInput, which also
 * swaps the required or error decorations, and hands the resulting status to the account listener.
 * setAccountInfo fills password and resource directly, then resolves the user id in a background
 * job and writes it back on the display thread, enabling that field only then. The constructor's
 * order matters: font metrics are measured before the fields sized by them, and the first
 * validation runs only after all fields exist.
 */
package com.ibm.team.collaboration.internal.jabber.ui.preference;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.provider.CollaborationProvider;
import com.ibm.team.collaboration.core.provider.ICollaborationProvider;
import com.ibm.team.collaboration.internal.jabber.core.provider.AbstractJabberAccountInfo;
import com.ibm.team.collaboration.internal.jabber.ui.JabberMessages;
import com.ibm.team.collaboration.internal.jabber.ui.JabberUIPlugin;
import com.ibm.team.collaboration.ui.preference.AbstractCollaborationAccountControl;
import com.ibm.team.collaboration.ui.preference.CollaborationAccountControlConfiguration;
import com.ibm.team.collaboration.ui.preference.ICollaborationAccountListener;
import com.ibm.team.foundation.client.util.FoundationJob;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Subclasses can override createAccountControls to add fields and validateInput to apply their own
 * rules; both run from this constructor, before any subclass constructor body or field
 * initializer.
 */
abstract class AbstractJabberAccountControl extends AbstractCollaborationAccountControl {

    protected final Composite fComposite;

    protected final ICollaborationAccountListener fAccountListener;

    /**
     * Measured once from the dialog font and used to turn a width in characters into pixels for
     * the user id field.
     */
    protected final FontMetrics fFontMetrics;

    protected Text fUserIdField;

    protected ControlDecoration fUserIdDecoration;

    /**
     * Becomes true on the first modification of the user id field; until then an empty user id is
     * not reported as an error.
     */
    protected boolean fUserIdSet = false;

    protected Text fPasswordField;

    protected ControlDecoration fPasswordDecoration;

    /**
     * Becomes true on the first modification of the password field, so an empty password is only
     * flagged after the user has typed in it.
     */
    protected boolean fPasswordSet = false;

    protected Text fResourceField;

    protected AbstractJabberAccountControl(Composite parent, ICollaborationAccountListener accountListener, CollaborationAccountControlConfiguration configuration) {
        super(configuration);
        Assert.isNotNull(parent);
        Assert.isNotNull(accountListener);
        fAccountListener = accountListener;

        fComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        fComposite.setLayout(layout);
        GridData data = new GridData();
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        fComposite.setLayoutData(data);
        // A temporary GC reads the dialog font's metrics and is disposed at once, since only the
        // metrics are kept.
        GC gc = new GC(fComposite);
        gc.setFont(JFaceResources.getDialogFont());
        fFontMetrics = gc.getFontMetrics();
        gc.dispose();

        // The identity selector is added only when more than one identity is configured.
        if (getConfiguration().getIdentities().size() > 1) {
            createIdentityControl(fComposite);
        }

        createAccountControls();

        createAuthenticationControls();
        // Reports an initial status to the listener; validateInput reads every field, so it must
        // come after createAuthenticationControls.
        handleSettingsChanged();

    }

    /**
     * Empty hook called before the authentication group is built, so any subclass controls end up
     * above it in the one-column layout.
     */
    protected void createAccountControls() {

    }

    protected void createAuthenticationControls() {
        // One listener serves all three fields: it marks the user id or password as touched and
        // revalidates on every change, while resource edits revalidate without setting any flag.
        ModifyListener listener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (e.widget == fUserIdField) {
                    fUserIdSet = true;
                } else if (e.widget == fPasswordField) {
                    fPasswordSet = true;
                }
                handleSettingsChanged();
            }
        };

        Label label;
        GridData data;
        Group authenticationGroup = new Group(fComposite, SWT.NONE);
        authenticationGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        authenticationGroup.setText(JabberMessages.JabberAccountControl_5);
        authenticationGroup.setLayout(new GridLayout(2, false));

        label = new Label(authenticationGroup, SWT.NONE);
        label.setText(JabberMessages.JabberAccountControl_6);

        fUserIdField = new Text(authenticationGroup, SWT.BORDER);
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // 40 average characters of the dialog font, so the field width follows the font rather
        // than a fixed pixel count.
        data.widthHint = Dialog.convertWidthInCharsToPixels(fFontMetrics, 40);
        data.horizontalIndent = 4;
        fUserIdField.setLayoutData(data);
        // Disabled and showing placeholder text until the job in setAccountInfo resolves the user
        // id and enables it.
        fUserIdField.setEnabled(false);
        fUserIdField.setText(JabberMessages.JabberAccountControl_12);
        // The listener is added after the placeholder setText, so that text does not count as a
        // user edit and fUserIdSet stays false.
        fUserIdField.addModifyListener(listener);

        FieldDecorationRegistry registry = FieldDecorationRegistry.getDefault();
        fUserIdDecoration = new ControlDecoration(fUserIdField, SWT.LEFT | SWT.TOP);
        fUserIdDecoration.setImage(registry.getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
        fUserIdDecoration.show();

        label = new Label(authenticationGroup, SWT.NONE);
        label.setText(JabberMessages.JabberAccountControl_7);

        fPasswordField = new Text(authenticationGroup, SWT.BORDER | SWT.PASSWORD);
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.horizontalIndent = 4;
        fPasswordField.setLayoutData(data);
        fPasswordField.addModifyListener(listener);

        fPasswordDecoration = new ControlDecoration(fPasswordField, SWT.LEFT | SWT.TOP);
        fPasswordDecoration.setImage(registry.getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
        fPasswordDecoration.show();

        label = new Label(authenticationGroup, SWT.WRAP);
        label.setText(JabberMessages.JabberAccountControl_19);
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.verticalIndent = 5;
        data.horizontalSpan = 2;
        label.setLayoutData(data);

        label = new Label(authenticationGroup, SWT.NONE);
        label.setText(JabberMessages.JabberAccountControl_14);

        fResourceField = new Text(authenticationGroup, SWT.BORDER);
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.horizontalIndent = 4;
        fResourceField.setLayoutData(data);
        fResourceField.addModifyListener(listener);

        // Chains traversal from each field to the next, in the order user id, password, resource.
        configureTraversal(fUserIdField, fPasswordField);
        configureTraversal(fPasswordField, fResourceField);
        configureTraversal(fResourceField, null);
    }

    public void dispose() {
        fComposite.dispose();
    }

    public Control getControl() {
        return fComposite;
    }

    /**
     * Called from the constructor and after every field edit, so the listener always sees the
     * status of the current field contents.
     */
    protected void handleSettingsChanged() {
        IStatus status = validateInput();
        fAccountListener.statusChanged(status);
    }

    public void setAccountInfo(final CollaborationAccountInfo info) {
        // Does nothing once the control has been disposed.
        if (fComposite == null || fComposite.isDisposed()) {
            return;
        }
        // Only Jabber account info is applied; any other type leaves the fields as they are.
        if (info instanceof AbstractJabberAccountInfo) {
            final AbstractJabberAccountInfo jabberInfo = (AbstractJabberAccountInfo) info;
            String password = jabberInfo.getPassword();
            // A null or empty stored password leaves the field untouched instead of clearing it; a
            // real value goes through setText, which fires the modify listener and marks the
            // password as set.
            if (password != null && !"".equals(password)) { //$NON-NLS-1$
                fPasswordField.setText(password);
            }
            String resource = jabberInfo.getResource();
            if (resource != null && !"".equals(resource)) { //$NON-NLS-1$
                fResourceField.setText(resource);
            }
            // The provider lookup runs as a system job at interactive priority, off the UI thread,
            // while the user id field stays disabled.
            Job job = new FoundationJob(JabberMessages.JabberAccountControl_1) {

                public IStatus runProtected(IProgressMonitor monitor) {
                    Assert.isNotNull(monitor);
                    // A one-element array carries the lookup result into the Runnable, which can
                    // only capture effectively final locals.
                    final String[] ids = new String[1];
                    final ICollaborationProvider provider = CollaborationCore.getCollaborationService().getProvider(info.getProviderId());
                    if (provider instanceof CollaborationProvider) {
                        CollaborationProvider collaborationProvider = (CollaborationProvider) provider;
                        ids[0] = collaborationProvider.getUserId(info.getUser(), monitor);
                    }
                    // The control may be disposed while the job runs, and widgets may only be
                    // touched on the display thread, hence the checks and asyncExec.
                    if (fComposite != null && !fComposite.isDisposed()) {
                        Display display = fComposite.getDisplay();
                        if (!display.isDisposed()) {
                            display.asyncExec(new Runnable() {

                                public void run() {
                                    if (fUserIdField != null && !fUserIdField.isDisposed()) {
                                        String userId = info.getUserId();
                                        // A stored user id wins unless it is empty or equals the
                                        // placeholder; then the provider's id is used, or an empty
                                        // string if the lookup gave none. Example: stored id empty
                                        // and lookup returns null gives an empty, enabled field.
                                        if ("".equals(userId) || JabberMessages.JabberAccountControl_12.equals(userId)) { //$NON-NLS-1$
                                            if (ids[0] != null) {
                                                fUserIdField.setText(ids[0]);
                                            } else {
                                                fUserIdField.setText(""); //$NON-NLS-1$
                                            }
                                        } else {
                                            fUserIdField.setText(userId);
                                        }
                                        fUserIdField.setEnabled(true);
                                    }
                                }

                            });
                        }
                    }
                    return Status.OK_STATUS;
                }

            };
            job.setPriority(Job.INTERACTIVE);
            job.setSystem(true);
            job.schedule();
        }
    }

    /**
     * Builds one status from the three fields and, as a side effect, resets both decorations. A
     * user id error takes precedence over a password error, and a resource error replaces either.
     */
    protected IStatus validateInput() {
        IStatus status = null;
        boolean error = false;
        String jid = fUserIdField.getText().trim();
        String password = fPasswordField.getText().trim();
        String resource = fResourceField.getText().trim();
        boolean userIdError = false;
        boolean passwordError = false;
        // An empty user id counts only after it has been edited; untouched, it sets neither the
        // error status nor the missing-field flag.
        if (jid.length() == 0) {
            if (fUserIdSet) {
                status = new Status(IStatus.ERROR, JabberUIPlugin.PLUGIN_ID, JabberMessages.JabberAccountControl_11);
                userIdError = true;
                error = true;
            }
        }
        if (password.length() == 0) {
            if (fPasswordSet) {
                if (status == null) {
                    status = new Status(IStatus.ERROR, JabberUIPlugin.PLUGIN_ID, JabberMessages.JabberAccountControl_0);
                }
                passwordError = true;
            }
            // Set even for an untouched empty password, so a fresh form with no password yields
            // the missing-field status rather than plain OK.
            error = true;
        }
        // The resource is checked by appending it as the path of a sample URI; for example a
        // resource containing a space fails to parse and its error replaces any earlier status.
        if (resource.length() != 0) {
            try {
                new URI("user@server/" + resource); //$NON-NLS-1$
            } catch (URISyntaxException e) {
                status = new Status(IStatus.ERROR, JabberUIPlugin.PLUGIN_ID, JabberMessages.JabberAccountControl_15);
            }
        }
        // Decorations are recomputed on every call, so correcting a field turns its error marker
        // back into the required marker.
        FieldDecorationRegistry registry = FieldDecorationRegistry.getDefault();
        if (userIdError) {
            fUserIdDecoration.setImage(registry.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
        } else {
            fUserIdDecoration.setImage(registry.getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
        }
        if (passwordError) {
            fPasswordDecoration.setImage(registry.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
        } else {
            fPasswordDecoration.setImage(registry.getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
        }
        if (status == null) {
            // Indicate whether or not there are missing fields
            if (error) {
                // OK severity means nothing is wrong yet, while code 1 tells the listener that a
                // required field is still empty.
                status = new Status(IStatus.OK, JabberUIPlugin.PLUGIN_ID, 1, "", null); //$NON-NLS-1$
            } else {
                status = Status.OK_STATUS;
            }
        }
        return status;

    }

}
