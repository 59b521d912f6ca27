/*
 * Animates a node's width or height to zero or to a pixel size, fading opacity with it. The
 * returned promise resolves when the transition of that property ends. Without transition support,
 * or when the node is not in the document, the end value is set at once. A data attribute records
 * the direction, and the end handler uses it to clear the inline size after an expand.
 */
package com.ibm.team.rtc.foundation.web.ui.util.animations;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.TransitionEvent;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.promise.Promise;
import com.ibm.team.rtc.foundation.web.ui.util.CSS3Features;
import com.ibm.team.rtc.foundation.web.ui.util.Destroyables;

/**
 * Collapses or Expands the specified property 
 */
public class CollapseAnimation extends Animation {

	@Inline("\"data-collapse-animation\"") //$NON-NLS-1$
	private static final String DATA_COLLAPSE_ANIMATION = "data-collapse-animation"; //$NON-NLS-1$
	@Inline("\"expanding\"") //$NON-NLS-1$
	private static final String EXPANDING = "expanding"; //$NON-NLS-1$
	@Inline("\"collapsing\"") //$NON-NLS-1$
	private static final String COLLAPSING = "collapsing"; //$NON-NLS-1$

	private CSSAttributeName _property;
	private boolean _expand;

	/**
	 * Creates a new instance of this class
	 * 
	 * @param property the property to animate, either width or height
	 * @param expand if {@code true} the property is expanded, otherwise collapsed
	 */
	public CollapseAnimation(CSSAttributeName property, boolean expand) {
		_property = property;
		_expand = expand;
		// Validation runs after the fields are set, so an invalid property still fails
		// construction.
		if (_property != CSSAttributeName.WIDTH && _property != CSSAttributeName.HEIGHT)
			throw new com.ibm.jdojox.util.IllegalArgumentException("property must be either width or height"); //$NON-NLS-1$
	}

	@Override
	public Promise<Void> play(final HTMLElement node) {
		final Deferred<Void> deferred = new Deferred<Void>();
		if (!CSS3Features.transitions.isSupported() || !dojo.isDescendant(node, dojo.doc)) {
			// Expanding clears the inline size so the natural size applies; collapsing sets 0px.
			dojo.style(node, _property, _expand ? "" : "0px"); //$NON-NLS-1$ //$NON-NLS-2$
			deferred.resolve(null);
		} else {
			// The listener is owned by this animation, so destroy() in the handler disconnects it
			// after one completion.
			own(Destroyables.fromHandle(dojo.connect(node, CSS3Features.transitions.transitionEnd(), new IEventHandler<TransitionEvent>() {

				@Override
				public void handle(TransitionEvent event) {
					dojo.stopEvent(event);
					// Opacity also fires transitionend; only the sized property's transition
					// completes the step.
					if (event.propertyName == _property.toString()) {
						String animation = dojo.attr(node, DATA_COLLAPSE_ANIMATION);
						dojo.removeAttr(node, DATA_COLLAPSE_ANIMATION);
						// After an expand the pixel size is removed so the node can resize with
						// its content.
						if (animation == EXPANDING)
							dojo.style(node, _property, ""); //$NON-NLS-1$
						_disableTransitions(node);
						destroy();
						deferred.resolve(null);
					}
				}
			})));

			// A transition from an automatic size does not animate. The current size, e.g.
			// offsetHeight 120, is pinned as "120px" and a reflow is forced before the target 0px
			// is set.
			if (!_expand) {
				dojo.style(node, _property, _getStyleValue(node, true));
				dojo.style(node, _property);
			}
			_enableTransitions(node);
			_setProperties(node, _expand);
			// Set after the styles change; only the end handler reads it.
			dojo.attr(node, DATA_COLLAPSE_ANIMATION, _expand ? EXPANDING : COLLAPSING);
		}
		return deferred;
	}

	private void _setProperties(HTMLElement node, boolean expand) {
		dojo.style(node, _property, _getStyleValue(node, expand));
		dojo.style(node, CSSAttributeName.OPACITY, expand ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String _getStyleValue(HTMLElement node, boolean expand) {
		// For expand, returns the node's current offset size along the property, e.g. offsetWidth
		// 80 gives "80px"; otherwise "0px".
		if (expand) {
			int i = _property == CSSAttributeName.WIDTH ? node.offsetWidth : node.offsetHeight;
			return i + "px"; //$NON-NLS-1$
		}
		return "0px"; //$NON-NLS-1$
	}

}
