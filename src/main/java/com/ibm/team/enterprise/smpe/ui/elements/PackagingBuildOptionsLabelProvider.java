/*
 * Owner-draws a tree of packaging build options as a grid of checkbox images. Column 0 holds text,
 * either a node's label or an option's id, and columns 1 to 7 each show one flag: compile,
 * library, package, product, refresh, service and unitfvt. An option's cell shows a tick or blank
 * in an enabled or disabled style. A node's cell summarizes its children for that column and can
 * also show a partial state. Each node image drawn is stored in the node's image map, which
 * PackagingBuildOptionsListener reads to decide what a click does.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.enterprise.smpe.common.IPackagingBuildOptions;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;

import java.util.Iterator;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;

public class PackagingBuildOptionsLabelProvider extends OwnerDrawLabelProvider {

    /**
     * The six images are looked up once per provider. The listener compares cached node images
     * with its own fields by reference, so a click is read correctly only when both lookups give
     * the same Image objects.
     */
    private final Image enabledNoneImage = SmpeUIPlugin.getImage("icons/obj16/enabled_none_obj.gif"); //$NON-NLS-1$
    private final Image enabledSomeImage = SmpeUIPlugin.getImage("icons/obj16/enabled_some_obj.gif"); //$NON-NLS-1$
    private final Image enabledTickImage = SmpeUIPlugin.getImage("icons/obj16/enabled_tick_obj.gif"); //$NON-NLS-1$
    private final Image disabledNoneImage = SmpeUIPlugin.getImage("icons/obj16/disabled_none_obj.gif"); //$NON-NLS-1$
    private final Image disabledSomeImage = SmpeUIPlugin.getImage("icons/obj16/disabled_some_obj.gif"); //$NON-NLS-1$
    private final Image disabledTickImage = SmpeUIPlugin.getImage("icons/obj16/disabled_tick_obj.gif"); //$NON-NLS-1$

    /**
     * Sets nothing on the event, so each cell keeps the tree's default size; all drawing happens
     * in paint.
     */
    @Override
    protected void measure(Event event, Object element) {
    }

    @Override
    protected void paint(Event event, Object element) {

        // Setting the item text inside paint keeps column 0 as ordinary tree text, while the other
        // columns are drawn as images. Elements of any other type are left blank.
        if (element instanceof PackagingBuildOptionsTreeNode) {
            // Set the label text on the first column.
            if (event.index == 0) {
                TreeItem treeItem = (TreeItem) event.item;
                treeItem.setText(((PackagingBuildOptionsTreeNode) element).getLabel());
            }
            // Add the parent checkbox to all other columns.
            else if (event.index > 0) {
                paintParentCheckbox(event, element);
            }
        }
        else if (element instanceof IPackagingBuildOptions) {
            // Set the option ID on the first column.
            if (event.index == 0) {
                TreeItem treeItem = (TreeItem) event.item;
                treeItem.setText(((IPackagingBuildOptions) element).getId());
            }
            // Add the child checkbox to all other columns.
            else if (event.index > 0) {
                paintChildCheckbox(event, element);
            }
        }
    }

    /**
     * Draws the checkbox for one option in column event.index. Each column from 1 to 7 reads a
     * flag and its enabled state: the enabled state picks the enabled or disabled image set, and
     * the flag picks tick or none. For example, an option with package false and package enabled
     * true gets enabledNoneImage in column 3.
     */
    private void paintChildCheckbox(Event event, Object element) {
        IPackagingBuildOptions child = (IPackagingBuildOptions) element;
        Image image = null;
        switch (event.index) {
        // Column 0 picks no image; paint only calls this method for columns above 0.
        case 0:
            break;
        case 1:
            if (child.isCompileEnabled()) {
                if (child.isCompile()) {
                    image = enabledTickImage;
                }
                else {
                    image = enabledNoneImage;
                }
            }
            else {
                if (child.isCompile()) {
                    image = disabledTickImage;
                }
                else {
                    image = disabledNoneImage;
                }
            }
            break;
        case 2:
            if (child.isLibraryEnabled()) {
                if (child.isLibrary()) {
                    image = enabledTickImage;
                }
                else {
                    image = enabledNoneImage;
                }
            }
            else {
                if (child.isLibrary()) {
                    image = disabledTickImage;
                }
                else {
                    image = disabledNoneImage;
                }
            }
            break;
        case 3:
            if (child.isPackageEnabled()) {
                if (child.isPackage()) {
                    image = enabledTickImage;
                }
                else {
                    image = enabledNoneImage;
                }
            }
            else {
                if (child.isPackage()) {
                    image = disabledTickImage;
                }
                else {
                    image = disabledNoneImage;
                }
            }
            break;
        case 4:
            if (child.isProductEnabled()) {
                if (child.isProduct()) {
                    image = enabledTickImage;
                }
                else {
                    image = enabledNoneImage;
                }
            }
            else {
                if (child.isProduct()) {
                    image = disabledTickImage;
                }
                else {
                    image = disabledNoneImage;
                }
            }
            break;
        case 5:
            if (child.isRefreshEnabled()) {
                if (child.isRefresh()) {
                    image = enabledTickImage;
                }
                else {
                    image = enabledNoneImage;
                }
            }
            else {
                if (child.isRefresh()) {
                    image = disabledTickImage;
                }
                else {
                    image = disabledNoneImage;
                }
            }
            break;
        case 6:
            if (child.isServiceEnabled()) {
                if (child.isService()) {
                    image = enabledTickImage;
                }
                else {
                    image = enabledNoneImage;
                }
            }
            else {
                if (child.isService()) {
                    image = disabledTickImage;
                }
                else {
                    image = disabledNoneImage;
                }
            }
            break;
        case 7:
            if (child.isUnitfvtEnabled()) {
                if (child.isUnitfvt()) {
                    image = enabledTickImage;
                }
                else {
                    image = enabledNoneImage;
                }
            }
            else {
                if (child.isUnitfvt()) {
                    image = disabledTickImage;
                }
                else {
                    image = disabledNoneImage;
                }
            }
            break;
        }

        // The image is centred in the cell. A 100-pixel-wide cell at x 40 with a 16-pixel image
        // gives x = 40 + (100 - 16) / 2 = 82, with integer division dropping any half pixel; y is
        // worked out the same way from the heights.
        TreeItem treeItem = (TreeItem) event.item;
        Rectangle cellBounds = treeItem.getBounds(event.index);
        Rectangle imageBounds = image.getBounds();
        int x = cellBounds.x + (cellBounds.width - imageBounds.width) / 2;
        int y = cellBounds.y + (cellBounds.height - imageBounds.height) / 2;
        event.gc.drawImage(image, x, y);
    }


    /**
     * Draws a node's summary checkbox for column event.index. It counts, over the node's children,
     * how many have that column's flag set and how many have it enabled, then draws the chosen
     * image and caches it in the node's image map under the column index. The boolean getters are
     * held in Boolean locals and unboxed in the if tests, hence the boxing warning suppression.
     */
    @SuppressWarnings("boxing")
    private void paintParentCheckbox(final Event event, final Object element) {
        final PackagingBuildOptionsTreeNode node = (PackagingBuildOptionsTreeNode) element;
        final Iterator<IPackagingBuildOptions> iterator;
        Boolean isEnabled;
        Boolean isCheckedParent;
        Image image;
        // checkCount counts children with the flag set, enabledCount those with it enabled, and
        // numberOfChildren those visited for a column from 1 to 7; for any other column all three
        // stay 0.
        int checkCount = 0;
        int enabledCount = 0;
        int numberOfChildren = 0;

        // Iterate over the children, building up checkbox state information for this parent node.
        iterator = node.getChildren().iterator();
        // The node's children list is read afresh on every paint, so flags changed by the listener
        // show after the next redraw.
        while (iterator.hasNext()) {
            IPackagingBuildOptions child = iterator.next();

            switch (event.index) {
            case 0:
                // This is the first column, so ignore it.
                break;
            case 1:
                numberOfChildren += 1;
                isCheckedParent = child.isCompile();
                isEnabled = child.isCompileEnabled();

                // Update the total number of checked children.
                if (isCheckedParent) {
                    checkCount += 1;
                }
                // Update the total number of enabled children.
                if (isEnabled) {
                    enabledCount += 1;
                }
                break;
            case 2:
                numberOfChildren += 1;
                isCheckedParent = child.isLibrary();
                isEnabled = child.isLibraryEnabled();

                // Update the total number of checked children.
                if (isCheckedParent) {
                    checkCount += 1;
                }
                // Update the total number of enabled children.
                if (isEnabled) {
                    enabledCount += 1;
                }
                break;
            case 3:
                numberOfChildren += 1;
                isCheckedParent = child.isPackage();
                isEnabled = child.isPackageEnabled();

                // Update the total number of checked children.
                if (isCheckedParent) {
                    checkCount += 1;
                }
                // Update the total number of enabled children.
                if (isEnabled) {
                    enabledCount += 1;
                }
                break;
            case 4:
                numberOfChildren += 1;
                isCheckedParent = child.isProduct();
                isEnabled = child.isProductEnabled();

                // Update the total number of checked children.
                if (isCheckedParent) {
                    checkCount += 1;
                }
                // Update the total number of enabled children.
                if (isEnabled) {
                    enabledCount += 1;
                }
                break;
            case 5:
                numberOfChildren += 1;
                isCheckedParent = child.isRefresh();
                isEnabled = child.isRefreshEnabled();

                // Update the total number of checked children.
                if (isCheckedParent) {
                    checkCount += 1;
                }
                // Update the total number of enabled children.
                if (isEnabled) {
                    enabledCount += 1;
                }
                break;
            case 6:
                numberOfChildren += 1;
                isCheckedParent = child.isService();
                isEnabled = child.isServiceEnabled();

                // Update the total number of checked children.
                if (isCheckedParent) {
                    checkCount += 1;
                }
                // Update the total number of enabled children.
                if (isEnabled) {
                    enabledCount += 1;
                }
                break;
            case 7:
                numberOfChildren += 1;
                isCheckedParent = child.isUnitfvt();
                isEnabled = child.isUnitfvtEnabled();

                // Update the total number of checked children.
                if (isCheckedParent) {
                    checkCount += 1;
                }
                // Update the total number of enabled children.
                if (isEnabled) {
                    enabledCount += 1;
                }
                break;
            }
        }

        // Choose an image based on the enabled and checked states of the node's children.
        if (enabledCount == 0) {
            if (checkCount == 0) {
                image = disabledNoneImage;
            }
            else if (checkCount == numberOfChildren) {
                image = disabledTickImage;
            }
            else {
                image = disabledSomeImage;
            }
        } else {
            if (checkCount == 0) {
                image = enabledNoneImage;
            }
            else if (checkCount == numberOfChildren) {
                image = enabledTickImage;
            }
            else {
                image = enabledSomeImage;
            }
        }

        // Draw and cache the checkbox image in the correct column.
        TreeItem treeItem = (TreeItem) event.item;
        // Centred the same way as in paintChildCheckbox.
        Rectangle cellBounds = treeItem.getBounds(event.index);
        Rectangle imageBounds = image.getBounds();
        int x = cellBounds.x + (cellBounds.width - imageBounds.width) / 2;
        int y = cellBounds.y + (cellBounds.height - imageBounds.height) / 2;
        event.gc.drawImage(image, x, y);

        // Save the updated checkbox image for the node.
        node.getImageMap().put(event.index, image);
    }
}
