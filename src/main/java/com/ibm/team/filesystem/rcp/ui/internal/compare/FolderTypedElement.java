/*
 * Represents a folder in a compare viewer by its name alone, always reporting the compare
 * framework's FOLDER type and image, the same type string FileStorageTypedElement gives folders.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import org.eclipse.compare.CompareUI;
import org.eclipse.compare.ITypedElement;
import org.eclipse.swt.graphics.Image;

/**
 * Typed element representing a folder in the compare viewer.
 */
public class FolderTypedElement implements ITypedElement {

    private String name;

    public FolderTypedElement(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Image getImage() {
        return CompareUI.getImage("FOLDER"); //$NON-NLS-1$
    }

    @Override
    public String getType() {
        return "FOLDER"; //$NON-NLS-1$
    }

}
