package com.ibm.team.repository.rcp.ui.parts;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A shell around a part made by a part factory. The shell and the part are made when the dialog
 * is, so callers can size the shell before opening it. The part names the shell through its
 * site; closing the site closes the shell.
 */
public class PartDialog {

    private final Shell shell;

    private class DialogSite extends AbstractControlSite {
        DialogSite() {
            super(shell);
        }

        public void close() {
            if (!shell.isDisposed()) {
                shell.close();
            }
        }

        public void setName(String newName) {
            super.setName(newName);
            shell.setText(newName == null ? "" : newName); //$NON-NLS-1$
        }

        public void setImage(ImageDescriptor theImage) {
            shell.setImage(theImage == null ? null : getResources().createImageWithDefault(theImage));
        }
    }

    /**
     * @param factory makes the part shown in the dialog
     * @param input the part's input
     * @param parent the parent shell, or null for a top-level shell
     * @param shellStyle the SWT style bits of the shell
     */
    public PartDialog(IPartFactory factory, Object input, Shell parent, int shellStyle) {
        shell = parent == null ? new Shell(Display.getCurrent(), shellStyle) : new Shell(parent, shellStyle);
        shell.setLayout(new FillLayout());
        factory.createPart(new DialogSite(), input);
        shell.pack();
    }

    public Shell getShell() {
        return shell;
    }

    /**
     * Shows the shell; it does not wait for it to close.
     */
    public void open() {
        shell.open();
    }
}
