/*
 * Top of the activities tree, kept out of sight. It holds the build's top-level activities and
 * context, and wraps each activity in a BuildActivityNode the first time its children are
 * requested, then returns the same array on later calls. It has no parent and supplies no text,
 * image, sort value or name.
 */
package com.ibm.team.build.internal.ui.editors.result.activities;

import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.editors.result.IBuildTreeNode;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;

import org.eclipse.swt.graphics.Image;

/**
 * Build activities tree root node
 */
public class BuildActivitiesRootNode implements IBuildTreeNode {
    private IBuildActivity[] fRootActivities;
    private IBuildResultContext fBuildResultContext;
    private Object[] fChildren;

    /**
     * Constructs the root node for the specified build activities.
     * 
     * @param buildActivities
     *            The root activities
     */
    public BuildActivitiesRootNode(IBuildActivity[] buildActivities, IBuildResultContext buildResultContext) {
        // A null array, a null element or a null context is rejected here, so getChildren can wrap
        // every entry without checks.
        ValidationHelper.validateNotNull("buildActivities", buildActivities); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("buildActivities", buildActivities); //$NON-NLS-1$
        ValidationHelper.validateNotNull("buildResultContext", buildResultContext); //$NON-NLS-1$
        fRootActivities = buildActivities;
        fBuildResultContext = buildResultContext;
    }

    public Object[] getChildren() {
        // Children are built once and cached. An empty activity array gives an empty, non-null
        // array.
        if (fChildren == null) {
            fChildren = new Object[fRootActivities.length];
            for (int i = 0; i < fChildren.length; i++) {
                fChildren[i] = new BuildActivityNode(this, fRootActivities[i], fBuildResultContext);
            }
        }
        return fChildren;
    }

    /**
     * Null parent marks this node as the top of the tree.
     */
    public IBuildTreeNode getParentNode() {
        return null;
    }

    public Image getColumnImage(int columnIndex) {
        return null;
    }

    public String getColumnText(int columnIndex) {
        return null;
    }

    public Long getColumnAsLong(int columnIndex) {
        return null;
    }

    public String getNodeName() {
        return null;
    }
}
