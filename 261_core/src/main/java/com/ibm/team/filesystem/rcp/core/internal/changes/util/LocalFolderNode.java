/*
 * Groups local changes by the folder that directly holds them. The static add builds a list of
 * these nodes: a change whose path already sits directly inside a listed folder is skipped, and
 * otherwise a node for its parent path is appended.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalChangeSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalFolder;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class LocalFolderNode implements ILocalFolder {
	
    final IPath path;
    final LocalChangeSource localchangeSource;
    
    public LocalFolderNode(IPath path, LocalChangeSource localChangeSource) {
        this.path = path;
        this.localchangeSource = localChangeSource;
    }

	public ILocalChangeSource getLocalChangeSource() {
	    return localchangeSource;
    }

	public String getPath() {
        if (path == null)
    		return ModelUtil.DATA_NOT_AVAILABLE;
    	
        return path.toString();
    }

    public boolean contains(ILocalChange change) {
        IPath otherPath= change.getPath();

        // A path belongs here only as a direct child, with exactly one more segment than the
        // folder and every folder segment matching. For example, folder a/b contains a/b/c.txt (3
        // = 2 + 1 segments, 2 matching) but not a/b/c/d.txt (4 segments).
        if (otherPath.segmentCount() != path.segmentCount() + 1) {
            return false;
        }
        
        if (path.matchingFirstSegments(otherPath) == path.segmentCount()) {
            return true;
        }
        return false;
    }

    boolean contains(IPath otherPath) {
        if (otherPath.segmentCount() != path.segmentCount() + 1) {
            return false;
        }
        
        if (path.matchingFirstSegments(otherPath) == path.segmentCount()) {
            return true;
        }
        return false;
    }

    static void add(List folders, ILocalChange change, LocalChangeSource localChangeSource) {
        IPath path = change.getPath();
        for (Iterator iter = folders.iterator(); iter.hasNext(); ) {
            LocalFolderNode folder= (LocalFolderNode) iter.next();
            if (folder.contains(path)) {
                return;
            }
        }
        
        // The parent path is stored relative, so with an empty list the first change always
        // creates a folder. Later siblings then match that folder and are skipped.
        LocalFolderNode newFolder = new LocalFolderNode(path.removeLastSegments(1).makeRelative(), localChangeSource);
        folders.add(newFolder);
    }

}
