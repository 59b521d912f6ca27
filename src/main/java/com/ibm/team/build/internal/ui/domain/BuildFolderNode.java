/*
 * A tree node for one build folder that holds the folder handle, the displayed label, the parent
 * folder node and the project area. update swaps in a newer folder and takes its name as the
 * label. Equality and hashing follow the folder's item id.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.process.common.IProjectAreaHandle;

/**
 * This class refers to a folder that has a parent
 */
public class BuildFolderNode extends AbstractBuildFolderNode {

    private IBuildFolderHandle fBuildFolderHandle;
    private BuildFolderNode fParent;
    private final IProjectAreaHandle fProjectAreaHandle;
    private String fLabel;
    
    
    public BuildFolderNode(IBuildFolderHandle buildFolderHandle, String label, BuildFolderNode parent,
            IProjectAreaHandle projectAreaHandle) {
        super(parent);
        fLabel = label;
        fProjectAreaHandle = projectAreaHandle;
        fBuildFolderHandle = buildFolderHandle;
        fParent = parent;
    }

    /**
     * Update the build folder associated with this node
     * @param updatedFolder
     */
    public void update(IBuildFolder updatedFolder) {
        // The folder object is stored in place of the handle, since a folder is also a handle. If
        // the updated folder has the same item id, the node's equality and hash stay the same.
        fBuildFolderHandle = updatedFolder;
        fLabel = updatedFolder.getName();
    }

    /**
     * @return the parent
     */
    public BuildFolderNode getParentFolder() {
        return fParent;
    }
    
    /**
     * @param parent the parent to set
     */
    public void setParentFolder(BuildFolderNode parent) {
        // Only this node's own parent field changes; what the superclass received at construction
        // is left as it was.
        fParent = parent;
    }
    
    @Override
    public IProjectAreaHandle getProjectArea() {
        return fProjectAreaHandle;
    }

    @Override
    public int hashCode() {
        return fBuildFolderHandle.getItemId().hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof BuildFolderNode) {
            return fBuildFolderHandle.sameItemId(((BuildFolderNode) object).fBuildFolderHandle);
        }
        return false;
    }
    
    @Override
    public String getLabel() {
        return fLabel;
    }
    
    public IBuildFolderHandle getBuildFolder() {
        return fBuildFolderHandle;
    }
    
    /**
     * @see com.ibm.team.build.internal.ui.domain.AbstractBuildFolderNode#isCategorizable()
     */
    @Override
    public boolean isCategorizable() {
        return true;
    }
    
}
