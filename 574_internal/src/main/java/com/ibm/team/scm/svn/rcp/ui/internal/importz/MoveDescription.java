/*
 * Describes one Subversion move as the log entry that deletes the old path plus the one that
 * copies to the new path, optionally nested inside a parent move, and maps paths between source
 * and target. Nested moves form a chain through parentMove. A child's copy source is given in
 * terms before the parent move, so it is mapped through the parent before being compared with the
 * delete path, and isAncestorOf walks the same chain.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.osgi.util.NLS;
import org.tmatesoft.svn.core.SVNLogEntryPath;

public class MoveDescription {

    /**
     * The delete entry's path is the removed path; in the copy entry, getPath is the target and
     * getCopyPath the source.
     */
    SVNLogEntryPath deleteEntry;
    SVNLogEntryPath copyEntry;
    private MoveDescription parentMove;
    
    public MoveDescription(SVNLogEntryPath deleteEntry, SVNLogEntryPath copyEntry, MoveDescription parentMove) {
        assertPaths(parentMove, deleteEntry, copyEntry);
        this.parentMove = parentMove;
        this.deleteEntry = deleteEntry;
        this.copyEntry = copyEntry;
    }
    
    /**
     * Without a parent, the deleted path must equal the copy source. With one, the copy source
     * must first be moved by the parent. For example, if the parent moves /p to /q and this copy
     * is from /p/a, the delete path must be /q/a.
     */
    private void assertPaths(MoveDescription parentMove, SVNLogEntryPath deleteEntry, SVNLogEntryPath copyEntry) {
        if (parentMove == null) {
            Assert.isTrue(PathUtils.isPathsEquals(deleteEntry.getPath(), copyEntry.getCopyPath()));
        } else {
            Assert.isTrue(PathUtils.isPathsEquals(
                deleteEntry.getPath(), 
                parentMove.getAfterMovePath(copyEntry.getCopyPath())));
        }
    }
    
    public boolean isDeletePath(String path) {
        return PathUtils.isPathsEquals(this.deleteEntry.getPath(), path);
    }

    public boolean isWithinTargetSubtree(String path) {
        return PathUtils.isParentFolder(this.copyEntry.getPath(), path);
    }

    public String getTargetPath() {
        return this.copyEntry.getPath();
    }

    public String getSourcePath() {
        return this.copyEntry.getCopyPath();
    }

    public String getPostParentMoveSourcePath() {
        if (this.parentMove != null) {
            return this.parentMove.getAfterMovePath(this.copyEntry.getCopyPath());
        } else {
            return getSourcePath();
        }
    }

    /**
     * The inverse of getAfterMovePath: for a move from /a to /b, /b/x gives /a/x. The path is not
     * checked to lie under the target.
     */
    public String getSourcePath(String targetPath) {
        String relativePath = PathUtils.getRelativePath(this.copyEntry.getPath(), targetPath);
        return PathUtils.appendPath(this.copyEntry.getCopyPath(), relativePath);
    }

    public MoveDescription getParentMove() {
        return this.parentMove;
    }
    
    @Override
    public String toString() {
        if (this.parentMove == null) {
            return NLS.bind("Move from ''{0}'' to ''{1}''", this.copyEntry.getCopyPath(), this.copyEntry.getPath()); //$NON-NLS-1$
        } else {
            return NLS.bind("Nested move from ''{0}'' to ''{1}''", this.copyEntry.getCopyPath(), this.copyEntry.getPath()); //$NON-NLS-1$
        }
    }

    /**
     * Rebases a path from under the source onto the target: for a move from /a to /b, /a/x/y
     * becomes /b/x/y. A path outside the source throws IllegalArgumentException.
     */
    public String getAfterMovePath(String path) {
        if (PathUtils.isParentFolder(this.copyEntry.getCopyPath(), path)) {
            String relativePath = PathUtils.getRelativePath(this.copyEntry.getCopyPath(), path);
            return PathUtils.appendPath(this.copyEntry.getPath(), relativePath);
        } else {
            throw new IllegalArgumentException(NLS.bind(SVNRCPMessages.MoveDescription_0, path, toString()));
        }
    }

    /**
     * Checks the whole parent chain recursively, so grandparents count; a move is not its own
     * ancestor.
     */
    public boolean isAncestorOf(MoveDescription move) {
        if (move.getParentMove() == this) {
            return true;
        }
        if (move.getParentMove() != null) {
            return isAncestorOf(move.getParentMove());
        }
        return false; 
    }

}
