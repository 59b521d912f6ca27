package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.fenmevo.stubs.CKEditorEvent;
import com.fenmevo.stubs.CkEditor;
import com.fenmevo.stubs.Editor;
import com.fenmevo.stubs.Event;
import com.fenmevo.stubs.EventInfo;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSUtil;
import com.ibm.team.rtc.foundation.web.ui.dom.DomTraverser;
import com.ibm.team.rtc.foundation.web.ui.dom.DomVisitor;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.plugins.RichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;

/**
 * Keeps a SingleLine editor to one line by blocking Enter and turning line breaks in pasted
 * content into spaces.
 */
public class SingleLineEditorFeature extends RichTextEditorFeature implements IRichTextEditorFeature {
	/**
	 * Tag names are matched in lower case against these entries when sanitizing pasted HTML.
	 */
	private static final String[] NEW_LINE_ELEMENTS= new String[]{ "br", "p", "div" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
    /**
     * {@inheritDoc}
     */
	@Override
    public void init(final EditorProxy editor) {
		// Listeners are added only when the editor element's parent has the SingleLine class.
		// Other editors are unaffected.
		if (!isSingleLineEditor(editor)) return;

        // A false result cancels the key event, and true lets it through.
        editor.on(CKEditorEvent.key, new Event.IReturnableEventListenerFunction() {
            public Object handleEvent(EventInfo eventInfo) {
                /* Filter the keyCode based on CKE documentation.*/
                final EventInfo.KeyEventInfoData data= (EventInfo.KeyEventInfoData)eventInfo.data;
                int keyCode= data.keyCode;
                // Modifier flags are cleared so that Shift+Enter, Ctrl+Enter and Alt+Enter reduce
                // to 13 and are blocked as well. For example, CTRL + 13 gives 13.
                if ((keyCode&CkEditor.ALT) != 0) keyCode^=CkEditor.ALT;
                if ((keyCode&CkEditor.CTRL) != 0) keyCode^=CkEditor.CTRL;
                if ((keyCode&CkEditor.SHIFT) != 0) keyCode^=CkEditor.SHIFT;

                /* Prevent carriage return, but allow all other keys.*/
                return (keyCode != 13);
            }
        });

        editor.on(CKEditorEvent.paste, new Event.IEventListenerFunction() {
            public void handleEvent(EventInfo eventInfo) {
                /* Disable if the eventInfo.data.dataValue is falsy.*/
                final EventInfo.PasteEventInfoData data= (EventInfo.PasteEventInfoData)eventInfo.data;
                if (!JSUtil.isTruthy(data.dataValue)) return;
                
                /* If the type is "auto" or not set at all, start with "html".*/
                if (!JSUtil.isTruthy(data.type) || data.type.equals("auto")) data.type= "html"; //$NON-NLS-1$ //$NON-NLS-2$

                /* Check type to see the format. And Santize properly.*/
                if (data.type.equals("html")) { //$NON-NLS-1$
                	data.dataValue= _sanitizeHTML(data.dataValue);
                } else if (data.type.equals("text")) { //$NON-NLS-1$
                	// Paste types other than html and text pass through unchanged.
                	data.dataValue= _sanitizeText(data.dataValue);
                }
            }
        });
    }
	
	/* PRIVATE: Return true if the editor element's parent node has the SingleLine class.*/
	private boolean isSingleLineEditor(Editor editor) {
		/* Check if the parent node exists.*/
		if (editor.element.$.parentNode == null) return false;
		
		/* Check if the element is a single line editor.*/
		if (editor.element != null && dojo.hasClass((Element)editor.element.$.parentNode, "SingleLine")) return true; //$NON-NLS-1$
		
		/* Otherwise return false.*/
		return false;
	}
	
	/* Sanatize input.*/
	private String _sanitizeText(String dataValue) {
		// Each \n becomes a space and each \r is dropped, so "a\r\nb" gives "a b".
		return dataValue.replace("\n", " ").replace("\r", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
	
	/* Sanitize HTML input */
	private String _sanitizeHTML(String dataValue) {		
		/* Create a div, add the html data.*/
		HTMLElement element= (HTMLElement)dojo.create(HTMLTags.DIV, null);
		// The detached div is used only for parsing and editing and is never attached to the page.
		element.innerHTML= dataValue;
		
		/* Traverse the dom replacing newline elements with spaces.*/
		DomTraverser domTraverser= new DomTraverser(element);
		// The root div is passed as state so the visitor never unwraps the container itself.
		domTraverser.accept(new RemovalVisitor(), element);
		
		/* Return innerHTML of the new div.*/
		return element.innerHTML;
	}
	
	/************************************************************************************************
	 				Private Inner-classes
	 ************************************************************************************************/
	private static class RemovalVisitor extends DomVisitor {
		/**
	     * {@inheritDoc}
	     */
		@Override
	    public boolean leaveElementNode(Element element, Object state) {
	    	/* If the node is the state, don't try to replace */
	    	if (element == state) return super.leaveElementNode(element, state);
	    	
	    	/* Find the position of the current node's nodeName.*/
	    	int position= JSArrays.indexOf(NEW_LINE_ELEMENTS, element.tagName.toLowerCase());
	    	
	    	/* If it is one of the tags we are searching for.*/
	    	if (position > -1) {
	    		/* Insert a space as the next sibling of the element node.*/
	    		dojo.place( BrowserEnvironment.window.document.createTextNode(" "), (HTMLElement)element, dojo.Position.after); //$NON-NLS-1$
	    		
	    		/* Move all of the element children next to us.*/
	    		while(element.firstChild != null) {
	    			// Children are moved before the element in their original order, so the
	    			// content is kept. For example, <p>a</p> becomes "a ".
	    			dojo.place(element.firstChild, (HTMLElement)element, dojo.Position.before);
	    		}
	    		
	    		/* Remove the element from the page.*/
	    		element.parentNode.removeChild(element);
	    	}
	    	
	    	/* Forward the event to the base prototype.*/
	    	return super.leaveElementNode(element, state);
	    }
	}
}
