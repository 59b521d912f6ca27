/*
 * Draws a tree whose column 0 shows a text label and whose columns 1 to 8 show checkbox-like
 * images for eight build options: compile, initial, library, package, product, refresh, service
 * and testing. Leaf rows are IPackagingBuildOptions and show their own flag in each column. Group
 * rows are PackagingBuildOptionsTreeNode and show a summary of their children's flags. Each image
 * comes from an enabled or disabled family and shows a none, some or tick state. After a group
 * cell is painted, the chosen image is stored in the node's image map, and
 * PackagingBuildOptionsListener later reads it to decide what a click on that cell does.
 */
package com.ibm.team.enterprise.systemdefinition.ui.elements;

import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingBuildOptions;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;

import java.util.Iterator;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;

public class PackagingBuildOptionsLabelProvider extends OwnerDrawLabelProvider {

	/**
	 * Enabled images are drawn where the option's ...Enabled getter is true; only those flags are
	 * changed by the click listener.
	 */
	private final Image enabledNoneImage = Activator
			.getImage("icons/obj16/enabled_none_obj.gif"); //$NON-NLS-1$
	private final Image enabledSomeImage = Activator
			.getImage("icons/obj16/enabled_some_obj.gif"); //$NON-NLS-1$
	private final Image enabledTickImage = Activator
			.getImage("icons/obj16/enabled_tick_obj.gif"); //$NON-NLS-1$

	/**
	 * The disabled set mirrors the enabled one. Both "some" images are used only for group rows
	 * whose children are partly checked.
	 */
	private final Image disabledNoneImage = Activator
			.getImage("icons/obj16/disabled_none_obj.gif"); //$NON-NLS-1$
	private final Image disabledSomeImage = Activator
			.getImage("icons/obj16/disabled_some_obj.gif"); //$NON-NLS-1$
	private final Image disabledTickImage = Activator
			.getImage("icons/obj16/disabled_tick_obj.gif"); //$NON-NLS-1$

	/**
	 * Nothing is measured, so the event's width and height stay as the tree supplied them.
	 */
	@Override
	protected void measure(Event event, Object element) {
	}

	@Override
	protected void paint(Event event, Object element) {
		if (element instanceof PackagingBuildOptionsTreeNode) {
			if (event.index == 0) {
				TreeItem treeItem = (TreeItem) event.item;
				// Group rows show their label, while leaf rows below show the option id.
				treeItem.setText(((PackagingBuildOptionsTreeNode) element)
						.getLabel());
			} else if (event.index > 0) {
				paintParentCheckbox(event, element);
			}
		} else if (element instanceof IPackagingBuildOptions) {
			if (event.index == 0) {
				TreeItem treeItem = (TreeItem) event.item;
				treeItem.setText(((IPackagingBuildOptions) element).getId());
			} else if (event.index > 0) {
				paintChildCheckbox(event, element);
			}
		}
	}

	/**
	 * Maps the cell's column to one option flag. The ...Enabled getter picks the enabled or
	 * disabled family, and the value getter picks tick or none. For example, in column 3 a child
	 * with isLibraryEnabled false and isLibrary true gets disabledTickImage. Leaf cells never use
	 * the "some" images.
	 */
	private void paintChildCheckbox(Event event, Object element) {
		IPackagingBuildOptions child = (IPackagingBuildOptions) element;
		Image image = null;
		switch (event.index) {
		case 1: {
			if (child.isCompileEnabled()) {
				if (child.isCompile()) {
					image = enabledTickImage;
				} else {
					image = enabledNoneImage;
				}
			} else {
				if (child.isCompile()) {
					image = disabledTickImage;
				} else {
					image = disabledNoneImage;
				}
			}
			break;
		}
		case 2: {
			if (child.isInitialEnabled()) {
				if (child.isInitial()) {
					image = enabledTickImage;
				} else {
					image = enabledNoneImage;
				}
			} else {
				if (child.isInitial()) {
					image = disabledTickImage;
				} else {
					image = disabledNoneImage;
				}
			}
			break;
		}
		case 3: {
			if (child.isLibraryEnabled()) {
				if (child.isLibrary()) {
					image = enabledTickImage;
				} else {
					image = enabledNoneImage;
				}
			} else {
				if (child.isLibrary()) {
					image = disabledTickImage;
				} else {
					image = disabledNoneImage;
				}
			}
			break;
		}
		case 4: {
			if (child.isPackageEnabled()) {
				if (child.isPackage()) {
					image = enabledTickImage;
				} else {
					image = enabledNoneImage;
				}
			} else {
				if (child.isPackage()) {
					image = disabledTickImage;
				} else {
					image = disabledNoneImage;
				}
			}
			break;
		}
		case 5: {
			if (child.isProductEnabled()) {
				if (child.isProduct()) {
					image = enabledTickImage;
				} else {
					image = enabledNoneImage;
				}
			} else {
				if (child.isProduct()) {
					image = disabledTickImage;
				} else {
					image = disabledNoneImage;
				}
			}
			break;
		}
		case 6: {
			if (child.isRefreshEnabled()) {
				if (child.isRefresh()) {
					image = enabledTickImage;
				} else {
					image = enabledNoneImage;
				}
			} else {
				if (child.isRefresh()) {
					image = disabledTickImage;
				} else {
					image = disabledNoneImage;
				}
			}
			break;
		}
		case 7: {
			if (child.isServiceEnabled()) {
				if (child.isService()) {
					image = enabledTickImage;
				} else {
					image = enabledNoneImage;
				}
			} else {
				if (child.isService()) {
					image = disabledTickImage;
				} else {
					image = disabledNoneImage;
				}
			}
			break;
		}
		case 8: {
			if (child.isTestingEnabled()) {
				if (child.isTesting()) {
					image = enabledTickImage;
				} else {
					image = enabledNoneImage;
				}
			} else {
				if (child.isTesting()) {
					image = disabledTickImage;
				} else {
					image = disabledNoneImage;
				}
			}
			break;
		}
		default:
			break;
		}
		// Centers the image in the cell. An image 16 pixels wide in a cell at x=100 with width 80
		// is drawn at 100 + (80 - 16) / 2 = 132; integer division rounds an odd remainder down.
		final TreeItem treeItem = (TreeItem) event.item;
		Rectangle cellBounds = treeItem.getBounds(event.index);
		Rectangle imageBounds = image.getBounds();
		int x = cellBounds.x + (cellBounds.width - imageBounds.width) / 2;
		int y = cellBounds.y + (cellBounds.height - imageBounds.height) / 2;
		event.gc.drawImage(image, x, y);
	}

