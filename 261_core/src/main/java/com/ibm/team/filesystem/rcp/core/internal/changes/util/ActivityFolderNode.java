/*
 * Groups the changes of one activity into folders by parent path. A folder keeps the full path
 * hint of the change that created it. A change belongs to a folder when its hint has the same
 * length and the same segments apart from the last one. add builds folders one change at a time
 * and skips changes that an existing folder already holds. update rebuilds the folder list for a
 * change set and merges it into the existing list, using the joined parent path as identity.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedRemoteActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityFolderNode implements IActivityFolder {
    /**
     * Full path hint of a change, including the last segment; null when the change had no hint.
     */
    final String[] path;
    final IRemoteActivity activity;

    public ActivityFolderNode(String[] path, IRemoteActivity activity) {
        this.path = path;
        this.activity = activity;
    }

    public IRemoteActivity getActivity() {
        return activity;
    }

    /**
     * Joins all segments but the last with '/'. For example, a, b, c.txt gives a/b. A single
     * segment leaves the buffer empty, so the result is '/'. A null path gives the empty string.
     */
    public String getPath() {
        if (path == null) {
            return ""; //$NON-NLS-1$
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < path.length-1; i++) {
            buffer.append(path[i]);
            if (i != path.length -2) {
                buffer.append('/');
            }
        }
        if (buffer.length() == 0) {
            buffer.append('/');
        }
        return buffer.toString();
    }

    /**
     * Accepts only ChangeSummaryNode instances; any other implementation fails the cast.
     */
    public boolean contains(IRemoteChangeSummary change) {
        return contains((ChangeSummaryNode) change);
    }

    /**
     * Example: hints a/b/x and a/b/y match, while a/x and a/b/x differ in length and do not. A
     * change with no hint never matches, and a folder with a null path matches nothing.
     */
    boolean contains(ChangeSummaryNode changeSummaryNode) {
        IChangeSummary changeSummary = changeSummaryNode.getChangeSummary();
        String[] pathHint = ModelUtil.getPathHint(changeSummary);
        if (pathHint == null || pathHint.length == 0) {
            return false;
        }
        if (path == null || pathHint.length != path.length) {
            return false;
        }
        for (int i = 0; i < path.length - 1; ++i) {
            if (!pathHint[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * A change whose hint is null or empty is never contained by any folder, so each such change
     * adds its own folder.
     */
    static void add(List folders, ChangeSummaryNode changeSummaryNode, ChangeSetNode changeSetNode) {
        IChangeSummary changeSummary = changeSummaryNode.getChangeSummary();
        String[] pathHint = ModelUtil.getPathHint(changeSummary);
        for (Iterator iter = folders.iterator(); iter.hasNext();) {
           ActivityFolderNode folder = (ActivityFolderNode) iter.next();
           if (folder.contains(changeSummaryNode)) {
               return;
           }
        }
        ActivityFolderNode newFolder;
        // The folder subtype follows the kind of change set node; any other kind throws
        // IllegalStateException.
        if (changeSetNode instanceof OutgoingChangeSetNode) {
            newFolder = new OutgoingFolderNode(pathHint, (IOutgoingRemoteActivity)changeSetNode);
        } else if (changeSetNode instanceof IncomingChangeSetNode) {
            newFolder = new IncomingFolderNode(pathHint, (IIncomingRemoteActivity)changeSetNode);
        } else if (changeSetNode instanceof SuspendedChangeSetNode) {
            newFolder = new SuspendedFolderNode(pathHint, (ISuspendedRemoteActivity)changeSetNode);
        } else {
            throw new IllegalStateException("Invalid type for " + changeSetNode); //$NON-NLS-1$
        }
        folders.add(newFolder);
    }

    static boolean contains(List changes, ActivityFolderNode folder) {
        for (Iterator iter = changes.iterator(); iter.hasNext();) {
            ChangeSummaryNode change = (ChangeSummaryNode) iter.next();
            if (folder.contains(change)) {
                return true;
            }
         }
        return false;
    }

    static void update(List folders, ChangeSetNode changeSetNode, List changes) {
        List newFolders = new ArrayList();
        for (Iterator iChanges = changes.iterator(); iChanges.hasNext();) {
            ChangeSummaryNode node = (ChangeSummaryNode) iChanges.next();
            add(newFolders, node, changeSetNode);
        }
        // Folders are matched by getPath, and the empty updateSameItem leaves a matched existing
        // folder unchanged.
        ComponentConflictUtil.update(folders, newFolders, new ComponentConflictUtil.UpdateItem() {
            public void updateSameItem(Object object, Object other) {
            }
            public boolean sameItem(Object object, Object other) {
                return ((ActivityFolderNode) object).getPath().equals(((ActivityFolderNode) other).getPath());
            }
        });
    }
}
