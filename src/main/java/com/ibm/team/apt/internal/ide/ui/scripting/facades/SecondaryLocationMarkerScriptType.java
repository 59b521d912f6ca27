/*
 * Wraps a SecondaryLocationMarker for scripts. A second constructor builds a new marker from a
 * reason string and hands it to the wrapping constructor, so both paths store the subject the same
 * way through LocationMarkerScriptType.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.ide.ui.common.SecondaryLocationMarker;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * JavaScript wrapper for the SecondaryLocationMarker class.
 */
@Stub("com.ibm.team.apt.ui.model.SecondaryLocationMarker")
@WrapType(SecondaryLocationMarker.class)
public class SecondaryLocationMarkerScriptType extends LocationMarkerScriptType {

	/**
	 * Wraps an existing instance of SecondaryLocationMarker.
	 */
	public SecondaryLocationMarkerScriptType(Context cx, Scriptable scope, SecondaryLocationMarker subject) {
		super(cx, scope, subject);
	}

	/**
	 * Wraps a new instance of SecondaryLocationMarker.
	 */
	@Constructor
	public SecondaryLocationMarkerScriptType(Context cx, Scriptable scope, String reason) {
		// The reason goes to the new marker unchanged, and no check is made on it here.
		this(cx, scope, new SecondaryLocationMarker(reason));
	}

}
