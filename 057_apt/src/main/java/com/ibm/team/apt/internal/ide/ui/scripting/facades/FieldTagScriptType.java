/*
 * Lets scripts use field tags in two ways: the five constants hand out the predefined FieldTag
 * instances, and the script constructor makes a CustomFieldTag from an id. setIndex writes the
 * index straight onto the wrapped tag.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.ide.ui.common.structure.CustomFieldTag;
import com.ibm.team.apt.internal.ide.ui.common.structure.FieldTag;
import com.ibm.team.rtc.common.scriptengine.annotation.Constant;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Implementation of the FieldTag facade for the scripting engine, providing
 * pre-filled FieldTag values.
 */
@WrapType(FieldTag.class)
@Stub("com.ibm.team.apt.ui.model.FieldTag")
@SuppressWarnings("all")
public class FieldTagScriptType extends TagScriptType {

	@Constant
	public static final FieldTag STATE = FieldTag.STATE;

	@Constant
	public static final FieldTag OWNER = FieldTag.OWNER;

	@Constant
	public static final FieldTag PRIORITY = FieldTag.PRIORITY;

	@Constant
	public static final FieldTag COMPLEXITY = FieldTag.COMPLEXITY;

	@Constant
	public static final FieldTag DURATION = FieldTag.DURATION;

	public FieldTagScriptType(Context cx, Scriptable scope, FieldTag tag) {
		super(cx, scope, tag);
	}

	/**
	 * The cast to FieldTag picks the wrapping constructor over this String one, so the new custom
	 * tag is wrapped rather than passed back into this same constructor.
	 */
	@Constructor
	public FieldTagScriptType(Context cx, Scriptable scope, String id) {
		this(cx, scope, (FieldTag)new CustomFieldTag(id));
	}

	/**
	 * Changes the wrapped tag itself and returns nothing to the script.
	 */
	@Function
	public void setIndex(int index) {
		((FieldTag)getSubject()).setIndex(index);
	}
}
