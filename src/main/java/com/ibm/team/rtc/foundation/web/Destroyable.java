/*
 * Collects disposable objects so that one destroy call disposes all of them, in the order they
 * were added.
 */
package com.ibm.team.rtc.foundation.web;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;

/**
 * Utility class to help classes that created Destroyable instances to keep track of.
 * 
 */
public class Destroyable extends DojoObject implements IDestroyable {

	private IDestroyable[] _destroyables = JSArrays.<IDestroyable> create();

	public <T extends IDestroyable> T own(T destroyable) {
		return owns(destroyable)[0];
	}

	public <T extends IDestroyable> T[] owns(T... destroyables) {
		JSArrays.pushArray(_destroyables, destroyables);
		return destroyables;
	}

	@Override
	public void destroy() {
		for (IDestroyable destroyable : _destroyables) {
			destroyable.destroy();
		}
		// Clearing the list keeps a second destroy from disposing the same objects again.
		_destroyables = JSArrays.<IDestroyable> create();
	}

}
