/*
 * The contract for anything that receives outline mouse and menu events. Handlers form a chain
 * through getParentHandler. Gadgets return their parent, or their outline item at the top.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;

public interface IEventHandler {

	/**
	 * Scope values for findEventHandlerUnder.
	 */
	public static final int ALL= 1;
	public static final int CONTENT= 2;

	OutlineItem getOutlineItem();
	
	boolean isDisposed();
	
	IEventHandler getParentHandler();
	
	IEventHandler findEventHandlerUnder(Point pos, int scope);
	
	IGadgetEditor handleMouseDown(MouseEvent e);
	
	void handleMouseUp(MouseEvent e);
	
	void handleMouseDoubleClick(MouseEvent e);
	
	void handleMouseMove(MouseEvent e);
	
	void handleMouseEnter(MouseEvent e);
	
	void handleMouseExit(MouseEvent e);
	
	void handleContextMenuShown(Menu menu, MenuEvent e);
	
	void stop();
	
	boolean requestsSelection();

}
