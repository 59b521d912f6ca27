package com.ibm.team.workitem.web.ui.internal.view;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.util.SandboxUtil;

/**
 * A simple javascript class that connects the mouseover event to the specified DOM node and further filters for <br/>
 * <code>Element</code>s processing.
 */
public class ResourceLinker extends DojoObject
  {
    /**
     * Kept so destroy() can disconnect exactly the listener registered in the constructor.
     */
    private ConnectHandle _handle;

    /**
     * Registers a <code>MOUSEOVER</code> callback on the specified Element
     *
     * @param node
     */
    public ResourceLinker( Element node )
      {
        /* Register mouseOver event handler */
        this._handle = dojo.connect( node, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>()
        {
          // Mouseover bubbles, so this runs for any descendant of the node, not only the node
          // itself.
          public void handle( MouseEvent evt )
            {
              /* figure out if the event is coming from an Element and then an Anchor element */
              if( evt.target.nodeType == 1 && evt.target.nodeName.toLowerCase() == "a" )
                {
                  /* get event target as an element */
                  Element element = (Element) evt.target;

                  /* show linker if the resource ie not already linked */
                  if( !_isResourceLink( element ) )
                    {

                      // Passed on as isExternalContent so links whose href needs a sandbox are
                      // marked that way.
                      boolean requiresSandbox = SandboxUtil.hasHrefWhichRequiresSandbox( (HTMLAnchorElement) element );
                      ResourceLink link = new ResourceLink(
                              new ResourceLink.ResourceLinkParameters().retainLinkText( true ).lazyFetch( true )
                                      .isExternalContent( requiresSandbox ), (HTMLAnchorElement)element );

                      // Opened right away, since this handler already runs on the hover.
                      link.popup.open( null );
                    }
                }
            }
        } );
      }

    /**
     * Checks whether the element's widget id marks it as rendered with a ResourceLink mark up.
     *
     * @param el
     * @return true if the widget id starts with the ResourceLink widget prefix
     */
    private boolean _isResourceLink( Element el )
      {
        // Null when the attribute is absent; such elements count as not linked.
        String wId = dojo.attr( el, "widgetid" );
        // Index 0 means a prefix match, so any id beginning with the ResourceLink prefix counts.
        if( wId != null && JSStrings.indexOf( wId, "jazz_ui_ResourceLink" ) == 0 )
            return true;

        return false;
      }

    /**
     * Beware to call this when the resource linker is done with !
     */
    public void destroy()

    {
      // Without this the handler stays on the node and keeps creating links on every hover.
      dojo.disconnect( this._handle );
    }
  }
