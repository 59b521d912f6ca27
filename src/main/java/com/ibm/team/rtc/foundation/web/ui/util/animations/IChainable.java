package com.ibm.team.rtc.foundation.web.ui.util.animations;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.promise.Promise;

/**
 * Interface identifying an object that can be played 
 */
public interface IChainable extends IJSFunction {
	/**
	 * Plays on the element and returns a promise that resolves when the step is done. The chain
	 * waits on this promise.
	 */
	Promise<Void> play(HTMLElement element);
}
