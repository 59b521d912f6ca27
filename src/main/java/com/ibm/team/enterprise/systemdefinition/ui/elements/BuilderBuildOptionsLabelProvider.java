/*
 * Draws the build options tree: column 0 gets the row's text, and columns 1 to 6 each get a
 * centered state image for one option, in the order compile, initial, library, refresh, service
 * and testing. Leaf rows choose from four images by the option's enabled flag and value. Parent
 * nodes count over their children to choose from six images, and record the image drawn for each
 * column in the node's image map. BuilderBuildOptionsListener reads that map back to decide what a
 * button-1 event on the cell does.
 */
package com.ibm.team.enterprise.systemdefinition.ui.elements;

import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterBuildOptions;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;

public class BuilderBuildOptionsLabelProvider extends OwnerDrawLabelProvider {

	/**
	 * Two families, enabled and disabled, each with none, some and tick; the some images are used
	 * only on parent rows.
	 */
	private final Image enabledNoneImage = Activator.getImage("icons/obj16/enabled_none_obj.gif"); //$NON-NLS-1$
	private final Image enabledSomeImage = Activator.getImage("icons/obj16/enabled_some_obj.gif"); //$NON-NLS-1$
	private final Image enabledTickImage = Activator.getImage("icons/obj16/enabled_tick_obj.gif"); //$NON-NLS-1$
	private final Image disabledNoneImage = Activator.getImage("icons/obj16/disabled_none_obj.gif"); //$NON-NLS-1$
	private final Image disabledSomeImage = Activator.getImage("icons/obj16/disabled_some_obj.gif"); //$NON-NLS-1$
	private final Image disabledTickImage = Activator.getImage("icons/obj16/disabled_tick_obj.gif"); //$NON-NLS-1$

	/**
	 * Nothing is measured, so each item keeps the size the tree gives it.
	 */
	@Override
	protected void measure(Event event, Object element) {
		//Nothing to do.
	}
	
	@Override
	protected void paint(Event event, Object element) {
		// The first column shows the label, the other columns show checkboxes
		if (element instanceof BuilderBuildOptionsTreeNode) {
			if (event.index == 0) {
				// Column 0 sets the item text instead of drawing it, leaving text rendering to the
				// tree.
				TreeItem treeItem = (TreeItem) event.item;
				treeItem.setText(((BuilderBuildOptionsTreeNode)element).getLabel());
			} else if (event.index > 0) {
				// Columns above 0 show option state for the node's children.
				paintParentCheckbox(event, element);
			}
		} else if (element instanceof IImporterBuildOptions) {
			if (event.index == 0) {
				TreeItem treeItem = (TreeItem) event.item;
				treeItem.setText(((IImporterBuildOptions)element).getId());
			} else if (event.index > 0) {
				paintChildCheckbox(event, element);
			}
		}
	}

