package com.ibm.team.filesystem.cli.client.ui.compare.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.eclipse.compare.BufferedContent;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;

/**
 * A file of the local disk as one side of a comparison: named by the file, typed by its
 * extension, with the file's bytes as its content.
 */
public class FileNode extends BufferedContent implements ITypedElement {

    private final File file;

    public FileNode(File file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    public Image getImage() {
        return CompareUI.getImage(getType());
    }

    /**
     * @return the extension of the file name, or {@link ITypedElement#UNKNOWN_TYPE} when it has
     *         none
     */
    public String getType() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return ITypedElement.UNKNOWN_TYPE;
        }
        return name.substring(dot + 1);
    }

    @Override
    protected InputStream createStream() throws CoreException {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.cli.client.ui", e.getMessage(), e)); //$NON-NLS-1$
        }
    }
}
