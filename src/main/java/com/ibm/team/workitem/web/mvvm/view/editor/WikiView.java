/*
 * A text area view that switches between editing raw wiki source and showing an HTML preview
 * rendered by a service call. postCreate starts in preview mode and adds an Edit/Preview toggle
 * link and a hover help panel listing the wiki syntax. It also moves the border from the view node
 * onto the text area and the read-only paragraph. _setPreviewMode switches the mode and calls
 * _enablePreviewMode to fetch HTML only when the preview is stale. _isPreviewSynced is cleared by
 * setValue and by user typing, and set only by a successful render.
 */
package com.ibm.team.workitem.web.mvvm.view.editor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.app.ua.SectionHoverHelp;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.mvvm.view.TextAreaView;
import com.ibm.team.workitem.web.ui.internal.view.ResourceLinker;

//Class:: WikiView
//Description:: A view that has a WikiTextArea with Edit/Preview functionality.
public class WikiView extends TextAreaView
{
    public static class WikiParams extends TextAreaViewParams
    {
    }
	
	/**
	 * True while the rendered preview is shown; mirrored on the view node by the StaticReadOnly
	 * and Preview classes.
	 */
	private boolean _isPreviewMode;
	private boolean _isPreviewSynced; //Is the preview view in sync with the XHTML value (false if XHTML is changed)
	
	public WikiView( final WikiParams parms, HTMLElement domNode )
	{	    
	    super( parms, domNode );
	}
	
	/**
	 * Attached to the read-only paragraph that holds the preview; created in postCreate and
	 * released in destroy.
	 */
	private ResourceLinker _resourceLinker;
	
	@Override
	public void postCreate()
	{
	    super.postCreate();
	    
	    // Start in preview mode.
	    _setPreviewMode( true );
	   
	    // Create the resource linker
	    _resourceLinker = new ResourceLinker( _readOnlyParagraph );
	    
	    // Static read-only views get no toggle, help, typing listener or border changes, so they
	    // stay in the preview mode chosen just above.
	    if( _isStaticReadOnly ) {
	        return;
	    }
	    // The link label names the mode a click switches to; since postCreate has just entered
	    // preview, it starts as "Edit".
	    final HTMLAnchorElement editPreviewButton = (HTMLAnchorElement) dojo.create(
            HTMLTags.A, 
            new HTMLElement.HTMLElementAttrs()
                .innerHTML( _isPreviewMode ? "Edit" : "Preview" )
                .className( "WikiCommand" )
        );
	           
	    // The help widget is registered through own in a one-element array, which is then read
	    // back at index 0 to get the widget.
	    SectionHoverHelp wikiHelp = ( (SectionHoverHelp[]) own( new SectionHoverHelp[] {
    		new SectionHoverHelp( 
                new SectionHoverHelp
                    .SectionHoverHelpParameters()
                    .contentNode(
                        (Node) dojo.create(
                            HTMLTags.DIV, 
                            new HTMLElement.HTMLElementAttrs()
                                .innerHTML( 
                                    "<div style='font-size:9pt'>" +
                                        "<b>Wiki Text Syntax:</b>" +
                                        "<div style='padding-left:10px; width:250px'>" +
                                            "<br/>**Bold**" +
                                            "<br/>//Italics//" +
                                            "<br/>__Underline__" +
                                            "<br/>--Strike out--" +
                                            "<br/>=Heading 1" +
                                            "<br/>==Heading 2" +
                                            "<br/>===Heading 3" +
                                            "<br/>====Heading 4" +
                                            "<br/>=====Heading 5" +
                                            "<br/>======Heading 6" +
                                            "<br/>*Bullet List 1" +
                                            "<br/>#Numbered List 1" +
                                            "<br/>---- (Horizontal Line)" +
                                            "<br/>{{Image Reference}}" +
                                            "<br/>{{{Unformatted}}}" +
                                        "</div>" +
                                        "<br/><b>Example:</b>" +
                                        "<div style='padding-left:10px'>" +
                                            "<br/>== Welcome\t" +
                                            "<br/>**Shopping List**" +
                                            "<br/># Pencils" +
                                            "<br/># Paper" +
                                            "<br/>{{attachment 123}}" +
                                        "</div>" +
                                    "</div>"
                                )
                        )
                    )
            )
        } ) )[ 0 ];
	    
	    dojo.addClass( wikiHelp.domNode, "WikiHelp" );
	    connect( 
            editPreviewButton, 
            MouseEventType.CLICK,
            new IEventHandler<MouseEvent>()
	        {

                @Override
                @SuppressWarnings("synthetic-access")
                public void handle(
                    MouseEvent object
                )
                {
        	        // Switching back to preview renders again only if the source changed since the
        	        // last render; otherwise the HTML already in the paragraph is kept.
        	        _setPreviewMode( !_isPreviewMode );
        	        editPreviewButton.innerHTML = _isPreviewMode ? "Edit" : "Preview";
        	        if ( !_isPreviewMode )
        	        {
        	            _textArea.focus(); //Auto-focus on text editor (Only when changing modes)
        	        }
                }
	        }
	    );
	    addInputUserTypedListener( //Reset the sync if the input area was changed.
            new CallBacks.ICallback<AbstractView.ViewChangedEvent<String>>()
            {

                @Override
                @SuppressWarnings("synthetic-access")
                public void invokeCallback(AbstractView.ViewChangedEvent<String> arg) {
                    // Any typing marks the preview stale, so the next switch to preview fetches
                    // fresh HTML.
                    _isPreviewSynced = false;
                }
                
            }
	    );
	    
	    // Both nodes are placed first, so the button, placed second, ends up ahead of the help
	    // icon.
	    dojo.place( wikiHelp.domNode, domNode, dojo.Position.first );
	    dojo.place( editPreviewButton, domNode, dojo.Position.first );
	    
	    //Fix up borders (add them to the children inputs instead of the parent)
	    dojo.removeClass( domNode, "ViewBorder" );
	    dojo.addClass( _textArea, "ViewBorder" );
	    dojo.addClass( _readOnlyParagraph, "ViewBorder" );
	}
	

