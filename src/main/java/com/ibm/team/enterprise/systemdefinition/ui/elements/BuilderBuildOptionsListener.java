/*
 * Turns a button-1 event on the tree into option changes. It finds the item under the point and
 * the first column, from 1 on, whose bounds hold the point. For a leaf row it flips that column's
 * option if the option is enabled. For a parent row it sets the option on every enabled child to
 * one value chosen from the image last painted in that cell. Columns map to options in the same
 * order the label provider uses, and each handled event ends with a redraw.
 */
package com.ibm.team.enterprise.systemdefinition.ui.elements;

import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterBuildOptions;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.IImporterBuildOptionsTreeNode;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class BuilderBuildOptionsListener implements Listener {

	/**
	 * There is no enabled tick image here: a parent cell showing it is recognized by matching none
	 * of these five.
	 */
	private final Image enabledNoneImage = Activator.getImage("icons/obj16/enabled_none_obj.gif"); //$NON-NLS-1$
	private final Image enabledSomeImage = Activator.getImage("icons/obj16/enabled_some_obj.gif"); //$NON-NLS-1$
	private final Image disabledNoneImage = Activator.getImage("icons/obj16/disabled_none_obj.gif"); //$NON-NLS-1$
	private final Image disabledSomeImage = Activator.getImage("icons/obj16/disabled_some_obj.gif"); //$NON-NLS-1$
	private final Image disabledTickImage = Activator.getImage("icons/obj16/disabled_tick_obj.gif"); //$NON-NLS-1$

	@Override
	public void handleEvent(Event event) {
		if (event.widget instanceof Tree) {
			if (event.button == 1) {
				Point p = new Point(event.x, event.y);
				Tree tree = (Tree) event.widget;
				TreeItem item = tree.getItem(p);
				if (item != null) {
					// Start at one because we don't intend to do anything with
					// the first column
					for (int i = 1; i < tree.getColumnCount(); i++) {
						Rectangle r = item.getBounds(i);
						// Returning right after handling means at most one column changes per
						// event.
						if (r.contains(p)) {
						    Object data = item.getData();
						    if (data instanceof IImporterBuildOptions) {
						        IImporterBuildOptions child = (IImporterBuildOptions) data;
								switch(i) {
								case 1:
									// Disabled options stay as they are, though the tree is still
									// redrawn.
									if (child.isCompileEnabled()) {
										child.setCompile(!child.isCompile());
									}
									break;
								case 2:
									if (child.isInitialEnabled()) {
										child.setInitial(!child.isInitial());
									}
									break;
								case 3:
									if (child.isLibraryEnabled()) {
										child.setLibrary(!child.isLibrary());
									}
									break;
								case 4:
									if (child.isRefreshEnabled()) {
										child.setRefresh(!child.isRefresh());
									}
									break;
								case 5:
									if (child.isServiceEnabled()) {
										child.setService(!child.isService());
									}
									break;
								case 6:
									if (child.isTestingEnabled()) {
										child.setTesting(!child.isTesting());
									}
									break;
								}
								tree.redraw();
								return;
							} else if (data instanceof BuilderBuildOptionsTreeNode) {
								IImporterBuildOptionsTreeNode parent = (IImporterBuildOptionsTreeNode) data;
				                // Parent cells hold the image from their last paint; a cell never
				                // painted gives null, which matches neither check below and so
				                // acts like a tick.
				                Image image = parent.getImageMap().get(i);
								// A disabled cell means no child is enabled for this option, so
								// nothing can change.
								if (image == disabledNoneImage || image == disabledSomeImage || image == disabledTickImage) {
								    return;
								}
								// None or some switches every enabled child on, and a full tick
								// switches them off; for example, two of three children on shows
								// some, so all enabled children become on.
								Boolean selected = image == enabledNoneImage || image == enabledSomeImage ? Boolean.TRUE : Boolean.FALSE;

								for (IImporterBuildOptions child : parent.getChildren()) {
									switch(i) {
									case 1:
										if (child.isCompileEnabled()) {
											child.setCompile(selected);
										}
										break;
									case 2:
										if (child.isInitialEnabled()) {
											child.setInitial(selected);
										}
										break;
									case 3:
										if (child.isLibraryEnabled()) {
											child.setLibrary(selected);
										}
										break;
									case 4:
										if (child.isRefreshEnabled()) {
											child.setRefresh(selected);
										}
										break;
									case 5:
										if (child.isServiceEnabled()) {
											child.setService(selected);
										}
										break;
									case 6:
										if (child.isTestingEnabled()) {
											child.setTesting(selected);
										}
										break;
									}
								}
								tree.redraw();
								return;
							}
						}
					}
				}
			}
		}
	}
}
