/*
 * Turns left-button clicks on the packaging build options tree into flag changes. The click point
 * picks a row, then the first column from 1 upward whose cell contains it. A click on an option
 * row flips that column's flag, and a click on a node row sets that flag on all its enabled
 * children. The node's current state is read from the image PackagingBuildOptionsLabelProvider
 * last cached for that column. The tree is then redrawn, so both kinds of checkbox repaint from
 * the new flags.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.enterprise.smpe.common.IPackagingBuildOptions;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;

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
     * These are only the images needed to classify a cached node image, compared by reference with
     * the label provider's, so both lookups must yield the same Image objects. There is no
     * enabled-tick field because that state falls into the untick branch.
     */
    private final Image enabledNoneImage = SmpeUIPlugin.getImage("icons/obj16/enabled_none_obj.gif"); //$NON-NLS-1$
    private final Image enabledSomeImage = SmpeUIPlugin.getImage("icons/obj16/enabled_some_obj.gif"); //$NON-NLS-1$
    private final Image disabledNoneImage = SmpeUIPlugin.getImage("icons/obj16/disabled_none_obj.gif"); //$NON-NLS-1$
    private final Image disabledSomeImage = SmpeUIPlugin.getImage("icons/obj16/disabled_some_obj.gif"); //$NON-NLS-1$
    private final Image disabledTickImage = SmpeUIPlugin.getImage("icons/obj16/disabled_tick_obj.gif"); //$NON-NLS-1$

    @Override
    public void handleEvent(Event event) {
        IPackagingBuildOptions child;
        Point p;
        Image image;
        Object data;
        Rectangle r;
        Tree tree;
        TreeItem item;
        boolean isChecked;

        // Events from any other widget are ignored.
        if (event.widget instanceof Tree) {
            // Only button 1 counts; SWT numbers the left mouse button 1.
            if (event.button != 1) {
                return;
            }

            p = new Point(event.x, event.y);
            tree = (Tree) event.widget;
            // getItem returns null for a point with no row, such as below the last row, so such
            // clicks do nothing.
            item = tree.getItem(p);
            if (item != null) {
                // Column 0 holds the label and is skipped; columns 1 to 7 map to compile, library,
                // package, product, refresh, service and unitfvt, in the same order as the label
                // provider.
                for (int i = 1; i < tree.getColumnCount(); i++) {
                    r = item.getBounds(i);
                    if (r.contains(p)) {
                        // The row's data is the element the viewer bound to it, either an option
                        // or a node.
                        data = item.getData();

                        // Handle clicks on the child checkboxes.
                        if (data instanceof IPackagingBuildOptions) {
                            child = (IPackagingBuildOptions) data;

                            // A flag is only flipped when it is enabled, so a click on a disabled
                            // checkbox changes nothing but still triggers a redraw.
                            switch (i) {
                            case 1:
                                if (child.isCompileEnabled()) {
                                    child.setCompile(!child.isCompile());
                                }
                                break;
                            case 2:
                                if (child.isLibraryEnabled()) {
                                    child.setLibrary(!child.isLibrary());
                                }
                                break;
                            case 3:
                                if (child.isPackageEnabled()) {
                                    child.setPackage(!child.isPackage());
                                }
                                break;
                            case 4:
                                if (child.isProductEnabled()) {
                                    child.setProduct(!child.isProduct());
                                }
                                break;
                            case 5:
                                if (child.isRefreshEnabled()) {
                                    child.setRefresh(!child.isRefresh());
                                }
                                break;
                            case 6:
                                if (child.isServiceEnabled()) {
                                    child.setService(!child.isService());
                                }
                                break;
                            case 7:
                                if (child.isUnitfvtEnabled()) {
                                    child.setUnitfvt(!child.isUnitfvt());
                                }
                                break;
                            }
                            // Tell SWT to update the checkbox drawing.
                            tree.redraw();
                            // Cells do not overlap, so returning here ends the column scan after
                            // the handled cell.
                            return;
                        }
                        // Handle clicks on the parent checkboxes.
                        else if (data instanceof PackagingBuildOptionsTreeNode) {
                            PackagingBuildOptionsTreeNode node = (PackagingBuildOptionsTreeNode) data;

                            // Check whether the parent checkbox for this tree node is enabled or not.
                            image = node.getImageMap().get(i);
                            if (image == disabledNoneImage ||
                                image == disabledSomeImage ||
                                image == disabledTickImage) {
                                // The parent checkbox is disabled, so ignore the click.
                                return;
                            }

                            // Tick or untick each enabled child depending on whether the parent
                            // checkbox was previously ticked or not.
                            if (image == enabledNoneImage || image == enabledSomeImage) {
                                // A blank or partial parent checks its children; anything else,
                                // which here means a ticked parent, unchecks them.
                                isChecked = true;
                            }
                            else {
                                isChecked = false;
                            }

                            // Only enabled children change, and disabled ones keep their flag. For
                            // example, under enabledSomeImage with two enabled unchecked children
                            // and one disabled checked child, the click checks the two enabled
                            // ones, and the next paint counts 3 of 3 checked and shows
                            // enabledTickImage.
                            for (Iterator<IPackagingBuildOptions> iterChildren = node.getChildren().iterator(); iterChildren.hasNext();) {
                                child = iterChildren.next();

                                switch (i) {
                                case 1:
                                    // Handle the click for the 'compile' column.
                                    if (child.isCompileEnabled()) {
                                        child.setCompile(isChecked);
                                    }
                                    break;
                                case 2:
                                    // Handle the click for the 'library' column.
                                    if (child.isLibraryEnabled()) {
                                        child.setLibrary(isChecked);
                                    }
                                    break;
                                case 3:
                                    // Handle the click for the 'package' column.
                                    if (child.isPackageEnabled()) {
                                        child.setPackage(isChecked);
                                    }
                                    break;
                                case 4:
                                    // Handle the click for the 'product' column.
                                    if (child.isProductEnabled()) {
                                        child.setProduct(isChecked);
                                    }
                                    break;
                                case 5:
                                    // Handle the click for the 'refresh' column.
                                    if (child.isRefreshEnabled()) {
                                        child.setRefresh(isChecked);
                                    }
                                    break;
                                case 6:
                                    // Handle the click for the 'service' column.
                                    if (child.isServiceEnabled()) {
                                        child.setService(isChecked);
                                    }
                                    break;
                                case 7:
                                    // Handle the click for the 'unitfvt' column.
                                    if (child.isUnitfvtEnabled()) {
                                        child.setUnitfvt(isChecked);
                                    }
                                    break;
                                }
                            }
                            // Tell SWT to update the checkbox drawing.
                            tree.redraw();
                            return;
                        }
                    }
                }
            }
        }
    }
}
