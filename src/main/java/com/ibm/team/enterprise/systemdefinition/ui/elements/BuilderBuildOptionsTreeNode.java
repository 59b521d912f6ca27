package com.ibm.team.enterprise.systemdefinition.ui.elements;

import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterBuildOptions;
import com.ibm.team.enterprise.systemdefinition.ui.IImporterBuildOptionsTreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * This class represents a build language definition parent tree node.
 */
public class BuilderBuildOptionsTreeNode implements IImporterBuildOptionsTreeNode {

    /**
     * Parent node of the build options tree. The children list is held by reference, so the
     * content provider, label provider and listener all read and change the same child objects.
     */
    private List<IImporterBuildOptions> children;
    private final String id;
    private final String label;
    private IImporterBuildOptionsTreeNode parent;

	/**
	 * Keyed by column index. BuilderBuildOptionsLabelProvider writes it on each paint of this
	 * node, and BuilderBuildOptionsListener reads it on click. It is not cleared here.
	 */
	private final Map<Integer, Image> imageMap = new HashMap<Integer, Image>();

    /**
     * Constructs a build language definition parent tree node.  
     * 
     * @param id
     * @param label
     */
    public BuilderBuildOptionsTreeNode(String id, String label) {
        // Constructors that take no children start with a new empty ArrayList, so the node always
        // has a list to iterate.
        this(id, label, null, new ArrayList<IImporterBuildOptions>());
    }
    
    /**
     * Constructs a build language definition parent tree node.
     * 
     * @param id
     * @param label 
     * @param parent
     */
    public BuilderBuildOptionsTreeNode(String id, String label, IImporterBuildOptionsTreeNode parent) {
        this(id, label, parent, new ArrayList<IImporterBuildOptions>());
    }

    /**
     * Constructs a build language definition parent tree node.  
     * 
     * @param id
     * @param label 
     * @param children
     */
    public BuilderBuildOptionsTreeNode(String id, String label, List<IImporterBuildOptions> children) {
        this(id, label, null, children);
    }
    
    /**
     * Constructs a build language definition parent tree node.
     * 
     * @param id
     * @param label 
     * @param parent
     * @param children
     */
    public BuilderBuildOptionsTreeNode(String id, String label, IImporterBuildOptionsTreeNode parent, List<IImporterBuildOptions> children) {
        this.id = id;
        this.label = label;
        this.parent = parent;
        // The given list is stored without copying. Later changes by the caller show up in the
        // tree, and a null list would fail when the tree asks for children.
        this.children = children;
    }

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.ui.IImporterBuildOptionsTreeNode#getImageMap()
	 */
	@Override
	public Map<Integer, Image> getImageMap() {
		return imageMap;
	}

	/* (non-Javadoc)
     * @see com.ibm.team.enterprise.systemdefinition.ui.IImporterBuildOptionsTreeNode#getId()
     */
	@Override
    public String getId() {
        return id;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.systemdefinition.ui.IImporterBuildOptionsTreeNode#getLabel()
     */
	@Override
    public String getLabel() {
        return label;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.systemdefinition.ui.IImporterBuildOptionsTreeNode#getParent()
     */
	@Override
    public IImporterBuildOptionsTreeNode getParent() {
        return parent;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.systemdefinition.ui.IImporterBuildOptionsTreeNode#setParent(com.ibm.team.enterprise.systemdefinition.ui.IImporterBuildOptionsTreeNode)
     */
	@Override
    public void setParent(IImporterBuildOptionsTreeNode parent) {
        this.parent = parent;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.systemdefinition.ui.IImporterBuildOptionsTreeNode#getChildren()
     */
	@Override
    public List<IImporterBuildOptions> getChildren() {
        // Returns the live list. The content provider calls toArray on it and the listener updates
        // its elements in place.
        return children;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.systemdefinition.ui.IImporterBuildOptionsTreeNode#setChildren(java.util.List)
     */
	@Override
    public void setChildren(List<IImporterBuildOptions> children) {
        // Image map entries from earlier paints stay until the node is painted again with the new
        // children.
        this.children = children;
    }
}
