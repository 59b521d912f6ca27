/*
 * Gives tree rows their text and icon, telling repository items apart by the name of their item
 * type. Workspaces show their name and a workspace icon, build definitions show their id and a
 * build icon, and other items fall back to toString with no icon. Plain strings, such as a
 * not-found message row, are shown as they are.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ItemTypeLabelProvider extends LabelProvider {

    /**
     * Both switches match these values against the item type name, and the casts there rely on
     * that name matching the item's interface.
     */
    private static final String Workspace = "Workspace"; //$NON-NLS-1$
    private static final String BuildDefinition = "BuildDefinition"; //$NON-NLS-1$

    @Override
    public String getText(final Object element) {
        if (element instanceof IItem) {
            final IItem item = (IItem) element;

            // Choose the text by the name of the item type.
            switch (item.getItemType().getName()) {
            case Workspace:
                return ((IWorkspace)item).getName();
            case BuildDefinition:
                return ((IBuildDefinition) item).getId();
            }
            return item.toString();
        }
        if (element instanceof String) {

            return (String) element;
        }
        return ""; //$NON-NLS-1$
    }

    @Override
    public Image getImage(final Object element) {
        if (element instanceof IItem) {
            final IItem item = (IItem) element;

            // Choose the image by the name of the item type.
            switch (item.getItemType().getName()) {
            case Workspace:
                return SmpeUIPlugin.getImage("icons/obj16/workspace_obj.gif"); //$NON-NLS-1$
            case BuildDefinition:
                return SmpeUIPlugin.getImage("icons/obj16/build.gif"); //$NON-NLS-1$
            }
            return null;
        }
        return null;
    }
}
