/*
 * A clickable text label in the outline that takes the outline's link colour and, while the
 * pointer is over it, shows an underline and a hand cursor. A left-button release runs the
 * assigned action. The underline flag also serves as the hover flag: stop and dispose check it to
 * put the arrow cursor back if the link is stopped or disposed while hovered.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;

public class GLink extends GLabel {
    
    private IAction fAction;

    public GLink(CompositeGadget parent, String text, int style) {
        super(parent, text, style);
        setColor(parent.getOutlineResources().getLinkColor());
    }
    
    public void setAction(IAction action)
    {
    	fAction = action;
    }
    
	public void handleMouseEnter(MouseEvent e) {
		setUnderline(true);
		getOutline().setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		redraw(true);
	}

	public void handleMouseExit(MouseEvent e) {
		setUnderline(false);
		getOutline().setCursor(getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		redraw(true);
	}
	
	public void handleMouseUp(MouseEvent e) {
		// Only button 1 triggers the action, and a link with no action ignores clicks.
		if (fAction == null || e.button != 1)
			return;
		fAction.run();
	}
	
	public void stop() {
		super.stop();
		if (isUnderline())
		{
			setUnderline(false);
			getOutline().setCursor(getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
			redraw(false);
		}
	}

	@Override
	public void dispose() {
		if (isUnderline())
		{
			// The gadget is being disposed, so the cursor is reset but no redraw is requested.
			setUnderline(false);
			getOutline().setCursor(getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		}
		super.dispose();
	}

	protected TextLayout getTextLayout(int wrapWidth) {
		TextLayout result = super.getTextLayout(wrapWidth);
		// Every style range of the inherited layout is overwritten, including ranges set through
		// text styles, so underline, strikeout and colour always follow the link's current state.
		for (TextStyle style : result.getStyles()) {
	    	style.underline = isUnderline();
	    	style.strikeout = isStrikeOut();
	    	style.foreground = super.getColor();
		}
		return result;
	}

}
