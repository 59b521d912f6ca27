package com.ibm.team.filesystem.ui.editor;

import org.eclipse.ui.IEditorInput;

/**
 * A helper class used to hold a tuple of an editor-input and an editor id
 *  
 */
public class EditorTuple{
    
    /**
     * The editor input
     */
    private final IEditorInput input;
    
    /**
     * The editor id
     */
    private final String editorId;
    
    /**
     * @param input
     * @param id
     */
    public EditorTuple(IEditorInput input, String id){
        // Both values are stored exactly as given. Null is accepted for either one, and the
        // getters return it unchanged.
        this.input = input;
        this.editorId = id;
    }
    
    /**
     * @return the input
     */
    public IEditorInput getEditorInput(){
        return input;
    }
    
    /**
     * @return the editorId
     */
    public String getEditorId(){
        return editorId;
    }
}
