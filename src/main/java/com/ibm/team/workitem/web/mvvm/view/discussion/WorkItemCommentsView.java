/*
 * Shows a work item's discussion: each existing comment as a WorkItemCommentWidget, one rich text
 * editor for a new comment, and the attachment list view. setValue moves a trailing new comment
 * from the incoming list into the editor and re-renders the rest, while getValue rebuilds the full
 * list by appending the editor's comment when it has text. The newest-first flag is kept in
 * PersistentStorage and bound so that each change persists it, moves the comments container
 * relative to the editor and re-renders the widgets. postCreate creates the editor, so it must run
 * before setValue, syncView or addInputUserTypedListener.
 */
package com.ibm.team.workitem.web.mvvm.view.discussion;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.file.File;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.rtc.foundation.web.ui.iconfonts.IconFonts;
import com.ibm.team.rtc.foundation.web.ui.util.animations.Animations;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.views.attachments.AttachmentListView;
import com.ibm.team.rtc.foundation.web.util.PersistentStorage;
import com.ibm.team.workitem.web.WorkItemConfigurations;
import com.ibm.team.workitem.web.internal.model.Comment;
import com.ibm.team.workitem.web.mvvm.view.editor.RichTextEditorView;
import com.ibm.team.workitem.web.richtext.editor.view.RichTextEditor;
import com.ibm.team.workitem.web.ui.internal.LinkDetectionConfig;
import com.ibm.team.workitem.web.ui.internal.WidgetMessages;
import com.ibm.team.workitem.web.ui.internal.view.ResourceLinker;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditorContext;
import com.ibm.team.workitem.web.ui.internal.view.linkdetection.LinkDetector;

/**
 * Display and edit work item's comments along with its attachments.
 * 
 */

public class WorkItemCommentsView extends AbstractView<IList<Comment>> {
    
    private static final String REPLY_OFFSET = "\n"; //$NON-NLS-1$
    private static final String ATTACHMENTS_EXPANDED_CLASS = "AttachmentsExpanded"; //$NON-NLS-1$
        
    private static final String SORT_ORDER_SETTING = "newestFirst"; //$NON-NLS-1$
    private static final String DEFAULT_COMMENT_NAME = "comment"; //$NON-NLS-1$
    
    // default value for sort order. newest first is true, oldest first is false
    private static final boolean DEFAULT_NEWEST_FIRST = true;

    public static class WorkItemCommentsWidgetParams extends AbstractViewParams {

        public WorkItemEditorContext editorContext;
        public AttachmentListView attachmentsView;

        public native WorkItemCommentsWidgetParams editorContext(WorkItemEditorContext context);

        public native WorkItemCommentsWidgetParams attachmentsView(AttachmentListView attachmentsView);

    }

