/*
 * Prepares the input for an Eclipse compare editor from up to three files. The constructor wraps
 * each file that is given in a FileNode, and prepareInput later diffs these nodes with a
 * Differencer. The diff is two-way or three-way, depending on whether a base file was supplied.
 */
package com.ibm.team.filesystem.cli.client.ui.compare.internal;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.IProgressMonitor;

public class PlainFileCompareEditorInput extends CompareEditorInput {
    
    /**
     * The base stays null when no base file is passed, and that choice later selects a two-way
     * comparison.
     */
    private FileNode base, left, right;
    private Object root;
    
    public PlainFileCompareEditorInput(CompareConfiguration configuration, File local, File base, File remote) {
        super(configuration);
        this.base = base == null ? null : new FileNode(base);
        this.left = local == null ? null : new FileNode(local);
        this.right = remote == null ? null : new FileNode(remote);
    }

    @Override
    protected Object prepareInput(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
        try {
            // UNKNOWN is used because the amount of differencing work is not known in advance.
            pm.beginTask("Comparing...", IProgressMonitor.UNKNOWN);
            String leftName = left.getName();
            String rightName = right.getName();
            setTitle("Comparing " + left.getName() + " with " + right.getName());
            
            // Three-way comparison only when a common ancestor is available
            Differencer d = new Differencer();
            // The diff tree is kept in root as well as returned to the compare framework.
            root = d.findDifferences(base != null, pm, null, base, left, right);
            return root;
        } finally {
            // This runs in finally, so the monitor is closed even if differencing throws or is
            // cancelled.
            pm.done();
        }
    }

}
