package com.ibm.team.rtc.foundation.web.ui.util.animations;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.TransitionEvent;
import com.ibm.jdojo.promise.Promise;
import com.ibm.team.rtc.foundation.web.ui.util.CSS3Features;
import com.ibm.team.rtc.foundation.web.ui.util.Destroyables;

/**
 * An animation that slides a node in or out using CSS transitions and 2D transforms.
 * Sliding in moves the node from the left or right back to its place; sliding out moves it
 * from its place out to the left or right.
 */
public class SlideAnimation extends Animation {

	private boolean _left;
	private boolean _out;

	/**
	 * Constructor
	 * 
	 * @param left if {@code true} the node slides on the left side, otherwise on the right side
	 * @param out if {@code true} the node is moved out of view, otherwise it is moved in
	 */
	public SlideAnimation(boolean left, boolean out) {
		_left = left;
		_out = out;
	}

	@Override
	public Promise<Void> play(final HTMLElement node) {
		final Deferred<Void> deferred = new Deferred<Void>();
		// Fallback: jumps straight to the end position without animating and resolves. If
		// transforms are unsupported, the node is left unchanged.
		if (!CSS3Features.transitions.isSupported() || !CSS3Features.transforms.isSupported() || !dojo.isDescendant(node, dojo.doc)) {
			if (CSS3Features.transforms.isSupported()) {
				_setProperty(node, _out);
			}
			deferred.resolve(null);
		} else {
			// Fixes the start opacity before transitions are enabled, so the fade runs from it
			// rather than jumping.
			_force(node, CSSAttributeName.OPACITY, _out ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
			_enableTransitions(node, "all", "600ms", "ease-in-out"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Reading the transform back applies the current position before the target is set,
			// which gives the transition a start value.
			dojo.style(node, CSS3Features.transforms.transform());
			_setProperty(node, _out);
			own(Destroyables.fromHandle(dojo.connect(node, CSS3Features.transitions.transitionEnd(),
					new IEventHandler<TransitionEvent>() {
						@Override
						public void handle(TransitionEvent event) {
							dojo.stopEvent(event);
							// Only the end of the transform transition resolves; the end of the
							// opacity transition is ignored.
							if (event.propertyName == String.valueOf(CSS3Features.transforms.transform())) {
								_disableTransitions(node);
								destroy();
								deferred.resolve(null);
							}
						}
					})));
		}
		return deferred;
	}

	private void _setProperty(HTMLElement node, boolean out) {
		// Out to the left is "-100%", out to the right is "100%", and sliding in returns to "0".
		String x = out ? _left ? "-100%" : "100%" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
		dojo.style(node, CSS3Features.transforms.transform(), CSS3Features.transforms.translate(x));
		dojo.style(node, CSSAttributeName.OPACITY, out ? "0" : "1"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
