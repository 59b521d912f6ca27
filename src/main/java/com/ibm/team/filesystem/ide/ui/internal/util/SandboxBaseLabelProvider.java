/*
 * Labels sandboxes by their root location. The sandbox whose root equals the given Eclipse
 * workspace root gets an extra decoration in its text.
 */
package com.ibm.team.filesystem.ide.ui.internal.util;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.labelProviders.BaseLabelProvider;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SandboxBaseLabelProvider extends BaseLabelProvider {
    /**
     * A StandardLabelProvider wrapping an anonymous provider that gives ISandbox elements their
     * root's text and the workbench's shared folder image.
     */
    StandardLabelProvider locationProvider = new StandardLabelProvider(new BaseLabelProvider() {
        @Override
        public void updateLabel(ViewerLabel label, Object element) {
            if (element instanceof ISandbox) {
                ISandbox sandbox = (ISandbox)element;
                label.setText(sandbox.getRoot().toString());
                label.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
            }
        }
    }, new ElementRemovedNotifierImpl());

    /**
     * Compared with each sandbox root using equals; a null value means no sandbox gets the
     * decoration.
     */
    private ILocation workspaceRoot;

    public SandboxBaseLabelProvider(ILocation wsRoot) {
        workspaceRoot = wsRoot;
    }

    @Override
    public void updateLabel(ViewerLabel label, Object element) {
        // Elements that are not sandboxes leave the label untouched.
        if (element instanceof ISandbox) {
            ISandbox sandbox = (ISandbox)element;
            locationProvider.updateLabel(label, sandbox.getRoot());
            
            // The decoration is bound around the text already set by locationProvider, so it must
            // come after the base label.
            if (sandbox.getRoot().equals(workspaceRoot)) {
                label.setText(NLS.bind(Messages.SandboxBaseLabelProvider_ECLIPSE_WORKSPACE_DECORATION, label.getText()));
            }
        }
    }
}
