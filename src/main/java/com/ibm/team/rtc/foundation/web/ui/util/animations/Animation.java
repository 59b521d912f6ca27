/*
 * Shared helpers for animations that run as CSS transitions on a node. Subclasses set a transition
 * on the node before changing a style so the change animates, and clear it once the transition has
 * ended. _force applies a start value before the transition is set.
 */
package com.ibm.team.rtc.foundation.web.ui.util.animations;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.ui.util.CSS3Features;

/**
 * Base class for animations
 */
public abstract class Animation extends Destroyable implements IChainableObject {

	protected void _disableTransitions(HTMLElement node) {
		dojo.style(node, CSS3Features.transitions.transition(), ""); //$NON-NLS-1$
	}

	protected void _force(HTMLElement node, CSSAttributeName property, String value) {
		// Reading the computed value right after setting it makes the browser apply it now. A
		// later change then animates from this value instead of being merged with it.
		dojo.style(node, property, value);
		dojo.style(node, property);
	}

	@Overload
	protected void _enableTransitions(HTMLElement node) {
		// Passes undefined for all three settings, so the null checks below supply the defaults:
		// "all 150ms ease-in-out".
		_enableTransitions(node, (String) JSConstants.VOID, (String) JSConstants.VOID, (String) JSConstants.VOID);
	}

	protected void _enableTransitions(HTMLElement node, String property, String timing, String timingFunction) {
		// If transitions are unsupported, no style is written and the node changes instantly.
		if (CSS3Features.transitions.isSupported()) {
			if (property == null)
				property = "all"; //$NON-NLS-1$
			if (timing == null)
				timing = "150ms"; //$NON-NLS-1$
			if (timingFunction == null)
				timingFunction = "ease-in-out"; //$NON-NLS-1$
			dojo.style(node, CSS3Features.transitions.transition(), property + " " + timing + " " + timingFunction); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

}
