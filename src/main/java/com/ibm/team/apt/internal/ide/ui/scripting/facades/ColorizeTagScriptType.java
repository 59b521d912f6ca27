/*
 * Lets scripts create colorize tags from a uniqueness marker, a color string and a priority. The
 * color text is converted by QuickQueryColorUtil.parseColor before the ColorizeTag is built and
 * wrapped. The other constructor wraps a tag that already exists.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizeTag;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.QuickQueryColorUtil;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@WrapType(ColorizeTag.class)
@Stub("com.ibm.team.apt.ui.model.ColorizeTag")
public class ColorizeTagScriptType extends TagScriptType {

	public ColorizeTagScriptType(Context cx, Scriptable scope, ColorizeTag tag) {
		super(cx, scope, tag);
	}

	@Constructor
	public ColorizeTagScriptType(Context cx, Scriptable scope, Object tagUniquenessMarker, String color, int priority) {
		super(cx, scope, new ColorizeTag(tagUniquenessMarker, QuickQueryColorUtil.parseColor(color), priority));
	}

}
