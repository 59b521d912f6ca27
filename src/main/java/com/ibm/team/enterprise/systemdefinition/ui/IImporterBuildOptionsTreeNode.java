package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterBuildOptions;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Interface to extend a tree node
 */
public interface IImporterBuildOptionsTreeNode {

	/**
	 * Returns the imageMap.
	 * @return Map
	 */
	Map<Integer, Image> getImageMap();

	/**
	 * Returns the id of this node.
	 */
	String getId();

	/**
	 * Returns the label of this node.
	 */
	String getLabel();

	/**
	 * Return the parent object
	 * @return object
	 */
	IImporterBuildOptionsTreeNode getParent();
	
	/**
	 * Set the parent object in this node.
	 */
	void setParent(IImporterBuildOptionsTreeNode parent);

	/**
	 * Return the children of this node.
	 * @return object
	 */
	List<IImporterBuildOptions> getChildren();

	/**
	 * Set the children of this node.
	 */
	public void setChildren(List<IImporterBuildOptions> objects);
}
