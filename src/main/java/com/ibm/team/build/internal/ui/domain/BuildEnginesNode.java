/*
 * Folder node that groups the build engines of one project area, with a fixed label and icon.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;

import org.eclipse.swt.graphics.Image;

/**
 * Extends the {@link AbstractBuildFolderNode} to provide specific values for the label
 * and image
 * 
 */
public class BuildEnginesNode extends AbstractBuildFolderNode {

    public BuildEnginesNode(DomainSubtreeRoot parent) {
        super(parent);
    }

    @Override
    public String getLabel() {
        return Messages.BuildEnginesNode_BUILD_ENGINE_ACTIVITY_NODE_LABEL;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BuildEnginesNode) {
            BuildEnginesNode node = (BuildEnginesNode) obj;
            // Equality rests on the project area alone, so any two engine group nodes under the
            // same project area are equal.
            return node.getProjectArea().getItemId().equals(getProjectArea().getItemId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Adds the fixed label's hash to the project area item id hash, which matches equals
        // because the label never varies.
        return Messages.BuildEnginesNode_BUILD_ENGINE_ACTIVITY_NODE_LABEL.hashCode() + 
            getProjectArea().getItemId().hashCode();
    }

    @Override
    public Image getImage() {
        return BuildUIPlugin.getImage("icons/obj16/build-engine-group_obj.gif"); //$NON-NLS-1$
    }

}
