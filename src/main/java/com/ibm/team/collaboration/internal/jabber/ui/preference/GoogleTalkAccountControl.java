/*
 * Google Talk form built on the Jabber account control: it reuses the inherited fields, builds a
 * GoogleTalkAccountInfo from their trimmed text and the current identity, and replaces validation.
 * The new validation keeps the inherited status scheme but also rejects user ids with a particular
 * ending and URL-encodes the resource before checking it.
 */
package com.ibm.team.collaboration.internal.jabber.ui.preference;

import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.internal.jabber.core.provider.GoogleTalkAccountInfo;
import com.ibm.team.collaboration.internal.jabber.ui.JabberMessages;
import com.ibm.team.collaboration.internal.jabber.ui.JabberUIPlugin;
import com.ibm.team.collaboration.ui.preference.CollaborationAccountControlConfiguration;
import com.ibm.team.collaboration.ui.preference.ICollaborationAccountListener;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.widgets.Composite;

final class GoogleTalkAccountControl extends AbstractJabberAccountControl {

    GoogleTalkAccountControl(Composite parent, ICollaborationAccountListener accountListener, CollaborationAccountControlConfiguration configuration) {
        super(parent, accountListener, configuration);
    }

    /**
     * Each field is trimmed, so surrounding spaces are never stored; the two boolean arguments are
     * the same for every account this control creates.
     */
    public CollaborationAccountInfo getAccountInfo() {
        String jid = fUserIdField.getText().trim();
        String password = fPasswordField.getText().trim();
        String resource = fResourceField.getText().trim();
        return new GoogleTalkAccountInfo(getCurrentIdentity(), jid, password, resource, false, true);
    }

    /**
     * Same outcomes as the inherited version: ERROR with a message, OK with code 1 while a
     * required field is empty, OK_STATUS when complete.
     */
    @Override
    protected IStatus validateInput() {
        IStatus status = null;
        boolean error = false;
        String jid = fUserIdField.getText().trim();
        String password = fPasswordField.getText().trim();
        String resource = fResourceField.getText().trim();
        boolean userIdError = false;
        boolean passwordError = false;
        if (jid.length() == 0) {
            if (fUserIdSet) {
                status = new Status(IStatus.ERROR, JabberUIPlugin.PLUGIN_ID, JabberMessages.GoogleTalkAccountControl_0);
                userIdError = true;
                error = true;
            }
        } else {
            // A non-empty user id ending with the configured suffix is an error, but only after
            // the user has edited the field.
            if (fUserIdSet) {
                if (jid.endsWith(JabberMessages.GoogleTalkAccountControl_3)) {
                    status = new Status(IStatus.ERROR, JabberUIPlugin.PLUGIN_ID, JabberMessages.GoogleTalkAccountControl_4);
                    userIdError = true;
                    error = true;
                }
            }
        }
        if (password.length() == 0) {
            if (fPasswordSet) {
                if (status == null) {
                    status = new Status(IStatus.ERROR, JabberUIPlugin.PLUGIN_ID, JabberMessages.GoogleTalkAccountControl_1);
                }
                passwordError = true;
            }
            error = true;
        }
        if (resource.length() != 0) {
            try {
                // The resource is encoded as UTF-8 form data before the URI parse, so a space
                // becomes a plus sign and no longer fails the check.
                new URI("user@server/" + URLEncoder.encode(resource, "UTF-8")); //$NON-NLS-1$
            } catch (URISyntaxException e) {
                status = new Status(IStatus.ERROR, JabberUIPlugin.PLUGIN_ID, JabberMessages.GoogleTalkAccountControl_2);
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so reaching this branch is treated as an
                // assertion failure.
                Assert.isTrue(false);
            }
        }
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
                status = new Status(IStatus.OK, JabberUIPlugin.PLUGIN_ID, 1, "", null); //$NON-NLS-1$
            } else {
                status = Status.OK_STATUS;
            }
        }
        return status;
    }

}
