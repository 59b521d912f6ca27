/*
 * Supplies text and icons for an iteration picker. getText returns an iteration's label and a
 * String as itself; null, the null sentinel and anything else get the unassigned-target name.
 * getImage picks a descriptor from the current and backlog id sets and the parent link, dims it
 * when the iteration has no deliverable, and resolves it through a LocalResourceManager that this
 * provider owns and disposes.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.jface.DimmedIconDescriptor;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class IterationPickerLabelProvider extends LabelProvider
{
    /**
     * Child of the JFace global registry. Images created here are released when dispose disposes
     * it, so callers must not keep them afterwards.
     */
    final ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    private Object fNullElement;
    private Set<String> fCurrentIterationIds;
    private Set<String> fBacklogIterationIds;


    /**
     * Null id sets become empty sets, so getImageDescriptor needs no null checks. The given sets
     * are stored, not copied, so later changes by the caller show up in later icons.
     */
    IterationPickerLabelProvider(Object nullElement, Set<String> backlogIterationIds, Set<String> currentIterationIds)
    {
        fBacklogIterationIds = (backlogIterationIds != null) ? backlogIterationIds : new HashSet<String>();
        fCurrentIterationIds = (currentIterationIds != null) ? currentIterationIds : new HashSet<String>();
        fNullElement = nullElement;
    }

    @Override
    public void dispose()
    {
        super.dispose();
        fResourceManager.dispose();
    }

    @Override
    public String getText(Object element)
    {
        if (element == null || element == fNullElement) {
            return IWorkItem.UNASSIGNED_TARGET_NAME;
        } else if (element instanceof String) {
            return (String) element;
        } else if (element instanceof IIteration) {
            IIteration interval = (IIteration) element;
            String name = interval.getLabel();
            return name;
        }
        return IWorkItem.UNASSIGNED_TARGET_NAME;
    }

    @Override
    public Image getImage(Object element)
    {
        ImageDescriptor imageDescriptor = getImageDescriptor(element);
        if (imageDescriptor == null) {
            return null;
        }

        // Only iterations can be dimmed; the null element keeps the plain ITERATION icon.
        if (element instanceof IIteration) {
            if (!((IIteration)element).hasDeliverable()) {
                imageDescriptor = new DimmedIconDescriptor(imageDescriptor);
            }
        }
        return JazzResources.getImageWithDefault(fResourceManager, imageDescriptor);
    }

    private ImageDescriptor getImageDescriptor(Object element)
    {
        if (element instanceof IIteration) {
            IIteration interval = (IIteration) element;

            // An id found in both sets gets CURRENT_ITERATION because the current set is checked
            // first.
            if (fCurrentIterationIds.contains(interval.getItemId().getUuidValue()))
                return ImagePool.CURRENT_ITERATION;
            if (fBacklogIterationIds.contains(interval.getItemId().getUuidValue()))
                return ImagePool.BACKLOG_ITERATION;

            if (interval.getParent() == null)
                return ImagePool.PROJECT_PHASE;
            
            return ImagePool.ITERATION;
        } else if (element == null || element == fNullElement) {
            return ImagePool.ITERATION;
        }

        // Strings and other objects get no descriptor, so getImage returns null for them.
        return null;
    }
}
