package com.ibm.team.workitem.web.mvvm.view.editor;

import com.fenmevo.stubs.EventInfo;
import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.file.FileList;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.views.UserTypedListener;
import com.ibm.team.workitem.shared.common.StyleSheets;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.view.RichTextEditor;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditorContext;
import com.ibm.team.workitem.web.ui.internal.view.linkdetection.LinkDetector;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.AttachmentsEditorFeature;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.AutoCompleteEditorFeature;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.BidiEditorFeature;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.ClickableLinksEditorFeature;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.ExtendedRichTextFeature;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.ExternalLinkEditorFeature;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.HTMLPasteEditorFeature;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.HelpEditorFeature;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.LinkDetectionEditorFeature;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.PlaceholderEditorFeature;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.RationalSkinEditorFeature;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.ResourceLinkEditorFeature;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.SingleLineEditorFeature;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.WorkItemLinkEditorFeature;

//Class:: RichTextEditorView
//Description:: A view that wraps a RichTextEditor component (CKEditor).
public class RichTextEditorView extends AbstractView<XMLString>
{
    /**
     * Construction options read once by the constructor. A null initialViewValue starts the view
     * empty, and a null editorContext drops the features that need a work item working copy.
     */
    public static class RichTextEditorViewParams extends AbstractViewParams
    {
    	//The placeholder of the cleared rich text editor.
    	public String placeholder;

    	//The initial value of the rich text editor
        public XMLString initialViewValue;

    	//The WorkItem context for the rich text editor
        public WorkItemEditorContext editorContext;
        
        public boolean singleLine;

        public RichTextEditor.ToolbarProperty toolbar;

        // Indicates if the extended rich text capabilities should be enabled.
        // These capabilities include adding line breaks via <return>.
        public boolean extendedRichText;

        //The callback when attachments are clicked
        public CallBacks.ICallback<FileList> onAttachmentsClicked;
    }
	
    /**
     * Set on the prototype, so every instance shares the same template location.
     */
    @InitializeInPrototype
    private final String templatePath = dojo.moduleUrl( "com.ibm.team.workitem.web", "mvvm/view/editor/template/RichTextEditorView.html" );
	
	//Common styles that should be added to the view node.
	private final Class<StyleSheets> _commonStyles = StyleSheets.class;
	
	private String _placeholder;
	
	private XMLString _value;
	
	private HTMLElement _editorAttachPoint;
	private RichTextEditor _editor;
	private RichTextEditor.EditorConfig _editorConfig;
	private WorkItemEditorContext _editorContext;
	
	private UserTypedListener _userTypedListener;
	private boolean _extendedRichText;
	private CallBacks.ICallback<FileList> _onAttachmentsClicked;
	
	/**
	 * Resolved only with true, and only from the instance-ready handler. Nothing here rejects it.
	 * If the view is destroyed before the editor is ready, it stays pending and queued operations
	 * never run.
	 */
	private Deferred<Boolean> _editorLoaded = new Deferred();
	
	public RichTextEditorView( final RichTextEditorViewParams parms, HTMLElement domNode )
	{
	    super( parms, domNode );
	    
	    // Enter mode is forced unless extended rich text is on, because extended rich text is what
	    // allows line breaks on return.
	    _editorConfig = new RichTextEditor.EditorConfig()  
	        .singleLine( parms.singleLine )
	        .toolbar( parms.toolbar )
	        .forceEnterMode( !parms.extendedRichText );
	    _editorContext = parms.editorContext;
	    
	    // Falling back to EMPTY keeps _value non-null, so postCreate and the comparisons can call
	    // getXMLText without a check.
	    _value = parms.initialViewValue != null ? parms.initialViewValue : XMLString.EMPTY;

	    // Save off the placeholder.
	    _placeholder = parms.placeholder;
	    
	    // Indicates if extended rich text capabilities should be enabled
	    _extendedRichText = parms.extendedRichText;
	    _onAttachmentsClicked = parms.onAttachmentsClicked;
	}
	
