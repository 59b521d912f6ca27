/*
 * Attaches a ResourceLinker to the editor's editable DOM node once the editor instance is ready,
 * and destroys it when the editor fires its destroy event. The destroy listener is registered
 * inside the ready handler, so each linker gets its own cleanup.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.fenmevo.stubs.CKEditorEvent;
import com.fenmevo.stubs.Event;
import com.fenmevo.stubs.EventInfo;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.plugins.RichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;
import com.ibm.team.workitem.web.ui.internal.view.ResourceLinker;

public class ResourceLinkEditorFeature extends RichTextEditorFeature implements IRichTextEditorFeature {
    /**
     * {@inheritDoc}
     */
	@Override
    public void init(final EditorProxy editor) {
        // The linker is built only after instanceReady, so it watches the editable element present
        // then.
        editor.on(CKEditorEvent.instanceReady, new Event.IEventListenerFunction() {
            public void handleEvent(EventInfo eventInfo) {
            	/* Start watching the editor.*/
            	final ResourceLinker linker= new ResourceLinker(editor.editable().$);
            	
            	/* Setup chained listener to destroy the linker when the editor is destroyed.*/
            	editor.on(CKEditorEvent.destroy, new Event.IEventListenerFunction() {
		            public void handleEvent(EventInfo eventInfo) {
		            	// Destroys the linker captured by this closure, the one created in the
		            	// same ready event.
		            	linker.destroy();
		            }
		        });
            }
        });
    }
}