    @InitializeInPrototype
    private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "mvvm/view/discussion/template/WorkItemCommentsView.html");

    private Class<WidgetMessages> _messages = WidgetMessages.class;
    
    private IList<Comment> _comments = new ArrayList<Comment>();
    
    private PersistentStorage _storage = new PersistentStorage(WorkItemCommentsView.class.getName(), 1);
    /**
     * Starts at the default, but the constructor overwrites it with the stored setting when one
     * exists.
     */
    private IBindable<Boolean> _newestFirst = new Bindable<Boolean>(DEFAULT_NEWEST_FIRST);
    private Comment _newComment; //latest comment being edited, if any

    private HTMLElement _commentsAttachPoint;
    private HTMLElement _orderToggler;
    private HTMLElement _editorAttachPoint;
    private HTMLElement _attachmentsAttachPoint;
    private AttachmentListView _attachmentsView;
    private RichTextEditorView _newCommentEditor;
    /**
     * Holds the widgets of the current render; each render and destroy() tears them down and
     * replaces the array with a new empty one.
     */
    private WorkItemCommentWidget[] _commentWidgets = JSArrays.<WorkItemCommentWidget>create();

    private LinkDetector _linkDetector;
    private ResourceLinker _resourceLinker;

	private RichTextEditorView.RichTextEditorViewParams _richTextParms;

	private String _commentName;
    
    /**
     * Constructor.
     * 
     * @param params
     * @param srcNodeRef
     */
    public WorkItemCommentsView(WorkItemCommentsWidgetParams params, HTMLElement srcNodeRef) {
        super(params, srcNodeRef);

        _attachmentsView = params.attachmentsView;
        this._richTextParms = new RichTextEditorView.RichTextEditorViewParams();
        this._richTextParms.placeholder = "Add a comment...";
        this._richTextParms.isStaticReadOnly = params.isStaticReadOnly;
        this._richTextParms.ariaLabel = params.ariaLabel;
        this._richTextParms.editorContext = params.editorContext;
        this._richTextParms.initialViewValue = XMLString.EMPTY;

//      forward attachment selection event from clients to view
        if (WorkItemConfigurations.showNewLinks()) {
        	// The attachments button in the editor only calls the attachment view's addAttachments
        	// when the new-links configuration is on.
        	this._richTextParms.onAttachmentsClicked = (CallBacks.ICallback) Functions.getFunction(_attachmentsView, "addAttachments"); //$NON-NLS-1$
        };
		// Reads linkDetectionConfig through editorContext, so params.editorContext must not be
		// null.
		this._commentName = _getCommentName(this._richTextParms.editorContext.linkDetectionConfig);
        
        // A stored false yields oldest first; with no stored entry the default of newest first
        // applies.
        _newestFirst.setValue(this._storage.getEntry(SORT_ORDER_SETTING) != null ? (Boolean) this._storage.getEntry(SORT_ORDER_SETTING) : DEFAULT_NEWEST_FIRST);
        
		this._linkDetector = LinkDetector.create(_richTextParms.editorContext.workingCopy,_richTextParms.editorContext.linkDetectionConfig);
    }
         
    @Override
    public void postCreate() {
        super.postCreate();

        // The linker is built over the comments container, which _renderComments empties and
        // refills.
        _resourceLinker = new ResourceLinker(_commentsAttachPoint);

        // start with the new comment editor
        this._newCommentEditor = new RichTextEditorView(_richTextParms, _editorAttachPoint);
        dojo.addClass(this._newCommentEditor.domNode, "CommentEditor"); //$NON-NLS-1$
        // The ShowUAText class is present only while the editor holds a non-empty new comment.
        dojo.toggleClass(this.domNode, "ShowUAText", _hasComment() ); //$NON-NLS-1$

        _newCommentEditor.addInputUserTypedListener(new CallBacks.ICallback<ViewChangedEvent<XMLString>>() {

            @Override
            public void invokeCallback(ViewChangedEvent<XMLString> callbackArg) {
                // Each keystroke replaces _newComment with a fresh Comment that carries only the
                // typed content.
                _newComment = new Comment.CommentBuilder().
                                content(XMLString.createFromXMLText(callbackArg.value.getXMLText()))
                              .build();
                dojo.toggleClass(domNode, "ShowUAText", _hasComment()); //$NON-NLS-1$
            }
        });

        // Position.only replaces whatever the attach point held with the attachments view's node.
        dojo.place(_attachmentsView.domNode, _attachmentsAttachPoint, dojo.Position.only);

        // Each change of the flag persists it, swaps the sort icon, repositions the comments
        // container and rebuilds every comment widget.
        own(Bindings.bindWithHandler(this._newestFirst, new Bindings.IHandler<Boolean>() {

            @Override
            public void handle(Boolean t) {
                _storage.putEntry(SORT_ORDER_SETTING, t);
                dojo.toggleClass(_orderToggler, IconFonts.SORT_ASC, t);
                dojo.toggleClass(_orderToggler, IconFonts.SORT_DESC, !t);

                _renderEditor();
                _renderComments();
            }

        }));

        own(_attachmentsView.onContentEmptied.addListener(new CallBacks.ICallback<Boolean>() {

            @Override
            public void invokeCallback(Boolean empty) {
                // The event passes true when the list became empty, so the section collapses then
                // and expands when attachments appear.
                boolean expanded = !empty;
                dojo.toggleClass(domNode, ATTACHMENTS_EXPANDED_CLASS, expanded);
                Animations.fx().wipe(CSSAttributeName.HEIGHT, expanded).play(_attachmentsAttachPoint);
            	}
        }));

        own(_attachmentsView.onFilesAdded.addListener(new CallBacks.ICallback<File[]>() {
            @Override
            public void invokeCallback(File[] callbackArg) {
                // Focus moves to the editor after files are added, so the user can describe them.
                _newCommentEditor.focus();
            }
        }));

        // Flipping the bindable fires the binding handler above, which does the persisting and
        // re-rendering.
        connect(_orderToggler, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // toggle the sort order on the editor's model 
                _newestFirst.setValue(!_newestFirst.getValue());
            }
        });
    }

    /**
     * adds a listener that forwards consumer listener with view's values instead of text values
     * @param commentsChangedHandler
     */
    public void addInputUserTypedListener(final CallBacks.ICallback<ViewChangedEvent<IList<Comment>>> commentsChangedHandler) {
		// Each keystroke reports the whole list from getValue, with the typed comment last, rather
		// than the editor's text.
		this._newCommentEditor.addInputUserTypedListener(new CallBacks.ICallback<ViewChangedEvent<XMLString>>() {
			@Override
			public void invokeCallback(ViewChangedEvent<XMLString> callbackArg) {
				commentsChangedHandler.invokeCallback(new ViewChangedEvent<IList<Comment>>(getValue()));
			}
		});
    }
    
    @Override
    public IList<Comment> getValue() {
        // Copies _comments so that appending the new comment never changes the stored list.
        IList<Comment> result = new ArrayList<Comment>((Comment[])this._comments.toArray());
        if (_hasComment()) {
            result.add(_newComment);
        }
        return result;
    }
    
    private boolean _hasComment() {
        // True only when a new comment exists and its XML text is not the empty string.
        if (_newComment != null && _newComment.getContent().getXMLText() != "") { //$NON-NLS-1$
            return true;
        }
        return false;
    }
    
    /**
     * Only the editor is updated, and only when the last entry is new and its text differs from
     * the editor's; existing comment widgets are left alone.
     */
    public void syncView(IList<Comment> commentsValues) {
        if (!commentsValues.isEmpty()) {
            Comment modelValue = commentsValues.at(commentsValues.size()-1);
            if (modelValue.isNew()) {
                if (_newCommentEditor.getValue().getXMLText() != modelValue.getContent().getXMLText()) {
                    this._newCommentEditor.syncView(modelValue.getContent());
                }   
            }
        }
    }

    public void setValue(IList<Comment> commentsValues) {
    	// By convention a new comment, if any, is the last entry of the list.
    	boolean hasNewComment = !commentsValues.isEmpty() && commentsValues.at(commentsValues.size() - 1).isNew();
        if (hasNewComment) {
            Comment newComment = commentsValues.at(commentsValues.size() - 1);
            _newCommentEditor.setValue(newComment.getContent());
            _newComment = newComment;

            //slice the newest comment
            commentsValues = new ArrayList<Comment>(JSArrays.slice((Comment[]) commentsValues.toArray(), 0, commentsValues.size() - 1));
        }

        // Skipping equal lists avoids tearing down and rebuilding every widget.
        if (JDojoX.isEqual(_comments, commentsValues)) {
            return;
        }

        _comments = commentsValues;
        _renderComments();
    }

    private void _renderEditor() {
        // Newest first places the comments after the editor, so the editor sits on top; oldest
        // first places them before the editor, which ends up below the thread.
        if (_newestFirst.getValue().booleanValue()) {
            dojo.place(_commentsAttachPoint, domNode, dojo.Position.last);
        } else {
            dojo.place(_commentsAttachPoint, _newCommentEditor.domNode, dojo.Position.before);
        }
    }
    
    private void _renderComments() {
        // Old widgets are destroyed before the container is emptied, so none outlive the render.
        if (_commentWidgets!=null) {
			for (WorkItemCommentWidget commentWidget : _commentWidgets)
				commentWidget.destroy(false);

			_commentWidgets = JSArrays.create();
        }
        
        dojo.empty(_commentsAttachPoint);
        
        // Widgets go into a detached div that is appended once at the end of the loop.
        HTMLElement commentsDiv = (HTMLElement) dojo.create(HTMLTags.DIV, null);

        int numberOfComments = this._comments.size();
        for (int i = 0; i < numberOfComments; i++) {
            // commentIndex is one-based: the comment at i = 2 is shown as number 3.
            final WorkItemCommentWidget commentWidget = new WorkItemCommentWidget(new WorkItemCommentWidget.WorkItemCommentWidgetParams()
                                                    .comment(this._comments.at(i))
                                                    .commentIndex(i+1)
                                                    .linkDetecotr(this._linkDetector),
                                         null);
            _bindReplyEvent(i, commentWidget);
        
            JSArrays.push(_commentWidgets,commentWidget,new WorkItemCommentWidget[0]);
            // With newest first each widget is inserted at the top, so comments A, B, C display as
            // C, B, A; otherwise they keep list order.
            dojo.place(commentWidget.domNode, commentsDiv, this._newestFirst.getValue().booleanValue() ? dojo.Position.first : dojo.Position.last);
        }
        
        this._commentsAttachPoint.appendChild(commentsDiv);
    }
    
    
    private void _bindReplyEvent(final int i,
			final WorkItemCommentWidget commentWidget) {
		own(commentWidget.onCommentReplied.addListener(new CallBacks.ICallback<Void>() {

			@Override
			public void invokeCallback(Void arg) {
			    // For the comment at i = 1 by userA with the default name this inserts "@userA, in
			    // reply to comment 2, ".
			    String reply = NLS.bind("@${0}, in reply to ${1} ${2}, ", //$NON-NLS-1$
			    		new Object[]{_comments.at(i).getCreator().getUserId(), _commentName , i+1});
			    
			    // Two newlines separate the reply from text already in the editor; an empty editor
			    // gets none.
			    String offset = WorkItemCommentsView.this._newCommentEditor.getValue().length() == 0
						                    					? ""  //$NON-NLS-1$
						                    					: "\n\n"; //$NON-NLS-1$
			    WorkItemCommentsView.this._newCommentEditor.insertText(
			    		          XMLString.createFromXMLText(offset + reply),
			    		          RichTextEditor.InsertionPosition.END);
			}
		}));
	}
    
	/**
	 * Falls back to "comment" when the config is null or its name is null or only whitespace.
	 */
	private String _getCommentName(LinkDetectionConfig config) {
		String name = config != null
						? config.getCommentName()
						: null;
		return (name == null || dojo.trim(name).length() <= 0)
				? DEFAULT_COMMENT_NAME
				: name;
	}
	
	/**
	 * Toggles the DynamicReadOnly class on the view and passes the flag on to the new comment
	 * editor.
	 */
	public void setDynamicReadOnly(boolean isReadOnly) {
    	dojo.toggleClass(this.domNode, "DynamicReadOnly", isReadOnly); //$NON-NLS-1$
    	this._newCommentEditor.setDynamicReadOnly(isReadOnly);
	}

	public void setRequired(boolean readOnly) {
		// do nothing
	}


	/**
	 * Each part is released and then nulled or emptied, so a second call skips what is already
	 * gone.
	 */
	@Override
    public void destroy(boolean preserveDom) {
    	if(this._newCommentEditor!=null){
    		this._newCommentEditor.destroy(preserveDom);
    		this._newCommentEditor=null;
    	}
    	
    	if(this._resourceLinker!=null){
    		this._resourceLinker.destroy();
    		this._resourceLinker=null;
    	}
    	
    	if(this._commentWidgets!=null){
    		for(WorkItemCommentWidget commentWidget: this._commentWidgets)
    			commentWidget.destroy(preserveDom);
    		
    		this._commentWidgets=JSArrays.create();
    	}
    	
    	// The base class is destroyed last, after the child views it contains.
    	super.destroy(preserveDom);
    }
}
