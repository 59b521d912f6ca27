/*
 * Adapts a file editor input to a WrapperInput built around its workspace file, ignoring the
 * requested adapter type.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;

import org.eclipse.ui.IFileEditorInput;

@SuppressWarnings("restriction")
public class FileEditorInputToWrapperInputAdapter extends EclipseAdapterFactory {

    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        IFileEditorInput fei = (IFileEditorInput) adaptableObject;
        // A new WrapperInput is created on each call. Non-IFileEditorInput objects fail at the
        // cast above.
        return new WrapperInput(fei.getFile());
    }

}
