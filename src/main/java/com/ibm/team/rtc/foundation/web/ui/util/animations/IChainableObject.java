package com.ibm.team.rtc.foundation.web.ui.util.animations;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.promise.Promise;

/**
 * Interface identifying an object that can be played 
 */
public interface IChainableObject {
	/**
	 * Object form of a step; AnimationChain wraps it in an IChainable.
	 */
	Promise<Void> play(HTMLElement element);
}
