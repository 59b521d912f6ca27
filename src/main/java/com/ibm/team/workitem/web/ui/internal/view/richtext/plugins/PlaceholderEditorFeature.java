package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.fenmevo.stubs.CKEditorEvent;
import com.fenmevo.stubs.Event;
import com.fenmevo.stubs.EventInfo;
import com.ibm.jdojo.base.dojo;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.plugins.RichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;

/**
 * Marks the editable element as empty so that the placeholder text can be shown.
 */
public class PlaceholderEditorFeature extends RichTextEditorFeature implements IRichTextEditorFeature {
	private static final String DATA_PLACEHOLDER_ATTRIBUTE= "data-placeholder"; //$NON-NLS-1$
	/**
	 * This class is toggled on the editable element. Its presence is what makes the placeholder
	 * visible.
	 */
	private static final String CKE_EMPTY_CLASS= "cke_empty_placeholder"; //$NON-NLS-1$
	
	private String _placeholder;
	
	/**
	 * Creates a new placeholder feature with the specified placeholder text that will be displayed 
	 * when the editor is empty.
	 * 
	 * @param placeholder The text that will be displayed when the editor is empty.
	 */
	public PlaceholderEditorFeature(String placeholder) {
		_placeholder= placeholder;
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
    public void init(final EditorProxy editor) {
	    super.init(editor);
		
		/* Add event listeners.*/
	    editor.on(CKEditorEvent.instanceReady, new Event.IEventListenerFunction() {
	        // The editable element exists only once the instance is ready, so the attribute and
	        // listeners are attached here rather than directly in init.
	        public void handleEvent(EventInfo eventInfo) {
	    		/* Add the data placeholder attribute.*/
	        	dojo.attr(editor.editable().$, DATA_PLACEHOLDER_ATTRIBUTE, _placeholder);
	        	
	        	/* Run an initial check.*/
	        	_toggleEmpty(editor);
	        	
	        	/* Setup the listener.*/
	    		Event.IEventListenerFunction listener= new Event.IEventListenerFunction() {
	                public void handleEvent(EventInfo eventInfo) {
	                	_toggleEmpty(editor);
	                }
	            };
	    		
	    		/* Apply event listener*/
	    		editor.on(CKEditorEvent.afterSetData, listener);
	    		// Emptiness is checked again only when data is set or the editable loses focus,
	    		// not on each keystroke.
	    		editor.editable().on(CKEditorEvent.blur, listener);
	        }
	    });

    }
	
	/************************************************************************************************
	 				Private Methods
	 ************************************************************************************************/
	/* PRIVATE: Toggle the class that changes the placeholder visibility.*/
	private void _toggleEmpty(EditorProxy editor) {
		// Whitespace-only data counts as empty, so "  " shows the placeholder. The class is added
		// when the test is true and removed otherwise.
		dojo.toggleClass(editor.editable().$, CKE_EMPTY_CLASS, dojo.trim(editor.getData()).length()==0);
	}
}
