/*
 * Converts the selection that a wrapped provider reports into the objects other parts of the
 * workbench act on, such as work items, resolved link targets and change-set wrappers. Structured
 * selections are rebuilt element by element, and any other selection passes through unchanged.
 */
package com.ibm.team.filesystem.ui.changes.views;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISourceChangeSet;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.filesystem.ui.changes.views.zoom.workitems.IZoomWorkItemRoot;
import com.ibm.team.internal.filesystem.ui.adapters.SourceChangeSetAdapter;
import com.ibm.team.jface.util.ConvertingSelectionProvider;
import com.ibm.team.links.common.IReference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class InternalConvertingSelectionProvider extends ConvertingSelectionProvider {

    public InternalConvertingSelectionProvider(ISelectionProvider provider) {
        super(provider);
    }
    
    /**
     * Each element is tested against every type in turn. An element that matches none is dropped,
     * so a selection of unrelated objects becomes an empty StructuredSelection. An element that
     * matches several types contributes one entry per match.
     */
    protected ISelection convertFrom(ISelection viewerSelection) {
        if (!(viewerSelection instanceof IStructuredSelection)) {
            return viewerSelection;
        }
        IStructuredSelection selection = (IStructuredSelection)viewerSelection;
        List<Object> result = new ArrayList<Object>(selection.size());
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (element instanceof IZoomWorkItemRoot) {
                IZoomWorkItemRoot root = (IZoomWorkItemRoot) element;
                // A zoom root without a work item adds nothing rather than a null entry.
                if (root.getWorkItem()!=null) result.add(root.getWorkItem());
            }
            if (element instanceof IFileSystemWorkItem) {
                IFileSystemWorkItem reference = (IFileSystemWorkItem) element;
                // Adds the work item handle, not a fetched work item, so consumers receive the
                // handle form.
                result.add(reference.getWorkItemHandle());
            }
            if (element instanceof OslcLinkWrapper) {
                OslcLinkWrapper wrapper = (OslcLinkWrapper) element;
                IReference ref = wrapper.getResolvedTargetRef();
                // A link with no resolved target reference, or one whose resolve returns null,
                // adds nothing.
                Object resolve = ref!=null?ref.resolve():null;
                if (resolve!=null) result.add(resolve);
            }
            if (element instanceof ISourceChangeSet) {
                ISourceChangeSet sourceChangeSet = (ISourceChangeSet) element;
                // Source change sets are replaced by the in-context wrapper built by
                // SourceChangeSetAdapter.
                result.add(SourceChangeSetAdapter.convertToChangeSetInContextWrapper(sourceChangeSet));
            }
            
        }
        return new StructuredSelection(result);
    }
}
