package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

/**
 * Div with class "avatar" that follows the cursor during a drag or resize.
 */
public class AvatarGadget extends GridGadget {

	/**
	 * Non-final and static, so every avatar shares this one position unless getOffset is
	 * overridden.
	 */
	public static dijit.Position OFFSET= new dijit.Position(-5,-5);

	public AvatarGadget(GridViewer viewer) {
		super(viewer);
	}

	@Override
	protected HTMLElement doCreate() {
		return (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().
												className("avatar")); //$NON-NLS-1$
	}

	/**
	 * By default the offset is x=-5 and y=-5 which puts the top left
	 * corner 5 pixels above and before the cursor
	 *
	 * @return Offset from the cursor where the avatar should be located
	 */
	public dijit.Position getOffset() {
		return OFFSET;
	}

}
