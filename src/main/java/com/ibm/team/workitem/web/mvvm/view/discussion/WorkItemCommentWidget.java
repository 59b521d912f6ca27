/*
 * Renders one work item comment from the `Comment` passed in the params. The constructor only
 * stores the params; all DOM work happens in `postCreate`. There the body is filled with the
 * comment's XML text and its links are rewritten by the `LinkDetector`. The creator's name link
 * and photo are added, and a contextual date is shown with the absolute date as tooltip when the
 * two differ. The reply element is marked when the signed-in contributor wrote the comment, and
 * clicking it fires `onCommentReplied`.
 */
package com.ibm.team.workitem.web.mvvm.view.discussion;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.util.date;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.workitem.web.internal.model.Comment;
import com.ibm.team.workitem.web.internal.util.DateUtil;
import com.ibm.team.workitem.web.mvvm.view.ImagePool;
import com.ibm.team.workitem.web.ui.internal.view.linkdetection.LinkDetector;

public class WorkItemCommentWidget extends _Widget implements _Templated {

	public static class WorkItemCommentWidgetParams extends _WidgetParameters {
		public Comment comment;
		public int commentIndex;
		public LinkDetector linkDetector;

		public native WorkItemCommentWidgetParams comment(Comment comment);
		public native WorkItemCommentWidgetParams commentIndex(int index);
		public native WorkItemCommentWidgetParams linkDetecotr(LinkDetector detector);
	}
	
	/**
	 * Toggled on the reply element when the authenticated contributor equals the comment's
	 * creator.
	 */
	private final static String USERS_OWN_COMMENT_CLASS = "UsersOwnComment"; //$NON-NLS-1$

	/**
	 * Fired with a null payload when the reply element is clicked.
	 */
	public EventSource<Void> onCommentReplied = new EventSource<Void>();


	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl(
			"com.ibm.team.workitem.web",  //$NON-NLS-1$
			"mvvm/view/discussion/template/WorkItemCommentWidget.html");  //$NON-NLS-1$
	
	private Class<Messages> _messages = Messages.class;
	
	private HTMLElement			_commentOwnerLink;
	private HTMLImageElement	_commentOwnerPhoto;
	private HTMLElement			_bodyComment;
	private HTMLElement			_commentDate;
	private HTMLElement			_commentReply;
	private LinkDetector		_linkDetector;
	
	private final int _commentIndex;
	private final Comment _comment;
	
	public WorkItemCommentWidget(WorkItemCommentWidgetParams params, HTMLElement domNode) {
		_commentIndex = params.commentIndex;
		_comment = params.comment;
		_linkDetector = params.linkDetector;		
	}
	
	@Override
	public void postCreate() {
		super.postCreate();

		// The body must hold the rendered comment before `updateLinks` can rewrite links inside
		// it.
		this._bodyComment.innerHTML = this._comment.getContent().getXMLText();

		this._linkDetector.updateLinks(this._bodyComment);
		
		this._commentOwnerLink.appendChild(this.toLink(this._comment.getCreator()));
		this._commentOwnerPhoto.src = this._comment.getCreator().getImageUrl();

		String contextualDate = DateUtil.getContextualDateString(this._comment.getCreationDate());
		
		// `only` replaces whatever the date element held with the single text node.
		dojo.place(dojo.doc.createTextNode(contextualDate), this._commentDate, dojo.Position.only);
		
		String absoluteDate = date.formatDif(this._comment.getCreationDate(), true, false);
		
		// The tooltip is set only when it adds information beyond the visible contextual text.
		if(absoluteDate != contextualDate)
			this._commentDate.title = absoluteDate;
		
	    // Compared with `JDojoX.isEqual` rather than by reference.
	    dojo.toggleClass(this._commentReply, WorkItemCommentWidget.USERS_OWN_COMMENT_CLASS, JDojoX.isEqual(Contributor.getAuthenticatedContributor(), this._comment.getCreator()));
	    dojo.addClass(this._commentReply, Sprites.cssClassName(ImagePool.COMMENT_REPLY));
	    
		this.connect(this._commentReply, MouseEventType.CLICK, new IEventHandler<MouseEvent>(){ 
			public void handle(MouseEvent event) {
				// Stops the click's default action and propagation before notifying listeners.
				dojo.stopEvent(event);
				WorkItemCommentWidget.this.onCommentReplied.fire(null);
			}
		});
	}

	private HTMLAnchorElement toLink(Contributor contributor) {
		// Anchor pointing at the contributor's URL; the label goes in as a text node, so it is not
		// parsed as HTML.
		HTMLAnchorElement anchor = (HTMLAnchorElement) dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs().href(contributor.getUrl()));
		anchor.appendChild(BrowserEnvironment.window.document.createTextNode(contributor.getLabel()));

		return anchor;
	}
}
