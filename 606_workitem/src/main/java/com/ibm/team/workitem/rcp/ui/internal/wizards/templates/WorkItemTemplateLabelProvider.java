/*
 * Supplies names and icons for work item template entries in JFace viewers. The text is the
 * handle's name, and the icon depends on the severity of a validity check, using overlay variants
 * for warnings and errors. Images come from a local resource manager that dispose releases.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplateCheck;
import com.ibm.team.workitem.common.template.IWorkItemTemplate;
import com.ibm.team.workitem.common.template.IWorkItemTemplateHandle;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/** 
 * Label provider for work item template elements
 */
public class WorkItemTemplateLabelProvider implements
		ILabelProvider {
	/**
	 * Template icon decorated with the error overlay, anchored at the top left.
	 */
	private static final ImageDescriptor TEMPLATE_WITH_ERROR = new OverlayIcon(
			ImagePool.WORKITEM_TEMPLATE_ICON, new ImageDescriptor[] {
					null, ImagePool.ERROR_OVR }, SWT.TOP | SWT.LEFT);

	/**
	 * Same construction as TEMPLATE_WITH_ERROR, but with the warning overlay.
	 */
	private static final ImageDescriptor TEMPLATE_WITH_WARNING = new OverlayIcon(
			ImagePool.WORKITEM_TEMPLATE_ICON,
			new ImageDescriptor[] { null,
					ImagePool.WARNING_OVR }, SWT.TOP | SWT.LEFT);

    /**
     * Owns every image returned by getImage; callers must not dispose them, and dispose releases
     * them all.
     */
    private ResourceManager fResourceManager;

    public WorkItemTemplateLabelProvider() {
        fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    }
    
	public String getText(Object element) {
		if (element instanceof IWorkItemTemplateHandle) {
			return ((IWorkItemTemplateHandle) element).getName();
		}
		// Elements that are not template handles get empty text.
		return ""; //$NON-NLS-1$
	}

	public Image getImage(Object element) {
		if (element instanceof IWorkItemTemplateHandle) {
			IStatus status = null;
			// A full template is checked through the IWorkItemTemplate overload, and a bare handle
			// through the handle overload.
			if (element instanceof IWorkItemTemplate)
				status = WorkItemTemplateCheck
						.isValid((IWorkItemTemplate) element);
			else
				status = WorkItemTemplateCheck
						.isValid((IWorkItemTemplateHandle) element);
			
			ImageDescriptor desc = null;
			
			switch(status.getSeverity()) {
				case IStatus.WARNING :
					desc = TEMPLATE_WITH_WARNING;
					break;
				case IStatus.ERROR : 
					desc = TEMPLATE_WITH_ERROR;
					break;
				// OK, INFO and CANCEL severities all show the plain template icon.
				default :
					desc = ImagePool.WORKITEM_TEMPLATE_ICON;
			}
			
			return JazzResources.getImageWithDefault(fResourceManager, desc);
		}
		// Elements that are not template handles get no image.
		return null;
	}

	public void dispose() {
	    fResourceManager.dispose();
	}

	public boolean isLabelProperty(Object element, String property) {
		// Labels never need refreshing on a property change.
		return false;
	}

	/**
	 * No listeners are kept, since this provider never fires label change events.
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	public void removeListener(ILabelProviderListener listener) {
	}
}
