package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.ide.ui.common.structure.PrimaryLocationTag;
import com.ibm.team.rtc.common.scriptengine.annotation.Constant;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * JavaScript wrapper for the PrimaryLocationTag class.
 */
@Stub("com.ibm.team.apt.ui.model.PrimaryLocationTag")
@WrapType(PrimaryLocationTag.class)
public class PrimaryLocationTagScriptType extends TagScriptType {

	/**
	 * The only existing instance of PrimaryLocation.
	 */
	@Constant
	public static final PrimaryLocationTag INSTANCE = PrimaryLocationTag.INSTANCE;

	/**
	 * Create an instance wrapping a PrimaryLocationTag object.
	 */
	public PrimaryLocationTagScriptType(Context cx, Scriptable scope, PrimaryLocationTag tag) {
		// There is no @Constructor here, so scripts cannot create new tags; the single shared
		// INSTANCE is exposed as a constant instead.
		super(cx, scope, tag);
	}

}
