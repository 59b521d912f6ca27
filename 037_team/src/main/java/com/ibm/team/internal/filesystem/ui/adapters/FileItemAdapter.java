/*
 * Turns a file item wrapper into the input for an annotate view. It builds the input from the
 * wrapper's workspace, its file item and its full name.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.ui.changes.AnnotateInput;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.Path;

public class FileItemAdapter extends EclipseAdapterFactory {

    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Object adaptableObject, Class adapterType) {

        FileItemWrapper file = (FileItemWrapper) adaptableObject;
        // isAssignableFrom is also true for supertypes of AnnotateInput, so asking for Object
        // returns an AnnotateInput too.
        if (adapterType.isAssignableFrom(AnnotateInput.class)) {
            // The change set is given as the null change-set item. The path is built by parsing
            // the wrapper's full name as an operating-system path.
            return new AnnotateInput(file.getWorkspace(), ItemId.getNullItem(IChangeSet.ITEM_TYPE), file.getFileItem(), Path.fromOSString(file.getFQName()));
        }
        return null;
    }
}
