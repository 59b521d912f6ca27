/*
 * Serves as the base script wrapper for location markers. It defines no functions and no script
 * constructor, so scripts cannot create a marker through this type directly; subclasses such as
 * the outplace marker wrapper add one.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.ide.ui.common.LocationMarker;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@WrapType(LocationMarker.class)
@Stub("com.ibm.team.apt.ui.model.LocationMarker")
public class LocationMarkerScriptType extends AbstractWrapperScriptType {

	public LocationMarkerScriptType(Context cx, Scriptable scope, LocationMarker marker) {
		super(cx, scope, marker);
	}
}
