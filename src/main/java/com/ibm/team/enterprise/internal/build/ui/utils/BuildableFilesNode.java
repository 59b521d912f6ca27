package com.ibm.team.enterprise.internal.build.ui.utils;

import java.util.ArrayList;

/**
 * BuildableFilesNode is a tree structure holding information for the buildable files tree
 * It is a tree structure with the following levels:
 *   component -> projects -> folders -> files
 */
public class BuildableFilesNode {
	
	public static final int BUILDABLE_FILES_TREE_NODE   = 0;
	public static final int BUILDABLE_FILES_LEAF_NODE   = 1;
	public static final int BUILDABLE_FILES_ERROR_NODE = -1;
	
	private String fileItemId;
	private String componentId;
	private String label;
	private String scmPath;
	private ArrayList<BuildableFilesNode> children;
	private int type;
	
	/**
	 * Constructor for nodes of the given type
	 * @param label
	 */
	private BuildableFilesNode (String label, int type, String fileItemId, String componentId){
		this.label = label;
		this.type = type;
		this.fileItemId = fileItemId;
		this.componentId = componentId;
		// Only tree nodes get a children list. getChildren returns null for leaf and error nodes,
		// so callers must check the type before adding children.
		if (type == BUILDABLE_FILES_TREE_NODE) {
			children = new ArrayList<BuildableFilesNode>();
		}
	}
	
	/**
	 * Get a new tree node with the given label
	 * @param label
	 * @return BuildableFilesNode object
	 */
	public static BuildableFilesNode createTreeNode(String label) {
		return new BuildableFilesNode(label, BUILDABLE_FILES_TREE_NODE, null, null);
	}
	
	/**
	 * Get a new leaf node with the given label
	 * @param label
	 * @return BuildableFilesNode object
	 */
	public static BuildableFilesNode createLeafNode(String label, String fileItemId, String componentId) {
		return new BuildableFilesNode(label, BUILDABLE_FILES_LEAF_NODE, fileItemId, componentId);
	}
	
	/**
	 * Get a new error node with the given label
	 * @param label
	 * @return BuildableFilesNode object
	 */
	public static BuildableFilesNode createErrorNode(String label, String fileItemId, String componentId) {
		return new BuildableFilesNode(label, BUILDABLE_FILES_ERROR_NODE, fileItemId, componentId);
	}
	
	/**
	 * Get file item Id
	 * @return String Id
	 */
	public String getFileItemId() {
		return fileItemId;
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * Get SCM path for the file being displayed in the tree
	 * @return String path of file, or null
	 */
	public String getScmPath() {
		return scmPath;
	}
	
	/**
	 * Set the SCM path of the file being displayed in the tree
	 * @param newScmPath if type is BuildableFilesNode.BUILDABLE_FILES_LEAF_NODE
	 */
	public void setScmPath(String newScmPath) {
		scmPath = newScmPath;
	}
	
	/**
	 * Get the children of the BuildableFilesNode if this is
	 * an internal type node (BuildableFilesNode.BUILDABLE_FILES_TREE_NODE)
	 * @return ArrayList<BuildableFilesNode> of child nodes
	 */
	public ArrayList<BuildableFilesNode> getChildren() {
		return children;
	}
	
	/**
	 * Get the node type
	 * @return int type of the node of:
	 *    BuildableFilesNode.BUILDABLE_FILES_TREE_NODE
	 * or BuildableFilesNode.BUILDABLE_FILES_LEAF_NODE
	 * or BuildableFilesNode.BUILDABLE_FILES_ERROR_NODE
	 */
	public int getNodeType() {
		return type;
	}
	
	/**
	 * Return a human-readable JSON representation of the BuildableFileNode
	 * @return String
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("{\n"); //$NON-NLS-1$
		String nodeType = "TREE"; //$NON-NLS-1$
		if (type == BUILDABLE_FILES_LEAF_NODE) {
			nodeType = "LEAF"; //$NON-NLS-1$
		}
		else if (type == BUILDABLE_FILES_ERROR_NODE) {
			nodeType = "ERROR"; //$NON-NLS-1$
		}
		buf.append("\"type\":\"" + nodeType + "\",\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// A null label is printed as an empty string. Ids are printed as they are, including null.
		String lbl = label != null ? label : ""; //$NON-NLS-1$
		buf.append("\"label\":\"" + lbl + "\",\n"); //$NON-NLS-1$ //$NON-NLS-2$
		if (type == BUILDABLE_FILES_LEAF_NODE || type == BUILDABLE_FILES_ERROR_NODE) {
			buf.append("\"fileItemId\":\"" + fileItemId + "\",\n"); //$NON-NLS-1$ //$NON-NLS-2$
			buf.append("\"componentId\":\"" + componentId + "\",\n"); //$NON-NLS-1$ //$NON-NLS-2$
		} 
		else {
			// Recursion relies on tree nodes always having a non-null children list.
			buf.append("\"children\":[\n"); //$NON-NLS-1$
			for (int i = 0; i < children.size(); i++) {
				buf.append(children.get(i).toString());
			}
			buf.append("]\n"); //$NON-NLS-1$
		}
		buf.append("}\n"); //$NON-NLS-1$
		return buf.toString();
	}

	/**
	 * Returns the component ID of this node's file
	 * If this is a node of a different type, this method returns null
	 * @return string componentId
	 */
	public String getComponentId() {
		return componentId;	
	}
	
	/**
	 * Does the file tree has error nodes
	 * @return true if there is error nodes
	 */
	public boolean hasErrors() {
		boolean hasErrors = false;
		// 0 is BUILDABLE_FILES_TREE_NODE. Every child is visited with no early exit, so every tree
		// node on the way to an error node gets marked.
		if (type == 0) {
			for (BuildableFilesNode bfn : children) {
				if (bfn.getNodeType() == BUILDABLE_FILES_ERROR_NODE) {
					hasErrors = true;
				}
				else {
					if (bfn.hasErrors()) {
						hasErrors = true;
					}
				}
			}
		}
		// The label gets one "*" when errors are found. Repeated calls do not add more because of
		// the endsWith check. Null labels are left alone.
		if (hasErrors && (this.label != null) && (!this.label.endsWith("*"))) { //$NON-NLS-1$
			String label = this.label;
			this.label = label + "*"; //$NON-NLS-1$
		}
		return hasErrors;
	}
}