	/**
	 * Paints a checkbox for a build language definition.
	 * 
	 * @param event The paint event.
	 * @param element The element being displayed in the row/cell.
	 */
	private void paintChildCheckbox(Event event, Object element) {
		// The enabled flag picks the image family and the value picks tick or none; for example, a
		// compile option that is enabled but off gives enabledNoneImage in column 1.
		IImporterBuildOptions buildOptions = (IImporterBuildOptions) element;
		Image image = null;
		switch (event.index) {
			case 1:
				if (buildOptions.isCompileEnabled()) {
					if (buildOptions.isCompile()) {
						image = enabledTickImage;
					} else {
						image = enabledNoneImage;
					}
				} else {
					if (buildOptions.isCompile()) {
						image = disabledTickImage;
					} else {
						image = disabledNoneImage;
					}
				}
				break;
			case 2:
				if (buildOptions.isInitialEnabled()) {
					if (buildOptions.isInitial()) {
						image = enabledTickImage;
					} else {
						image = enabledNoneImage;
					}
				} else {
					if (buildOptions.isInitial()) {
						image = disabledTickImage;
					} else {
						image = disabledNoneImage;
					}
				}
				break;
			case 3:
				if (buildOptions.isLibraryEnabled()) {
					if (buildOptions.isLibrary()) {
						image = enabledTickImage;
					} else {
						image = enabledNoneImage;
					}
				} else {
					if (buildOptions.isLibrary()) {
						image = disabledTickImage;
					} else {
						image = disabledNoneImage;
					}
				}
				break;
			case 4:
				if (buildOptions.isRefreshEnabled()) {
					if (buildOptions.isRefresh()) {
						image = enabledTickImage;
					} else {
						image = enabledNoneImage;
					}
				} else {
					if (buildOptions.isRefresh()) {
						image = disabledTickImage;
					} else {
						image = disabledNoneImage;
					}
				}
				break;
			case 5:
				if (buildOptions.isServiceEnabled()) {
					if (buildOptions.isService()) {
						image = enabledTickImage;
					} else {
						image = enabledNoneImage;
					}
				} else {
					if (buildOptions.isService()) {
						image = disabledTickImage;
					} else {
						image = disabledNoneImage;
					}
				}
				break;
			case 6:
				if (buildOptions.isTestingEnabled()) {
					if (buildOptions.isTesting()) {
						image = enabledTickImage;
					} else {
						image = enabledNoneImage;
					}
				} else {
					if (buildOptions.isTesting()) {
						image = disabledTickImage;
					} else {
						image = disabledNoneImage;
					}
				}
				break;
		}
		TreeItem item = (TreeItem) event.item;
		Rectangle rect = item.getBounds(event.index);
		Rectangle imageRect = image.getBounds();
		// Centers the image in the cell: a cell at x 100 and 60 wide with a 16-wide image draws at
		// 100 + (60 - 16) / 2 = 122, and the same is done vertically.
		int x = rect.x + (rect.width - imageRect.width) / 2;
		int y = rect.y + (rect.height - imageRect.height) / 2;
		event.gc.drawImage(image, x, y);
	}

	/**
	 * Paints a checkbox summarizing the children of a parent tree node.
	 * 
	 * @param event The paint event.
	 * @param element The element being displayed in the row/cell.
	 */
	private void paintParentCheckbox(Event event, Object element) {
		BuilderBuildOptionsTreeNode node = (BuilderBuildOptionsTreeNode) element;
		// For the column being painted, max counts all children, selected counts those whose
		// option is on, and count counts those whose option is enabled.
		int count = 0;
		int selected = 0;
		int max = 0;
		for (IImporterBuildOptions child : node.getChildren()) {
			switch(event.index) {
			case 1:
				max++;
				if (child.isCompile()) {
					selected++;
				}
				if (child.isCompileEnabled()) {
					count++;
				}
				break;
			case 2:
				max++;
				if (child.isInitial()) {
					selected++;
				}
				if (child.isInitialEnabled()) {
					count++;
				}
				break;
			case 3:
				max++;
				if (child.isLibrary()) {
					selected++;
				}
				if (child.isLibraryEnabled()) {
					count++;
				}
				break;
			case 4:
				max++;
				if (child.isRefresh()) {
					selected++;
				}
				if (child.isRefreshEnabled()) {
					count++;
				}
				break;
			case 5:
				max++;
				if (child.isService()) {
					selected++;
				}
				if (child.isServiceEnabled()) {
					count++;
				}
				break;
			case 6:
				max++;
				if (child.isTesting()) {
					selected++;
				}
				if (child.isTestingEnabled()) {
					count++;
				}
				break;
			}
		}
		Image image = null;
		// If no child is enabled the disabled family is used, otherwise the enabled one; within
		// it, none on gives none, all on gives tick, and anything between gives some. For example,
		// three children with two enabled and one on give enabledSomeImage, and a node with no
		// children gives disabledNoneImage.
		if (count == 0) {
			if (selected == 0) {
				image = disabledNoneImage;
			} else if (selected == max) {
				image = disabledTickImage;
			} else {
				image = disabledSomeImage;
			}
		} else {
			if (selected == 0) {
				image = enabledNoneImage;
			} else if (selected == max) {
				image = enabledTickImage;
			} else {
				image = enabledSomeImage;
			}
		}
		TreeItem item = (TreeItem) event.item;
		Rectangle rect = item.getBounds(event.index);
		Rectangle imageRect = image.getBounds();
		int x = rect.x + (rect.width - imageRect.width) / 2;
		int y = rect.y + (rect.height - imageRect.height) / 2;
		event.gc.drawImage(image, x, y);
		
		// Records what this cell now shows so the listener can act on it; the entry changes only
		// when the cell is repainted.
		node.getImageMap().put(event.index, image);
	}
}
