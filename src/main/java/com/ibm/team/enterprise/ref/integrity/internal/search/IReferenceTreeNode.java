/*
 * Contract for a node in the reference results tree. It takes a value, supplies a label, a path
 * and images for the active and archived states, and handles double-clicks and actions named by
 * ID.
 */
package com.ibm.team.enterprise.ref.integrity.internal.search;

import com.ibm.team.process.common.IProjectArea;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;

public interface IReferenceTreeNode {

	void setValue(Object value);

	void handleDoubleClick(IWorkbenchSite site, IProjectArea projectArea);

	boolean supportsAction(String actionID);

	void performAction(String actionID, IWorkbenchSite site);

	String getPath();

	Image getActiveImage();

	Image getArchivedImage();

	String getLabel();

	Image getImage();

}
