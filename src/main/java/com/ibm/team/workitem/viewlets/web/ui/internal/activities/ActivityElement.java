/*
 * Renders one feed activity as a templated widget. postCreate fills in the avatar, the preview
 * text, the title, a relative timestamp and a collapsible content block, and each onTick event
 * redraws the timestamp. Clicking anywhere in the widget except on a link opens or closes the
 * content. The open state is copied as marker classes onto the sibling nodes before and after this
 * one, so neighbouring rows can style themselves. startup picks up the markers from siblings
 * already in the DOM, and destroy clears the marker this widget put on its previous sibling.
 */
package com.ibm.team.workitem.viewlets.web.ui.internal.activities;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.app.i18n.date.locale.Locale;
import com.ibm.jdojo.jazz.util.date;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.ui.util.animations.Animations;
import com.ibm.team.workitem.web.client.internal.feed.Activity;

public class ActivityElement extends _Widget implements _Templated {
	
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.viewlets.web", "ui/internal/activities/templates/ActivityElement.html"); //$NON-NLS-1$
	
	/**
	 * Class names. EXPANDED goes on an open widget's own node, BEFORE_EXPANDED on the node just
	 * before an open one, and AFTER_EXPANDED on the node just after it.
	 */
	private static final String EXPANDED = "expanded"; //$NON-NLS-1$
	private static final String AFTER_EXPANDED = "after-expanded"; //$NON-NLS-1$
	private static final String BEFORE_EXPANDED = "before-expanded"; //$NON-NLS-1$

	
	private Activity _data;
	
	/**
	 * DOM nodes that postCreate and _renderTimestamp write into; they must exist before postCreate
	 * runs.
	 */
	private HTMLElement _timestamp;
	private HTMLImageElement _avatar;
	private HTMLElement _summary;
	private HTMLElement _content;
	private HTMLElement _preview;
	
	
	public static class ActivityElementParams extends _Widget._WidgetParameters {
		public Activity activity;
		public EventSource<Void> onTick;
		
		public native ActivityElementParams activity(Activity activity);
		public native ActivityElementParams onTick(EventSource<Void> onTick);
	}

	
	public ActivityElement(ActivityElementParams params) {
		this._data = params.activity;

		// The listener handle is passed to own so it is released with the widget; params.onTick
		// must not be null here.
		own(params.onTick.addListener(new CallBacks.ICallback<Void>() {

			public void invokeCallback(Void p) {
				_renderTimestamp();
			}
		}));
	}
	
	
	
	/* ---------------------------------------------------
	 * 
	 *                    Lifecycle
	 *
	 * --------------------------------------------------- */

	@Override
	public void postCreate() {
		super.postCreate();
		
		// With no actor image the avatar element is removed instead of being left with an empty
		// source.
		if (_data.getActor().getImage() != null) {
			_avatar.src = _data.getActor().getImage();
		} else {
			dojo.destroy(_avatar);
		}
		
		// The preview goes in as a text node, so any markup in it is shown literally; position
		// only replaces whatever the node already holds.
		if (_data.getTarget() != null && _data.getTarget().getPreview() != null) {
			dojo.place(dojo.doc.createTextNode(_data.getTarget().getPreview()), _preview, dojo.Position.only);
		} else {
			dojo.destroy(_preview);
		}
		
		_summary.innerHTML = _data.getTitle();
		
		_renderTimestamp();
		
		_content.appendChild(_createAnimatedExpand(_data.getContent()));
	}
	
	
	
	private HTMLElement _createAnimatedExpand(String text) {
		final HTMLElement animationDiv = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("animated")); //$NON-NLS-1$
		final HTMLElement content = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("content").innerHTML(text)); //$NON-NLS-1$
		animationDiv.appendChild(content);
		
		// The handler listens on the whole widget node, not just the content block, and reads the
		// current state from the EXPANDED class on domNode.
		own(dojo.connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

			public void handle(MouseEvent event) {
				if (event.target.nodeName.toLowerCase() != "a") { //$NON-NLS-1$
					_setExpanded(animationDiv, !_isExpanded(domNode));
				}
			}
		}));
		
		// Starts collapsed, which also sets the sibling markers to off.
		_setExpanded(animationDiv, false);
		
		return animationDiv;
	}
	
	
	private void _setExpanded(HTMLElement animated, boolean expand) {
		// The sibling checks cover the first and last widget in a list; the casts assume the
		// siblings are elements.
		if (domNode.previousSibling != null)
			dojo.toggleClass((Element)domNode.previousSibling, BEFORE_EXPANDED, expand);
		
		dojo.toggleClass(domNode, EXPANDED, expand);
		
		if (domNode.nextSibling != null)
			dojo.toggleClass((Element)domNode.nextSibling, AFTER_EXPANDED, expand);
		
		// Animates the height of the content block, opening it when expand is true and closing it
		// otherwise.
		Animations.fx().wipe(CSSAttributeName.HEIGHT, expand).play(animated);
	}
	
	
	private boolean _isExpanded(Node node) {
		return dojo.hasClass((Element)node, EXPANDED);
	}
	
	
	@Override
	public void startup() {
		// Covers a widget placed next to one that is already open, which that neighbour's earlier
		// _setExpanded call could not have marked.
		if (domNode.previousSibling != null)
			dojo.toggleClass(domNode, AFTER_EXPANDED, _isExpanded(domNode.previousSibling));
		
		if (domNode.nextSibling != null)
			dojo.toggleClass(domNode, BEFORE_EXPANDED, _isExpanded(domNode.nextSibling));
	}
	
	
	@Override
	public void destroy(boolean preserveDom) {
		// Only the previous sibling's marker is cleared, and domNode may already be null at this
		// point.
		if (domNode != null && domNode.previousSibling != null) {
			dojo.removeClass((Element)domNode.previousSibling, BEFORE_EXPANDED);
		}
		
		super.destroy(preserveDom);
	}
	
	
	private void _renderTimestamp() {
		// The full-format date tooltip is set only once; later ticks refresh only the relative
		// text.
		if (_timestamp.title == null || _timestamp.title.length() == 0)
			_timestamp.title = Locale.format(_data.getPublished(),
				new Locale.FormatOptions().formatLength("full")); //$NON-NLS-1$
		Node text = dojo.doc.createTextNode(_getTimestamp());
		dojo.place(text, _timestamp, dojo.Position.only);
	}
	
	
	private String _getTimestamp() {
		return date.formatDif(_data.getPublished(), false, true);
	}
}
