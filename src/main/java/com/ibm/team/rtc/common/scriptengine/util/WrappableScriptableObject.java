package com.ibm.team.rtc.common.scriptengine.util;

import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Wrapper;

/**
 * JavaScript Object that implements the contract {@link Wrapper} so it's possible to "convert" it into another object
 * This is useful to convert dojo based JavaScript objects into java proxies
 *
 */
public class WrappableScriptableObject extends NativeObject implements Wrapper{
	
	/**
	 * Starts as the object itself, so unwrap() returns this until setWrapped is called.
	 */
	private Object fWrapped = this;
	
	/**
	 * Set the object returned by {@link #unwrap()}
	 * @param wrapped wrapped object
	 */
	public void setWrapped(Object wrapped) {
		fWrapped = wrapped;
	}

	/**
	 * see {@link Wrapper#unwrap()}
	 */
	@Override
	public Object unwrap() {
		return fWrapped;
	}

}
