/*
 * Supplies icons and labels for the work item zoom tree. The catch-all root (one with no work item
 * elements) and the baselines root get the search view icon and a count-based label. A work item
 * root borrows the image and text of any one of its work item elements, and an activity is
 * labelled through getLabel with no context; everything else is handled by the inherited provider.
 */
package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesViewLabelProvider;
import com.ibm.team.filesystem.ui.changes.views.zoom.ZoomRootUtil;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class WorkItemsZoomLabelProvider extends LocalWorkspaceChangesViewLabelProvider {

    public WorkItemsZoomLabelProvider() {
        super(true);
    }

    @Override
    public ImageDescriptor getRegularImageDescriptor(Object element) {
        if (element instanceof IZoomWorkItemRoot) {
            IZoomWorkItemRoot root = (IZoomWorkItemRoot)element;
            // Empty elements identify the catch-all root for activities without work items, which
            // has no work item to take an icon from.
            if (root.getElements().isEmpty()) {
                return ImagePool.SEARCH_VIEW;
            }
        }
        if (element instanceof IZoomBaselinesRoot) {
            return ImagePool.SEARCH_VIEW;
        }
        return super.getRegularImageDescriptor(element);
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof IZoomWorkItemRoot) {
            IZoomWorkItemRoot root = (IZoomWorkItemRoot)element;
            if (!root.getElements().isEmpty()) {
                // All elements share one work item id, so any element gives the same image as the
                // others.
                return super.getImage(ZoomRootUtil.getAny(root.getElements()));
            }
        }
        return super.getImage(element);
    }

    @Override
    public String getText(Object element) {
        if (element instanceof IZoomWorkItemRoot) {
            IZoomWorkItemRoot root = (IZoomWorkItemRoot)element;
            if (root.getElements().isEmpty()) {
                // Example: one activity gives the singular message; three activities bind 3 into
                // the plural message.
                int count = ((ZoomWorkItemRoot)root).activities.size();
                if (count == 1) {
                    return Messages.WorkItemsZoomLabelProvider_0;
                }
                return NLS.bind(Messages.WorkItemsZoomLabelProvider_1, count);
            }
            // As with the image, any element stands for the whole work item.
            return super.getText(ZoomRootUtil.getAny(root.getElements()));
        }
        
        if (element instanceof IRemoteActivity) {
            IRemoteActivity activity = (IRemoteActivity)element;
            return getLabel(null, activity);
        }

        if (element instanceof IZoomBaselinesRoot) {
            IZoomBaselinesRoot bg = (IZoomBaselinesRoot)element;
            // Example: a single group gives the singular message; four groups bind 4 into the
            // plural one.
            int count = bg.getElements().size();
            if (count == 1) {
                return Messages.WorkItemsZoomLabelProvider_3;
            }
            return NLS.bind(Messages.WorkItemsZoomLabelProvider_2, bg.getElements().size());
        }
        
        return super.getText(element);
    }
}
