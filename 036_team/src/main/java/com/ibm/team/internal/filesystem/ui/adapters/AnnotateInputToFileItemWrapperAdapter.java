/*
 * Adapter factory that turns an AnnotateInput into a FileItemWrapper holding the input's file
 * item, its path as an OS-specific string and its namespace.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.ui.changes.AnnotateInput;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;

/**
 * Adapts an annotate input to a com.ibm.team.filesystem.ui.wrapper.FileItemWrapper.
 */
public class AnnotateInputToFileItemWrapperAdapter extends EclipseAdapterFactory {

    @SuppressWarnings("unchecked")
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        // The object is cast without a check, so any other type throws ClassCastException;
        // adapterType is never consulted.
        AnnotateInput input = (AnnotateInput)adaptableObject;
        ItemNamespace ns = input.getNamespace();
        return new FileItemWrapper(input.getFileItem(), input.getPath().toOSString(), ns);
    }
}
