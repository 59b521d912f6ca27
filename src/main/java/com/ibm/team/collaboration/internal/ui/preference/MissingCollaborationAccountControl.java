package com.ibm.team.collaboration.internal.ui.preference;

import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.provider.ICollaborationProvider;
import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.ui.preference.ICollaborationAccountControl;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * <p>
 * The <b>MissingCollaborationAccountControl</b> class shows a particular and unique control when no account user
 * interface is provided by a collaboration provider. This control shows just a message about the missing support for
 * showing the account UI of the provider.
 * </p>
 * 
 */
final class MissingCollaborationAccountControl implements ICollaborationAccountControl {

    /*
     * State
     */
    private final Composite fComposite;

    /**
     * <p>
     * Creates a new <b>MissingCollaborationAccountControl</b> instance by indicating the parent widget holding the
     * control and the related collaboration provider that does not provide the account user interface.
     * </p>
     * 
     * @param parent the parent widget that should include the control.
     * @param provider the provider that does not provide the account user interface.
     */
    MissingCollaborationAccountControl(Composite parent, ICollaborationProvider provider) {
        /* check arguments */
        Assert.isNotNull(parent);
        // The provider supplies the display name used for both the group title and the message.
        Assert.isNotNull(provider);
        /* create the composite */
        fComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        // Zero margins keep the group flush with the parent's edges.
        layout.marginHeight = 0;
        fComposite.setLayout(layout);
        // Grabs space in both directions, while the group below grabs only width, so its height
        // stays that of the label.
        fComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        /* create an unique group */
        Group group = new Group(fComposite, SWT.NONE);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The display name becomes the group title. It is also passed below as the first format
        // argument of the message.
        group.setText(provider.getDisplayName());
        group.setLayout(new GridLayout(1, false));
        /* create the empty control text label */
        Label text = new Label(group, SWT.NONE);
        String message = CollaborationMessages.MissingCollaborationAccountControl_0;
        Object argument = provider.getDisplayName();
        // MessageFormat parses the message pattern. The display name is only substituted into it,
        // so quotes or braces in the name are not treated as pattern syntax.
        text.setText(MessageFormat.format(message, argument));
    }

    /* (non-Javadoc)
     * @see com.ibm.team.collaboration.ui.preference.ICollaborationAccountControl#dispose()
     */
    public void dispose() {
        // Disposing the outer composite also disposes the group and label, which are its children.
        fComposite.dispose();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.collaboration.ui.preference.ICollaborationAccountControl#getAccountInfo()
     */
    public CollaborationAccountInfo getAccountInfo() {
        // Always null: this control never holds account data, so callers must handle a null
        // result.
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.collaboration.ui.preference.ICollaborationAccountControl#getControl()
     */
    public Control getControl() {
        // The same outer composite that dispose() removes.
        return fComposite;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.collaboration.ui.preference.ICollaborationAccountControl#setAccountInfo(com.ibm.team.collaboration.core.account.CollaborationAccountInfo)
     */
    public void setAccountInfo(CollaborationAccountInfo info) {
        /* check arguments */
        Assert.isNotNull(info);
    }

}
