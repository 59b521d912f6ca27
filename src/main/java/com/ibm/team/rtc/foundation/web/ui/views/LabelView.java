/*
 * Shows a bound ILabel either as plain text or as a resource link, optionally preceded by an icon,
 * and adapts its look to compact and icon-visibility flags. postCreate binds three model
 * properties: value rebuilds the whole content of _value, while compact and icons toggle CSS
 * classes on the root node. The value handler records the built label span and its ILabel in
 * _labelElement, which _updateTitle reads to choose a tooltip. The compact handler also calls
 * _updateTitle, so it depends on a value having been rendered first.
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
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class LabelView extends View {

	public static class LabelViewModel extends View.ViewModel{
		public final IBindable<ILabel> value;
		public final IBindable<Boolean> compact;
		public final IBindable<Boolean> icons;

		public LabelViewModel(IBindable<ILabel> value, IBindable<Boolean> compact, IBindable<Boolean> icons, IBindable<IStatus> status){
			super(status);
			this.value = value;
			this.compact = compact;
			this.icons = icons;
		}
	}

	public static class LabelViewParams extends View.ViewParams{
		public LabelViewParams(LabelViewModel viewModel){
			super(viewModel);
		}
		public LabelViewModel model;
	}

	/**
	 * Pairs the rendered span with the ILabel it shows, so _updateTitle can read both without
	 * going back to the DOM.
	 */
	private static class LabelElement {
		private native LabelElement value(ILabel value); private ILabel value;
		private native LabelElement label(HTMLElement labelElement); private HTMLElement label;
	} private LabelElement _labelElement;
	
	private static final String LABEL_ICON = "LabelIcon"; //$NON-NLS-1$
	private static final String LABEL_VALUE = "LabelValue"; //$NON-NLS-1$

	@InitializeInPrototype private final String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui","views/templates/LabelView.html"); //$NON-NLS-1$ //$NON-NLS-1$
	private HTMLElement _value; 

	@Overload 
	public LabelView(LabelViewParams params) {
		// Delegates to the main constructor with no reference node.
		this(params, (HTMLElement) JSConstants.VOID); 
	}

	public LabelView(LabelViewParams params, HTMLElement domNode) {
		super(params, domNode);
	}
	
	public void postCreate() {
		super.postCreate();
		own(
			Bindings.bindWithHandler(_model().value, new Bindings.IHandler<ILabel>() {
				public void handle(ILabel value) {
					DocumentFragment fragment = dojo.doc.createDocumentFragment();
					Node containedNode = null;
					// A URL turns the label into a ResourceLink built on an empty-href anchor,
					// with its own icon image placed ahead of it in the fragment; without a URL
					// the label is plain text.
					if(value.getUrl() != null) {
						HTMLAnchorElement labelAnchor = (HTMLAnchorElement)
							dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs()
								.href("")); //$NON-NLS-1$
						HTMLElement icon  = ((HTMLElement) 
								dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().className(LABEL_ICON)));
						fragment.appendChild(icon);
						// The link is owned by the view so it is destroyed along with it; the
						// label is HTML-escaped here, while the plain-text branch needs no
						// escaping because it uses a text node.
						ResourceLink labelLink = own(new ResourceLink(
							new ResourceLink.ResourceLinkParameters()
								.uri(value.getUrl())
								.iconNode(icon)
								.presentationUri(value.getUrl())
								.lazyFetch(value.isLazyFetch())
								.label(Html.escape(value.getLabel())),
							labelAnchor
						))[0];
						containedNode = labelLink.domNode;
					} else {
						containedNode = dojo.doc.createTextNode(value.getLabel());
					}
					// An icon URL adds a sprite span; when there is also a URL, the fragment holds
					// the link icon, then this span, then the label.
					if(value.getIconUrl() != null) {
						HTMLElement icon = (HTMLElement)dojo.create(HTMLTags.SPAN);
						dojo.addClass(icon, Sprites.cssClassName(ImageSource.fromIconUri(value.getIconUrl())));
						dojo.addClass(icon, LABEL_ICON);
						fragment.appendChild(icon);
					} 
					HTMLElement label = (HTMLElement)dojo.create(HTMLTags.SPAN, null);
					dojo.place(containedNode, label, dojo.Position.only);	
					dojo.addClass(label, LABEL_VALUE);
					fragment.appendChild(label);
					// Position.only replaces whatever _value held, so each new value discards the
					// previous rendering.
					dojo.place(fragment, _value, dojo.Position.only);
					_labelElement = new LabelElement().label(label).value(value);
					_updateTitle();
				}
			})
		);
		
		own(
			Bindings.bindWithHandler(_model().compact, new Bindings.IHandler<Boolean>() {
				public void handle(Boolean compact) { 
					dojo.toggleClass(domNode, "CompactMode", compact); //$NON-NLS-1$
					_updateTitle();
				}
			})
		);

		own(
			Bindings.bindWithHandler(_model().icons, new Bindings.IHandler<Boolean>() {
				public void handle(Boolean icons) {
					dojo.toggleClass(domNode, "NoIcons", !icons); //$NON-NLS-1$
				}
			})
		);
	}
	
	private void _updateTitle() {
		// The tooltip shows the full text only in compact mode and only for plain-text labels
		// longer than 30 characters; e.g. a 31-character label gets a title, while a 30-character
		// label or any link gets an empty one.
		_labelElement.label.title = _model().compact.getValue() && _labelElement.value.getUrl() == null && _labelElement.value.getLabel().length() > 30 ? _labelElement.value.getLabel() : ""; //$NON-NLS-1$
	}

	/**
	 * Narrows the inherited model to this view's type; the cast assumes the params carried a
	 * LabelViewModel.
	 */
	@Override protected LabelViewModel _model() { return (LabelViewModel)super._model(); }
}