	@Override
	public void postCreate()
	{
	    super.postCreate();	    
	    
	    dojo.toggleClass( domNode, "SingleLine", _editorConfig != null && _editorConfig.singleLine );
	    // Seeds the attach point with the initial markup before the editor is built on it, so the
	    // editor opens with that content.
	    _editorAttachPoint.innerHTML = _value.getXMLText();
	    _editor = new RichTextEditor( _editorAttachPoint, _editorConfig, _editorContext, _getRichTextEditorFeatures() );
	    _editor.registerOnInstanceReadyEventListenerFunction(
            new RichTextEditor.IRichTextEventListenerFunction() 
            {
                @Override
                public void handleEvent(EventInfo eventInfo) 
                {
                    // Instance-ready can fire after the view is torn down. The guard keeps a
                    // destroyed view from resolving the deferred or adding a change listener.
                    if (!isDestroyed())
                    {
                        // Resolving releases every operation queued through _onlyOnEditorReady.
                        // The change listener is attached only after this point.
                        _editorLoaded.resolve( (Boolean)true, true );
                        _editor.registerOnChangeEventListenerFunction(
                            new RichTextEditor.IRichTextEventListenerFunction() 
                            {
                                @Override
                                public void handleEvent(EventInfo eventInfo) 
                                {
                                     String data = _editor.getData();
                                     // Only text that differs from _value replaces it and is
                                     // reported as typing. Setting _value first in setValue lets
                                     // data equal to it pass through silently.
                                     if (_value.getXMLText() != data)
                                     {
                                         _value = XMLString.createFromXMLText( data );
                                         _userTypedListener.userTyped();
                                     }
                                }
                            });
                    }
                }
            });
	    // The listener reads the current value through this view's getValue.
	    _userTypedListener = new UserTypedListener( _editorAttachPoint, (UserTypedListener.IReturnCallback) Functions.getFunction( this, "getValue" ) );
	}
	
	//Function:: _getRichTextEditorFeatures
	//Description:: Gets the features that will be used in the rich text editor
	//Returns:: IRichTextEditorFeature[]:	The rich text features that will be enabled
	private IRichTextEditorFeature[] _getRichTextEditorFeatures()
    {
	    // The array order is the order the features are handed to the editor. These five are
	    // present in every configuration.
	    IRichTextEditorFeature[] result = new IRichTextEditorFeature[] 
        {
	        new ResourceLinkEditorFeature(),
            new HTMLPasteEditorFeature(),
            new ExternalLinkEditorFeature(),
            // By default clickable links are included.
            new ClickableLinksEditorFeature(),
            new RationalSkinEditorFeature()
        };
	
	    // If we have a work item editor context push the editors that require a working copy (e.g., link detection, work item link, and auto completion).
        if ( _editorContext != null )
        {
            // Link detection should only be enabled if we have a work item context for which to detect links also.
            JSArrays.push( result, new LinkDetectionEditorFeature( LinkDetector.create( _editorContext.workingCopy, _editorContext.linkDetectionConfig ) ), new IRichTextEditorFeature[ 0 ] );
            JSArrays.push( result, new WorkItemLinkEditorFeature(), new IRichTextEditorFeature[ 0 ] );
            JSArrays.push( result, new AutoCompleteEditorFeature(), new IRichTextEditorFeature[ 0 ] );
        }
        
        // A null, empty or whitespace-only placeholder adds no placeholder feature; for example "
        // " is skipped.
        if ( _placeholder != null && dojo.trim( _placeholder ).length() != 0 )
        {
            JSArrays.push( result, new PlaceholderEditorFeature( _placeholder ), new IRichTextEditorFeature[ 0 ] );
        }

        // Attachments only step in if we have an action handler for when the attachments are clicked
        if (_onAttachmentsClicked != null)
        {
            JSArrays.push( result, new AttachmentsEditorFeature( _onAttachmentsClicked ), new IRichTextEditorFeature[ 0 ] );
        }
        
        if ( _extendedRichText )
        {
            // The bidi feature is added together with extended rich text and never without it.
            JSArrays.push( result, new ExtendedRichTextFeature(), new IRichTextEditorFeature[] { new BidiEditorFeature() } );
        }
        
        // Single line and Help should always be last
        if ( _editorConfig.singleLine )
        {
            JSArrays.push( result, new SingleLineEditorFeature(), new IRichTextEditorFeature[ 0 ] );
        }
        
        JSArrays.push( result, new HelpEditorFeature(), new IRichTextEditorFeature[ 0 ] );
        
        return result;
    }
	
	public void addInputUserTypedListener( CallBacks.ICallback<AbstractView.ViewChangedEvent<XMLString>> userTypedListener )
	{ //See UserTypedListener's addUserTypeListener for a description.
	    _userTypedListener.addUserTypeListener( userTypedListener );
	}

	/**
	 * Applied only once the editor is ready. Until then getValue keeps returning the previous
	 * value. An equal value is ignored.
	 */
	public void setValue(
	    final XMLString value
	)
	{
	    _onlyOnEditorReady(
	        new Promise.IDeferredHandler<Undefined>()
	        {
	            @Override
	            public Undefined handle(Undefined arg) {
            
            	    //Do nothing if the values are equal.
            	    if ( value.getXMLText() == getValue().getXMLText() )
            	    {
            	        //The value has not changed.
            	        return arg;
            	    }
            	    
            	    // Stored before setData so the change handler sees matching text.
            	    _value = value;
            	    if (_editor != null && _editor.isReady() )
            	    {
            	        _editor.setData( value.getXMLText() );
            	    }
            	    return arg;
	            }
            
	        });
    }
	
