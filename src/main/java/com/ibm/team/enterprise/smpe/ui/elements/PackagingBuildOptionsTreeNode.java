/*
 * Groups IPackagingBuildOptions under one labelled row of the options tree. It also keeps, per
 * column index, the checkbox image last painted for that row, which the click listener reads back.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.enterprise.smpe.common.IPackagingBuildOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class PackagingBuildOptionsTreeNode {

    private PackagingBuildOptionsTreeNode parent;
    private List<IPackagingBuildOptions> children;
    private final String id;
    private final String label;
    /**
     * PackagingBuildOptionsLabelProvider writes this map while painting, and
     * PackagingBuildOptionsListener reads it; it is empty until the row's checkbox columns are
     * first drawn.
     */
    private final Map<Integer, Image> imageMap = new HashMap<Integer, Image>();

    /**
     * The shorter constructors give a null parent and, unless a list is passed, a new empty list.
     */
    public PackagingBuildOptionsTreeNode(String id, String label) {
        this(id, label, null, new ArrayList<IPackagingBuildOptions>());
    }

    public PackagingBuildOptionsTreeNode(String id, String label, PackagingBuildOptionsTreeNode parent) {
        this(id, label, parent, new ArrayList<IPackagingBuildOptions>());
    }

    public PackagingBuildOptionsTreeNode(String id, String label, List<IPackagingBuildOptions> children) {
        this(id, label, null, children);
    }

    public PackagingBuildOptionsTreeNode(String id, String label, PackagingBuildOptionsTreeNode parent, List<IPackagingBuildOptions> children) {
        this.id = id;
        this.label = label;
        this.parent = parent;
        // The list is stored as given, not copied, so later changes the caller makes to it show up
        // in the tree.
        this.children = children;
    }

    public Map<Integer, Image> getImageMap() {
        return imageMap;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public PackagingBuildOptionsTreeNode getParent() {
        return parent;
    }

    public void setParent(PackagingBuildOptionsTreeNode parent) {
        this.parent = parent;
    }

    public List<IPackagingBuildOptions> getChildren() {
        return children;
    }

    public void setChildren(List<IPackagingBuildOptions> children) {
        this.children = children;
    }
}
