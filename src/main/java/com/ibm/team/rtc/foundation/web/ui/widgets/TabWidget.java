package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.app.ua.PageHoverHelp;
import com.ibm.jdojo.jazz.app.ua.internal.HelpHoverPopup;

/**
 * Tab widget
 */
public class TabWidget extends _Widget
{
	/**
	 * Parameters
	 */
	public static class TabWidgetParams extends _WidgetParameters
	{
        /**
       	 * A unique id information that can be used to be able to identify a tab. This identifier is available through the {@link TabWidget#getId()} method.
       	 * @param 	value 	The id value
       	 * @return 	The parameter object for method chaining
       	 */
		public native TabWidgetParams id( String value  ) ;

        /**
       	 * The URL of the tab
       	 * @param 	value 	The URL value
       	 * @return 	The parameter object for method chaining
       	 */
		public native TabWidgetParams url( String value  ) ;

        /**
       	 * The onClick function
       	 * @param 	value 	The onClick function value
       	 * @return 	The parameter object for method chaining
       	 */
		public native TabWidgetParams onClick( IEventHandler<MouseEvent> value  ) ;
		
        /**
       	 * The UA key for the tab, if there is a UA page to be shown
       	 * @param 	value 	The UA key
       	 * @return 	The parameter object for method chaining
       	 */
		public native TabWidgetParams uaKey( String value  ) ;
		
		public String 					fId 					;
		public String 					fLabel 					;
		public String 					fUrl 					;
		public String 					fUAKey 					;
		public IEventHandler<MouseEvent>fOnClick 				;

		public TabWidgetParams( String label ) {
		}
		
		public TabWidgetParams( String label, String url ){
		}
	}

	/**
	 * Label, URL, help key and click handler are copied once from the parameters and never change;
	 * the anchor exists only after postCreate.
	 */
	private final String						fId									; 
	private final String 						fLabel 								; 
	private final String 						fUrl 								; 
	private final String 						fUAKey 								; 
	private HTMLAnchorElement					fTabElement							;
	private final IEventHandler<MouseEvent> 	fOnClick 							; 
	private HelpHoverPopup						fHelpHoverPopup						;

	/**
	 * Constructor
	 * @param 	params 			The parameter object
	 */
	public TabWidget( TabWidgetParams params )
	{
		super( params );
		fId 						= params.fId;
		fLabel 						= params.fLabel;
		fUrl 						= params.fUrl;
		fUAKey 						= params.fUAKey;
		fOnClick					= params.fOnClick;
	}

	/**
	 * Needs postCreate to have run, since the anchor it styles is created there; the other anchor
	 * accessors share this rule.
	 */
	public void setSelected(boolean selected)
	{
		dojo.toggleClass(fTabElement, "selected", selected);
	}

	public Boolean getSelected()
	{
		return dojo.hasClass(fTabElement, "selected");
	}

	public String getId()
	{
		return fId;
	}
	
	public void setLink(String linkDestination)
	{
		fTabElement.href = linkDestination;
	}
	
	public String getLink()
	{
		return fTabElement.href;
	}

	@Override
	public void postCreate()
	{
		super.postCreate();

		dojo.addClass(this.domNode, "com-ibm-team-rtc-foundation-web-ui-widgets-TabWidget");

		// Without a URL the anchor gets "#" so it stays a link; the label doubles as the tooltip.
		fTabElement = (HTMLAnchorElement)(dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs().href(fUrl!=null ? fUrl : "#").className("tab").title(fLabel)));
		// Marks the anchor as a tab for assistive technology.
		dijit.setWaiRole(fTabElement, "tab");
		
		// The handler is connected only when given, through the widget's connect so it is released
		// with the widget.
		if( fOnClick != null ){
			connect(fTabElement, MouseEventType.CLICK, fOnClick);
		}
		
		// title
		HTMLElement innerWrapper = (HTMLElement) dojo.create( HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("innerWrapper"), fTabElement );
		HTMLElement titleDiv = (HTMLElement) dojo.create( HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("title"), innerWrapper );
		titleDiv.appendChild( dojo.doc.createTextNode(fLabel) );
		// The anchor is attached only after its content is built.
		this.domNode.appendChild(fTabElement);
		
		// Help appears only with a UA key. Its inline style is dropped so the "ua" class styles
		// it, and it sits inside the title beside the label.
		if( fUAKey != null ){
			PageHoverHelp helpWidget = new PageHoverHelp( new PageHoverHelp.PageHoverHelpParameters( fUAKey ) );
			helpWidget.domNode.removeAttribute("style");
			dojo.addClass( helpWidget.domNode, "ua" );
			
			titleDiv.appendChild( helpWidget.domNode );
		}
	}

    @Override
	public void destroy( boolean preserveDom )
	{
    	if( fHelpHoverPopup != null )
    		fHelpHoverPopup.destroy(preserveDom);
    	
    	super.destroy( preserveDom );
	}
}
