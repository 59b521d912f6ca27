/*
 * Wraps any EntryTag for scripts and also publishes the single PrimaryLocationTag instance as a
 * constant.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryTag;
import com.ibm.team.apt.internal.ide.ui.common.structure.PrimaryLocationTag;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Constant;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Because the wrapped type is EntryTag, the constructor accepts an EntryTag of any type argument.
 * PrimaryLocationTagScriptType redeclares INSTANCE with the same value, so that field hides this
 * one in the subclass.
 */
@Stub("com.ibm.team.apt.ui.model.Tag")
@WrapType(EntryTag.class)
public class TagScriptType extends AbstractWrapperScriptType {

    /**
     * The only existing instance of PrimaryLocation.
     */
    @Constant
    public static final PrimaryLocationTag INSTANCE = PrimaryLocationTag.INSTANCE;

	/**
	 * Create an instance wrapping an EntryTag object.
	 */
	public TagScriptType(Context cx, Scriptable scope, EntryTag<?> tag) {
		super(cx, scope, tag);
	}

}
