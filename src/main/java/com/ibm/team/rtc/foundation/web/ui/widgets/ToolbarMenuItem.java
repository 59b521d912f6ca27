/*
 * Turns a menu item into one whose label cell holds a restyled label followed by a toolbar made
 * from the action items of the popup menu manager passed in the attrs. The toolbar is built in a
 * callback after its manager type is instantiated by name, so it can appear after postCreate
 * returns. Mouse over and mouse out on the item then add or remove a "hover" class on that
 * toolbar.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.SimpleToolbar;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;

public class ToolbarMenuItem extends IconUrlMenuItem {
    
	public static class ToolbarMenuItemAttrs extends IconUrlMenuItemAttrs {
		
	    public ToolbarMenuItemAttrs( String label, String iconUrl, IPopupMenuManager popupMenuManager) {
	        super(label, iconUrl);
	        this.popupMenuManager = popupMenuManager;
	    }
	    
	    public IPopupMenuManager popupMenuManager;
	}
	
    public ToolbarMenuItem( ToolbarMenuItemAttrs attrs) {
        super(attrs);
        fPopupMenuManager = attrs.popupMenuManager;
    }
    
	private IPopupMenuManager fPopupMenuManager;
	private SimpleToolbar	  fToolbar;
	
    @Override
    public void postCreate()
    {
        super.postCreate();
        dojo.addClass( this.domNode, "com-ibm-team-rtc-foundation-web-ui-widgets-ToolbarMenuItem" );
        
        // The first label cell found is reused as the parent for both the new label and the
        // toolbar; it is final so the callback below can reach it.
        final HTMLElement element = dojo.query("td.dijitMenuItemLabel", this.domNode).get(0);
        
        // Remove all the old contents.
        dojo.empty( element );
        // Recreate the label with another style.
        dojo.create( HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("label inline-block").innerHTML(label),
        		element);

		String typeName = "com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager";
		// The manager is created by type name, and the instance arrives only later through
		// onInstance.
		Types.newInstance(typeName, new Types.INewInstanceCallback<SimpleToolbarManager>()
			{
				public void onInstance( SimpleToolbarManager instance )
				{
					// Only items that are IAction become toolbar buttons; any other item is left
					// out and logged by id.
					IMenuItem[] items = (IMenuItem[]) fPopupMenuManager.getItems();
					for( int i = 0; i < items.length; i++ ){
						if( items[i] instanceof IAction ){
							instance.addAction( (IAction) items[i] );
						} else {
							Console.warn("DROPPING ITEM ${0}", items[i].getId());
						}
					}
					
					// Once fToolbar is set here, the mouse handlers start to take effect.
					fToolbar = instance.createToolbar(element);
					dojo.addClass( fToolbar.domNode, "toolbar inline-block" );
					
					// Ensures a fresh toolbar starts without the "hover" class.
					toogleToolbar( false );
				}
			});

		connect(domNode, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>()
			{
				public void handle( MouseEvent event )
				{
					toogleToolbar( true );
				}
			});
		connect(domNode, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>()
			{
				public void handle( MouseEvent event )
				{
					toogleToolbar( false );
				}
			});
    }
    
    /**
     * Passing true adds the "hover" class and false removes it.
     */
    private void toogleToolbar( boolean visible ){
    	// The toolbar is created asynchronously and may not exist yet
    	if( fToolbar == null )
    		return;
    	if( visible )
    		dojo.addClass(fToolbar.domNode, "hover");
    	else
    		dojo.removeClass(fToolbar.domNode, "hover");
    }
}
