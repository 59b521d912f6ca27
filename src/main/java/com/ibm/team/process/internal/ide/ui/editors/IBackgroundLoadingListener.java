package com.ibm.team.process.internal.ide.ui.editors;

import org.eclipse.ui.IEditorInput;

/**
 * A background loading listener that is used to react on completed background loading
 */
public interface IBackgroundLoadingListener {
    
    /**
     * Invoked when the background loading completed
     * @param editorInput the input object of the loading task
     */ 
	void loadingCompleted(IEditorInput editorInput);
    
}
