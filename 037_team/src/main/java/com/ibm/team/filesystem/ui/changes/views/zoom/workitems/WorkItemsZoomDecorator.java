/*
 * Adds decorations for the work item zoom tree: overlay flags on the icons of work item roots and
 * activities, and a component summary appended to the labels of roots, activities and baseline
 * groups. All other elements, and cases with no flags set, fall through to the inherited
 * decorator.
 */
package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.changes.views.DecorationImageDescriptor;
import com.ibm.team.filesystem.ui.changes.views.LocalSynchronizeDecorator;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomContext;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomRoot;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;

import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.jface.resource.ImageDescriptor;

public class WorkItemsZoomDecorator extends LocalSynchronizeDecorator {

    IZoomContext context;
    
    public WorkItemsZoomDecorator(IZoomContext context) {
        super(true);
        this.context = context;
    }

    @Override
    public ImageDescriptor decorateImageDescriptor(ImageDescriptor image, Object element) {
        // A null base image stays null, and no overlay is attempted.
        if (image == null) return null;
        // A work item root or activity whose flag set is empty does not return here but falls
        // through to the inherited image decoration.
        if (element instanceof IZoomWorkItemRoot) {
            IZoomWorkItemRoot workItemRoot = (IZoomWorkItemRoot)element;
            final BitSet flags = ZoomWorkItemUtil.getDecorationFlags(workItemRoot);
            if (!flags.isEmpty()) {
                return new DecorationImageDescriptor(image, flags, 2);
            }
        }
        if (element instanceof IRemoteActivity) {
            IRemoteActivity activity = (IRemoteActivity)element;
            final BitSet flags = ZoomWorkItemUtil.getDecorationFlags(activity); 
            if (!flags.isEmpty()) {
                return new DecorationImageDescriptor(image, flags, 2);
            }
        }

        return super.decorateImageDescriptor(image, element);
    }

    @Override
    public String decorateText(String text, Object element) {
        // Any zoom root, whether for work items or baselines, gets the components of all contexts
        // behind it appended, marked up through markupDate.
        if (element instanceof IZoomRoot) {
            Collection<IComponentSyncContext> contexts = ZoomWorkItemUtil.getContexts((IZoomRoot)element);
            String componentsDecoration = ZoomWorkItemUtil.getComponentsDecoration(contexts);
            return text + CustomTreeViewer.markupDate(componentsDecoration, true);
        }
        
        if (element instanceof IRemoteActivity) {
            // Activities keep the inherited decoration and then receive their own suffix appended
            // after it.
            return super.decorateText(text, element) + CustomTreeViewer.markupDate(ZoomWorkItemUtil.decorateText((IRemoteActivity)element), true);
        }
        
        if (element instanceof IBaselineGroup) {
            // A baseline group belongs to a single context, so its suffix names only that one
            // component.
            IComponentSyncContext context = ComponentSyncUtil.getContext(element);
            return text + CustomTreeViewer.markupDate(ZoomWorkItemUtil.getComponentsDecoration(Collections.singletonList(context)), true);
        }
        
        return super.decorateText(text, element);
    }

}
