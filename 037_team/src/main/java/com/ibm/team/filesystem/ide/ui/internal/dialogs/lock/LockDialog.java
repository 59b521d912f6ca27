/*
 * Shows a tree dialog for choosing workspaces in which to lock or unlock files. The input's lock
 * flag picks the title and message pair, and the same input builds the custom body part.
 * ScmTreeDialog runs the dialog and calls these overridden hooks. getResult casts the inherited
 * result field to LockDialogResult.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs.lock;

import com.ibm.team.filesystem.ide.ui.internal.dialogs.IScmTreeDialogPart;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ScmTreeDialog;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class LockDialog extends ScmTreeDialog {

    private final LockDialogInput input;

    public LockDialog(Shell parentShell, LockDialogInput input) {
        super(parentShell);
        this.input = input;
    }

    @Override
    protected IScmTreeDialogPart getCustomPart(Composite parent) {
        return new LockDialogPart(parent, input);
    }

    @Override
    protected String getDialogTitle() {
        return input.isLock() ? Messages.LockDialog_0 : Messages.LockDialog_1;
    }

    @Override
    protected String getDialogMessage() {
        return input.isLock() ? Messages.LockDialog_2 : Messages.LockDialog_3;
    }

    @Override
    public void create() {
        super.create();
        // Sets the lock or unlock message again once the base dialog has built its controls in
        // super.create().
        setMessage(input.isLock() ? Messages.LockDialog_2 : Messages.LockDialog_3);
    }

    @Override
    public LockDialogResult getResult() {
        // A result of any other type throws ClassCastException; a null result is returned as null.
        return (LockDialogResult)result;
    }
}
