/*
 * Handles mouse events on the packaging build options tree, where a primary-button click on one of
 * the option columns 1 to 8 changes the matching flag. Clicking a leaf IPackagingBuildOptions row
 * toggles that one flag if it is enabled. Clicking a PackagingBuildOptionsTreeNode row sets the
 * flag on all of the node's enabled children at once. The group case decides from the image
 * PackagingBuildOptionsLabelProvider last stored in the node's image map, so it depends on that
 * cell having been painted. Each handled click ends with a full tree redraw so the label provider
 * repaints the new state.
 */
package com.ibm.team.enterprise.systemdefinition.ui.elements;

import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingBuildOptions;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;

import java.util.Iterator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class PackagingBuildOptionsListener implements Listener {

	/**
	 * Only the images compared in the group branch are loaded; a fully checked group falls through
	 * to the default case, so enabledTickImage is never compared.
	 */
	private final Image enabledNoneImage = Activator
			.getImage("icons/obj16/enabled_none_obj.gif"); //$NON-NLS-1$
	private final Image enabledSomeImage = Activator
			.getImage("icons/obj16/enabled_some_obj.gif"); //$NON-NLS-1$

	private final Image disabledNoneImage = Activator
			.getImage("icons/obj16/disabled_none_obj.gif"); //$NON-NLS-1$
	private final Image disabledSomeImage = Activator
			.getImage("icons/obj16/disabled_some_obj.gif"); //$NON-NLS-1$
	private final Image disabledTickImage = Activator
			.getImage("icons/obj16/disabled_tick_obj.gif"); //$NON-NLS-1$

	@Override
	public void handleEvent(Event event) {
		// Button 1 is the primary mouse button in SWT; other buttons and widgets that are not a
		// Tree are ignored.
		if (event.widget instanceof Tree && event.button == 1) {
			final Point p = new Point(event.x, event.y);
			final Tree tree = (Tree) event.widget;
			final TreeItem item = tree.getItem(p);
			if (item != null) {
				// Starts at column 1 so clicks on the label column never change a flag; the first
				// column whose bounds contain the point is the one acted on.
				for (int i = 1; i < tree.getColumnCount(); i++) {
					final Rectangle r = item.getBounds(i);
					if (r.contains(p)) {
						final Object data = item.getData();
						if (data instanceof IPackagingBuildOptions) {
							IPackagingBuildOptions child = (IPackagingBuildOptions) data;
							// Columns map to flags in the same order as in the label provider. A
							// disabled flag is left unchanged, but the tree is still redrawn.
							switch (i) {
							case 1: {
								if (child.isCompileEnabled()) {
									child.setCompile(!child.isCompile());
								}
								break;
							}
							case 2: {
								if (child.isInitialEnabled()) {
									child.setInitial(!child.isInitial());
								}
								break;
							}
							case 3: {
								if (child.isLibraryEnabled()) {
									child.setLibrary(!child.isLibrary());
								}
								break;
							}
							case 4: {
								if (child.isPackageEnabled()) {
									child.setPackage(!child.isPackage());
								}
								break;
							}
							case 5: {
								if (child.isProductEnabled()) {
									child.setProduct(!child.isProduct());
								}
								break;
							}
							case 6: {
								if (child.isRefreshEnabled()) {
									child.setRefresh(!child.isRefresh());
								}
								break;
							}
							case 7: {
								if (child.isServiceEnabled()) {
									child.setService(!child.isService());
								}
								break;
							}
							case 8: {
								if (child.isTestingEnabled()) {
									child.setTesting(!child.isTesting());
								}
								break;
							}
							default:
								break;
							}
							tree.redraw();
							return;
						} else if (data instanceof PackagingBuildOptionsTreeNode) {
							PackagingBuildOptionsTreeNode node = (PackagingBuildOptionsTreeNode) data;
							// Reads the state last drawn by the label provider instead of
							// recounting the children.
							final Image image = node.getImageMap().get(i);
							// A group with no enabled child in this column ignores the click.
							if (image == disabledNoneImage
									|| image == disabledSomeImage
									|| image == disabledTickImage) {
								return;
							}
							// Clicking an unchecked or partly checked parent checks all enabled children
							boolean checked = false;
							// Any other image leaves checked false, so the click clears the flag
							// on every enabled child. This covers enabledTickImage and also null,
							// which comes from a cell that has no entry in the map yet.
							if (image == enabledNoneImage
									|| image == enabledSomeImage) {
								checked = true;
							}
							final Iterator<IPackagingBuildOptions> iterator = node
									.getChildren().iterator();
							// Disabled children keep their value. A group with one enabled child
							// and one checked disabled child therefore still shows the some image
							// after being cleared.
							while (iterator.hasNext()) {
								IPackagingBuildOptions child = iterator.next();
								switch (i) {
								case 1: {
									if (child.isCompileEnabled()) {
										child.setCompile(checked);
									}
									break;
								}
								case 2: {
									if (child.isInitialEnabled()) {
										child.setInitial(checked);
									}
									break;
								}
								case 3: {
									if (child.isLibraryEnabled()) {
										child.setLibrary(checked);
									}
									break;
								}
								case 4: {
									if (child.isPackageEnabled()) {
										child.setPackage(checked);
									}
									break;
								}
								case 5: {
									if (child.isProductEnabled()) {
										child.setProduct(checked);
									}
									break;
								}
								case 6: {
									if (child.isRefreshEnabled()) {
										child.setRefresh(checked);
									}
									break;
								}
								case 7: {
									if (child.isServiceEnabled()) {
										child.setService(checked);
									}
									break;
								}
								case 8: {
									if (child.isTestingEnabled()) {
										child.setTesting(checked);
									}
									break;
								}
								default:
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
