package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.fenmevo.stubs.CKEditorEvent;
import com.fenmevo.stubs.Config;
import com.fenmevo.stubs.Event;
import com.fenmevo.stubs.EventInfo;
import com.fenmevo.stubs.ui.ButtonDefinition;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.plugins.RichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;
import com.ibm.team.workitem.web.ui.internal.view.richtext.ImagePool;

/**
 * Swaps the icons of known toolbar buttons for sprite icons from ImagePool.
 */
public class RationalSkinEditorFeature extends RichTextEditorFeature implements IRichTextEditorFeature {
	/**
	 * This map is shared by all instances and filled only by the first init. Its keys must match
	 * the button names used in toolbar items.
	 */
	private static JSMap<ImageSource> _actionMap= null;
	
	/**
     * {@inheritDoc}
     */
	@Override
    public void init(final EditorProxy editor) {
		if (_actionMap == null) {
			_actionMap= new JSMap<ImageSource>();
			_actionMap.put("Undo", ImagePool.UNDO); //$NON-NLS-1$
			_actionMap.put("Redo", ImagePool.REDO); //$NON-NLS-1$
			_actionMap.put("Bold", ImagePool.BOLD); //$NON-NLS-1$
			_actionMap.put("Italic", ImagePool.ITALIC); //$NON-NLS-1$
			_actionMap.put("Strike", ImagePool.STRIKE); //$NON-NLS-1$
			_actionMap.put("Underline", ImagePool.UNDERLINE); //$NON-NLS-1$
			_actionMap.put("NumberedList", ImagePool.LIST_NUMBERED); //$NON-NLS-1$
			_actionMap.put("BulletedList", ImagePool.LIST_BULLETED); //$NON-NLS-1$
			_actionMap.put("Table", ImagePool.INSERT_TABLE); //$NON-NLS-1$
			_actionMap.put("BidiLtr", ImagePool.LTR); //$NON-NLS-1$
			_actionMap.put("BidiRtl", ImagePool.RTL); //$NON-NLS-1$
		}
    }
	
	/**
     * {@inheritDoc}
     */
	@Override
    public void afterInit(final EditorProxy editor) {
		// Toolbar buttons exist in the DOM only after instanceReady, so the icon swap waits for
		// it.
		editor.on(CKEditorEvent.instanceReady, new Event.IEventListenerFunction() {
            public void handleEvent(EventInfo eventInfo) {
    			/* Check each defined toolbar item to see if it is a button we care about having a Rational skinned icon.*/
    			if (editor.toolbar == null) return;
    			// This assumes the first child of each button node is its icon element. Buttons
    			// missing from editor.ui or from the map are left as they are.
    			for (Config.Toolbar toolbar : editor.toolbar) for (String buttonName : toolbar.items) {
    				ButtonDefinition toolbarButton= (ButtonDefinition)editor.ui.get(buttonName);
    				
    				/* If not a known button then skip to the next one.*/
    				if (toolbarButton == null || !_actionMap.contains(buttonName)) continue;
    				
    				/* Get the button DOM Node.*/
    				HTMLElement button= dojo.query("#" + toolbarButton.__.id).get(0); //$NON-NLS-1$
    				
    				/* Get the icon element.*/
    				HTMLElement buttonIcon= (HTMLElement)button.childNodes.item(0);
    				
    				/* Strip out the original classes and styles.*/
    				dojo.removeClass(buttonIcon);
    				// Removing every class also drops cke_button_icon, so it is added back below
    				// together with the sprite class.
    				dojo.removeAttr(buttonIcon, "style"); //$NON-NLS-1$
    				
    				/* Add the css for the sprite.*/
    				dojo.addClass(buttonIcon, new String[] { "cke_button_icon", Sprites.cssClassName(_actionMap.get(buttonName)) });
    			}
            }
        });
    }
}