	/**
	 * Counts, over the node's children, how many have the column's flag set and how many have it
	 * enabled, then picks one summary image from those counts.
	 */
	private void paintParentCheckbox(Event event, Object element) {
		final PackagingBuildOptionsTreeNode node = (PackagingBuildOptionsTreeNode) element;
		int childrenEnabled = 0;
		int childrenChecked = 0;
		int children = 0;
		final Iterator<IPackagingBuildOptions> iterator = node.getChildren()
				.iterator();
		while (iterator.hasNext()) {
			final IPackagingBuildOptions child = iterator.next();
			// Only columns 1 to 8 count children; any other column leaves all three counters at
			// zero.
			switch (event.index) {
			case 1:
				children++;
				if (child.isCompile()) {
					childrenChecked++;
				}
				if (child.isCompileEnabled()) {
					childrenEnabled++;
				}
				break;
			case 2:
				children++;
				if (child.isInitial()) {
					childrenChecked++;
				}
				if (child.isInitialEnabled()) {
					childrenEnabled++;
				}
				break;
			case 3:
				children++;
				if (child.isLibrary()) {
					childrenChecked++;
				}
				if (child.isLibraryEnabled()) {
					childrenEnabled++;
				}
				break;
			case 4:
				children++;
				if (child.isPackage()) {
					childrenChecked++;
				}
				if (child.isPackageEnabled()) {
					childrenEnabled++;
				}
				break;
			case 5:
				children++;
				if (child.isProduct()) {
					childrenChecked++;
				}
				if (child.isProductEnabled()) {
					childrenEnabled++;
				}
				break;
			case 6:
				children++;
				if (child.isRefresh()) {
					childrenChecked++;
				}
				if (child.isRefreshEnabled()) {
					childrenEnabled++;
				}
				break;
			case 7:
				children++;
				if (child.isService()) {
					childrenChecked++;
				}
				if (child.isServiceEnabled()) {
					childrenEnabled++;
				}
				break;
			case 8:
				children++;
				if (child.isTesting()) {
					childrenChecked++;
				}
				if (child.isTestingEnabled()) {
					childrenEnabled++;
				}
				break;
			default:
				break;
			}
		}
		Image image;
		// The family is disabled only when no child has the flag enabled, so one enabled child
		// makes the whole group cell clickable. The state is none when no child is checked, tick
		// when all are, and some otherwise. Three children with 2 checked and 1 enabled give
		// enabledSomeImage; 3 checked and 0 enabled give disabledTickImage. A node with no
		// children has zero of each, and because the zero test comes first it shows
		// disabledNoneImage rather than a tick.
		if (childrenEnabled == 0) {
			if (childrenChecked == 0) {
				image = disabledNoneImage;
			} else if (childrenChecked == children) {
				image = disabledTickImage;
			} else {
				image = disabledSomeImage;
			}
		} else {
			if (childrenChecked == 0) {
				image = enabledNoneImage;
			} else if (childrenChecked == children) {
				image = enabledTickImage;
			} else {
				image = enabledSomeImage;
			}
		}
		TreeItem treeItem = (TreeItem) event.item;
		Rectangle cellBounds = treeItem.getBounds(event.index);
		Rectangle imageBounds = image.getBounds();
		int x = cellBounds.x + (cellBounds.width - imageBounds.width) / 2;
		int y = cellBounds.y + (cellBounds.height - imageBounds.height) / 2;
		event.gc.drawImage(image, x, y);
		// Records which image was drawn for this column so the click listener can read the group's
		// state without recounting; the entry is overwritten on every repaint.
		node.getImageMap().put(event.index, image);
	}

}