	@Override
    public void setValue(
	    String value
	)
	{
	    // An unchanged value returns early, so the preview is neither marked stale nor rendered
	    // again.
	    if ( ( Object )value == _textArea.value )
	    {
    	    //Don't do anything if the value is unchanged
    	    return;
	    }
	    super.setValue( value ); //Set giving the super method a chance to validate it first.
	    // Marking the preview stale before calling _setPreviewMode makes a view already in preview
	    // render the new source at once. In edit mode the render waits until the user switches
	    // back.
	    _isPreviewSynced = false;
	    if ( _isPreviewMode )
	    {
	        _setPreviewMode( true );
	    }
	}
	
	@Override
	public void destroy( boolean preserveDOM ) 
	{
	    // The null guard lets destroy run even when postCreate never created the linker.
	    if ( _resourceLinker != null )
	    {
	        _resourceLinker.destroy();
	        _resourceLinker = null;
	    }
	    super.destroy( preserveDOM );
	}

	/**
	 * Entering preview with stale content starts a render. Otherwise the text area is sized to the
	 * preview's scrollHeight so both modes take the same height; for example, 240 gives "240px".
	 */
	private void _setPreviewMode( final boolean previewMode )
	{ 
	    _isPreviewMode = previewMode; //Save as instance variable
	    //StaticReadOnly is set while in preview mode.
	    
	    if ( _isPreviewMode && !_isPreviewSynced )
	    {
	        _enablePreviewMode();
	    }
	    else
	    {
	        _textArea.style.height = new StringBuilder().append( _readOnlyParagraph.scrollHeight ).append( "px" ).toString();
	    }
	
	    dojo.toggleClass( domNode, "StaticReadOnly", previewMode );
	    dojo.toggleClass( domNode, "Preview", previewMode );
	}
	
	/**
	 * Sends the current source to WorkItemClient.transformWikiSource and writes the returned HTML
	 * into the read-only paragraph; blank source skips the service entirely.
	 */
	private void _enablePreviewMode()
	{
	    final WorkItemClient.ParamsTransformWikiContent parms = new WorkItemClient.ParamsTransformWikiContent();
	    parms.wikiSource = getValue();
	    
        ServiceResponseHandler.IServiceResponseCallback<WorkItemClient.WikiContent> onSuccess = 
            new ServiceResponseHandler.IServiceResponseCallback<WorkItemClient.WikiContent>()
            {
                @Override
                public void invoke(
                    WorkItemClient.WikiContent result
                )
                {
                    // The returned HTML is rewritten before display only on IE; other browsers get
                    // it unchanged.
                    if( dojo.isIE() ) {
                        // <p><pre> => <br/><br/><pre>
                        String value = JSStrings.replace( result.htmlText, new JSRegExp( "<p><pre>", "g" ), "<br/><br/><pre>" );
                        // </pre></p> => </pre>
                        value = JSStrings.replace( value, new JSRegExp( "</pre></p>", "g" ), "</pre>" );
                        _readOnlyParagraph.innerHTML = value;   
                    } else {
                        _readOnlyParagraph.innerHTML = result.htmlText;   
                    }     
                    // Only success marks the preview as synced, so after a failure the next switch
                    // to preview tries again.
                    _isPreviewSynced = true;
                }
            };
        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = 
            new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>()
            {
                @Override
                public void invoke(
                    TeamRepositoryExceptionData result
                )
                {
                    // The server message is escaped because it is written into innerHTML.
                    _readOnlyParagraph.innerHTML = _escapeHTML( result.message );
                    Console.error( result.message );
                }
            };
        
        // Whitespace-only source counts as empty. The success path then runs synchronously with
        // empty HTML, clearing the paragraph and marking it synced without a service call.
        if( dojo.trim( parms.wikiSource ).length() == 0 ) {
            onSuccess.invoke( new WorkItemClient.WikiContent().htmlText( "" ) );
        }
        else {
            // WorkItemClient.transformWikiSource is a service call, so potentially a slow call.  Display loading message.
            _readOnlyParagraph.innerHTML = "Loading...";
            
            // The handler passes the service result to onSuccess or onFailure.
            final ServiceResponseHandler<WorkItemClient.WikiContent> responseHandler =
                new ServiceResponseHandler( onSuccess, onFailure );
            
            WorkItemClient.transformWikiSource( responseHandler, parms );
        }
	}

	/**
	 * Returns null unchanged. "&" is replaced first so the entities added by later steps are not
	 * escaped again. For example a<"b"> becomes a&lt;&quot;b&quot;&gt;.
	 */
	private static String _escapeHTML( String text )
	{
	    if ( text == null )
	    {
	        return text;
	    }
	    // "&" must be replaced first, or the ampersands in the entities added below would be
	    // escaped again.
	    String result = JSStrings.replace( text, new JSRegExp( "&", "g" ), "&amp;" );
	    result = JSStrings.replace( result, new JSRegExp( "<", "g" ), "&lt;" );
	    result = JSStrings.replace( result, new JSRegExp( ">", "g" ), "&gt;" );
	    result = JSStrings.replace( result, new JSRegExp( "\"", "g" ), "&quot;" );
	    result = JSStrings.replace( result, new JSRegExp( "'", "g" ), "&#39;" );
	    return result;
	}

}