	/**
	 * Inserts the given XML text into the editor at the given position.
	 * 
	 * @param value the content that will be inserted into the editor.
	 * @param p the position at which the content is inserted.
	 */
	public void insertText( final XMLString value, final RichTextEditor.InsertionPosition p )
	{
	    _onlyOnEditorReady(
            new Promise.IDeferredHandler<Undefined>()
            {
                @Override
                public Undefined handle(Undefined arg) {

                    if (_editor != null && _editor.isReady() )
                    {
                        _editor.insertText( value.getXMLText(), p );
                    }
                    return arg;
                }
            });
	}
	
	/**
	 * Deferred until the editor is ready. The user-typed listener is flushed only when the model
	 * value and the view value disagree.
	 */
	public void syncView( final XMLString modelValue )
	{
	    _onlyOnEditorReady(
            new Promise.IDeferredHandler<Undefined>()
            {
                @Override
                public Undefined handle(Undefined arg) {

                	if ( modelValue.getXMLText() != getValue().getXMLText() ) {
                		// Flushing acts only on the listener; _value is left as it is.
                		_userTypedListener.flush();
                	}
                	return arg;
	            }
            });	    
	}
	
	@Override
	public XMLString getValue()
	{
	    return _value;	    
	}
	
	public void focus()
	{
        // Runs after instance-ready, so the editor has already been created.
        _onlyOnEditorReady(
            new Promise.IDeferredHandler<Undefined>()
            {
                @Override
                public Undefined handle(Undefined arg) {

                    _editor.focus();
                    return arg;
                }
            });
	}
	
	/**
	 * Queues a call that queues again inside setDynamicReadOnly. Both wait on the same deferred,
	 * so the order relative to other queued calls is kept.
	 */
	protected void setStaticReadOnly()
	{
        _onlyOnEditorReady(
            new Promise.IDeferredHandler<Undefined>()
            {
                @Override
                public Undefined handle(Undefined arg) {

                    setDynamicReadOnly( true );
                    return arg;
                }
            });
	}
	
	/**
	 * The attach point's class and contenteditable attribute are always updated. The editor's own
	 * read-only flag is set only when the editor exists and is ready.
	 */
	public void setDynamicReadOnly( final boolean readOnly )
	{
        _onlyOnEditorReady(
            new Promise.IDeferredHandler<Undefined>()
            {
                @Override
                public Undefined handle(Undefined arg) {

                    if ( readOnly )
                    {
                        dojo.addClass( _editorAttachPoint, "readonly" );
                        _editorAttachPoint.removeAttribute( "contenteditable" );
                    }
                    else
                    {
                        dojo.removeClass( _editorAttachPoint, "readonly" );
                        dojo.attr( _editorAttachPoint, "contenteditable", "true" );
                    }

                    if (_editor != null && _editor.isReady() )
                    {
                        _editor.setReadOnly( readOnly );
                    }
                    return arg;
	            }

            });
	}
	
	public void setRequired( final boolean isRequired )
	{ 
	    // We might need to do something about required status but not sure yet.
	}
	
	@Override
	public void destroy( boolean preserveDom ) 
	{
	    // An editor that never became ready is not destroyed here and keeps its reference.
	    if (_editor != null && _editor.isReady() )
	    {
	        _editor.destroy();
	        _editor = null;
	    }
	    // Torn down before the base class destroys the DOM it listens on.
	    _userTypedListener.destroy();
	    super.destroy( preserveDom );
	}
	
	
	///////////////////////////////////////////////////////////////
	//////////////////////Private Methods//////////////////////////
	/// -- private methods dealing with the rich text editor ////
    private void _onlyOnEditorReady( final Promise.IDeferredHandler<Undefined> editorLoadedHandler ) 
	{ //Calls the editorLoadHandler function callback only if the editor can be loaded.
	    // The handler runs only when the deferred resolved with true. The boolean is passed on to
	    // keep the chain's value. Because the deferred is never rejected, the error branch only
	    // throws.
	    _editorLoaded.then( 
	        new Promise.IDeferredHandler<Boolean>()
	        { 

                @Override
                public Boolean handle(
                    Boolean editorLoaded
                )
                {
                    if ( editorLoaded )
                    {
                        //Call the callback if the editor was loaded properly.
                        editorLoadedHandler.handle( (Undefined) Undefined.VALUE() );
                    }
                    return editorLoaded;
                }
	        },
	        new Promise.IDeferredHandler<JSError>()
	        {

                @Override
                public JSError handle(
                    JSError object
                )
                {
                    // The _editorLoaded deferred is never rejected, so this handler should never be called.
                    throw new JavaScriptException( "RichTextEditorView could not load RichTextEditor. Should never happen..." );
                }
	        },
	        null
	    );
	}

}
