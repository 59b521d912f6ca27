/*
 * Renders one bound label inside a dojo view and keeps it in step with three model bindables.
 * postCreate binds each bindable to a handler and passes the binding to own. The value handler
 * rebuilds the label DOM inside _value as a resource link or a plain text node, with an optional
 * sprite icon. The compact and icons handlers toggle CSS classes on the view's root node. The
 * value and compact handlers both end in _updateTitle, which reads the element that the value
 * handler stored to set the tooltip.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.DocumentFragment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.ui.util.SandboxUtil;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class LabelView extends View {

	/**
	 * CSS class put on each icon element: the img given to ResourceLink and the sprite span.
	 */
	private static final String LABEL_ICON= "LabelIcon";

	/**
	 * CSS class put on the span that wraps the link or the text node.
	 */
	private static final String LABEL_VALUE= "LabelValue";

	@InitializeInPrototype
	private final String templatePath= dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui", "views/templates/LabelView.html");

	public static class LabelViewParams extends ViewParams {
		public LabelViewModel model;

		public LabelViewParams(LabelViewModel model) {
			super(model);
		}
	}

	public static class LabelViewModel extends ViewModel {
		public final IBindable<ILabel> value;
		public final IBindable<Boolean> compact;
		public final IBindable<Boolean> icons;

		public LabelViewModel(IBindable<ILabel> value, IBindable<Boolean> compact, IBindable<Boolean> icons,
				IBindable<IStatus> status) {
			super(status);
			this.value= value;
			this.compact= compact;
			this.icons= icons;
		}
	}

	@Overload
	public LabelView(LabelViewParams params) {
		this(params, (HTMLElement) JSConstants.VOID);
	}

	public LabelView(LabelViewParams params, final HTMLElement domNode) {
		super(params, domNode);
	}

	@Override
	public void postCreate() {
		super.postCreate();
		own(Bindings.bindWithHandler(_model().value, new Bindings.IHandler<ILabel>(){
			@Override
			public void handle(ILabel value) {
				DocumentFragment fragment= dojo.doc.createDocumentFragment();
				Object domNode= null;

				// A URL makes the label a ResourceLink built on a new anchor. Otherwise it becomes
				// a text node, which the DOM never parses as markup, so that branch needs no
				// escaping.
				if (value.getUrl() != null) {
					HTMLAnchorElement labelAnchor= (HTMLAnchorElement) dojo.create(HTMLTags.A,
							new HTMLAnchorElement.HTMLAnchorElementAttrs().href(""));

					HTMLElement icon= (HTMLElement) dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().className(
							LABEL_ICON));
					fragment.appendChild(icon);

					// True when the URL contains the attachment path segment; the flag is passed
					// on as isExternalContent.
					boolean requiresSandbox= SandboxUtil.requiresSandbox(value.getUrl());

					// The label is HTML-escaped before ResourceLink gets it. own ties the link to
					// this view, and element 0 of its result is the link itself.
					ResourceLink link= own(new ResourceLink(new ResourceLink.ResourceLinkParameters().isExternalContent(
							requiresSandbox).uri(value.getUrl()).iconNode(icon).presentationUri(value.getUrl())
							.lazyFetch(false).label(Html.escape(value.getLabel())), labelAnchor))[0];
					domNode= link.domNode;
				} else
					domNode= dojo.doc.createTextNode(value.getLabel());

				// This does not depend on the URL branch, so a linked label with an icon URL gets
				// both the img and this span.
				if (value.getIconUrl() != null) {
					HTMLElement icon= (HTMLElement) dojo.create(HTMLTags.SPAN);
					dojo.addClass(icon, Sprites.cssClassName(ImageSource.fromIconUri(value.getIconUrl())));
					dojo.addClass(icon, LABEL_ICON);
					fragment.appendChild(icon);
				}

				HTMLElement label= (HTMLElement) dojo.create(HTMLTags.SPAN, null);
				// Position.only replaces the target's children. Here and when the fragment goes
				// into _value, a new value therefore replaces the old content instead of adding to
				// it.
				dojo.place((Node) domNode, label, dojo.Position.only);
				dojo.addClass(label, LABEL_VALUE);
				fragment.appendChild(label);

				dojo.place(fragment, _value, dojo.Position.only);
				// Kept so that _updateTitle can still reach the current span and label when only
				// compact changes.
				_labelElement= new LabelElement().label(label).value(value);
				_updateTitle();
			}
		}));
		own(Bindings.bindWithHandler(_model().compact, new Bindings.IHandler<Boolean>(){
			@Override
			public void handle(Boolean compact) {
				dojo.toggleClass(domNode, "CompactMode", compact);
				_updateTitle();
			}
		}));
		own(Bindings.bindWithHandler(_model().icons, new Bindings.IHandler<Boolean>(){
			@Override
			public void handle(Boolean icons) {
				// NoIcons is present exactly when icons is false.
				dojo.toggleClass(domNode, "NoIcons", !icons);
			}
		}));
	}

	/**
	 * The tooltip shows the full text only in compact mode, for a label without a URL that is
	 * longer than 30 characters. For example, a 31-character plain label gets a title and a
	 * 30-character one gets "". This needs _labelElement to have been set by the value handler.
	 */
	private void _updateTitle() {
		_labelElement.label.title= _model().compact.getValue() && _labelElement.value.getUrl() == null
				&& _labelElement.value.getLabel().length() > 30 ? _labelElement.value.getLabel() : "";
	}

	@Override
	protected LabelViewModel _model() {
		return (LabelViewModel) super._model();
	}

	private HTMLElement _value;

	private LabelElement _labelElement;

	/**
	 * Pairs the label span with the ILabel it shows. Each setter assigns its field and returns
	 * this, so construction can chain.
	 */
	private static class LabelElement {
		private ILabel value;
		private HTMLElement label;

		private native LabelElement value(ILabel value) /*-{
			this.@com.ibm.team.rtc.foundation.web.ui.views.LabelView.LabelElement::value= value;
			return this;
		}-*/;

		private native LabelElement label(HTMLElement label) /*-{
			this.@com.ibm.team.rtc.foundation.web.ui.views.LabelView.LabelElement::label= label;
			return this;
		}-*/;
	}
}
