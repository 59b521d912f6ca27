/*
 * Editor input that carries an arbitrary input object, plus the id, name, title, status label,
 * image, sorter id and filter ids that the markup item view reads. Two inputs are equal when they
 * share a non-null id or refer to the same input object. The input never reports that it exists
 * and returns no persistable or adapter. Filter ids are never null, because a null set is replaced
 * with an empty HashSet.
 */
package com.ibm.team.jface.itemview;

import com.ibm.team.jface.internal.ImagePool;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class MarkupItemViewInput implements IEditorInput {
    
    private Object fInput;
    
    private String fName;
    
    private ImageDescriptor fImageDescriptor;
    
    private String fInputId, fTitle, fStatusLabel, fSorterId;
    
    private Set fFilterIds;
    
    /**
     * Both flags default to false. Only the four-argument constructor sets fUseGlobalSettings.
     */
    private boolean fDisposeTempChannelsOnClose = false, fUseGlobalSettings = false; 

    @Deprecated
    public MarkupItemViewInput(Object input, String name, String id) {
        // Uses an empty sorter id and an empty filter set.
        this(input, name, id, "", new HashSet()); //$NON-NLS-1$
    }
    
    public MarkupItemViewInput(Object input, String name, String id, boolean useGlobalSettings) {
        // Passes null sorter and filter values, so getSorterId returns null and the filter set
        // becomes a new empty HashSet.
        this(input, name, id, null, null);
        fUseGlobalSettings = useGlobalSettings;
    }

    public MarkupItemViewInput(Object input, String name, String id, String sorterId, Set filterIds) {
        this.fInput = input;
        this.fName = name;
        this.fInputId = id;
        this.fSorterId = sorterId;
        // A set passed in is kept as is, not copied, so later changes by the caller show through
        // getFilterIds.
        if (filterIds!=null) {
            fFilterIds = filterIds;
        } else {
            fFilterIds = new HashSet();
        }
    }

    public boolean equals(Object obj) {
        if (obj instanceof MarkupItemViewInput) {
            MarkupItemViewInput other = (MarkupItemViewInput) obj;
            // Example: ids "a" and "a" are equal whatever their inputs; ids null and "a" are equal
            // only if both hold the same input reference.
            if ((fInputId != null && fInputId.equals(other.fInputId)) || fInput == other.getInput()) {
                return true;
            }
            return false;
        }
        return super.equals(obj);
    }
    
    public Object getInput() {
        return fInput;
    }
    
    /**
     * Returning false keeps this input out of the workbench's most-recently-used editor list.
     */
    public boolean exists() {
        return false;
    }
    
    public boolean useGlobalSettings() {
        return fUseGlobalSettings;
    }
    
    public ImageDescriptor getImageDescriptor() {
        if (fImageDescriptor!=null) {
            return fImageDescriptor;
        }
        // Falls back to the NEWS image when no descriptor has been set.
        return ImagePool.NEWS;
    }

    public void setImageDescriptor(ImageDescriptor imageDescriptor) {
        fImageDescriptor = imageDescriptor;
    }

    public String getName() {
        // The name takes priority, then the input's toString, and null only when both are null;
        // getToolTipText follows the same order.
        if (fName!=null) return fName;
        if (fInput!=null) return fInput.toString();
        return null;
    }
    
    public String getToolTipText() {
        if (fName!=null) return fName;
        if (fInput!=null) return fInput.toString();
        return null;
    }
    
    public IPersistableElement getPersistable() {
        return null;
    }
    
    public Object getAdapter(Class adapter) {
        return null;
    }

    public String getStatusLabel() {
        return fStatusLabel;
    }

    public void setStatusLabel(String statusLabel) {
        fStatusLabel = statusLabel;
    }

    public String getTitle() {
        return fTitle;
    }

    public void setTitle(String title) {
        this.fTitle = title;
    }

    /**
     * Tell the editor to dispose any temporary top-level channels that it might have created
     * when the editor is closed.
     * @param disposeOnClose
     */
    public void setDisposeTempChannelsOnClose(boolean disposeOnClose) {
        fDisposeTempChannelsOnClose = disposeOnClose;
    }
    
    public boolean getDisposeTempChannelsOnClose() {
        return fDisposeTempChannelsOnClose;
    }
    
    Set getFilterIds() {
        return fFilterIds;
    }
    
    String getSorterId() {
        return fSorterId;
    }
    

}
