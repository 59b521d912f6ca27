/*
 * Lets scripts create custom marker tags that carry a uniqueness marker, a severity and a message.
 * The script constructor passes these arguments unchanged to the CustomMarkerTag constructor and
 * wraps the new tag, while the other constructor wraps a tag that already exists.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.ide.ui.common.structure.CustomMarkerTag;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@Stub("com.ibm.team.apt.ui.model.CustomMarkerTag")
@WrapType(CustomMarkerTag.class)
public class CustomMarkerTagScriptType extends TagScriptType {

    public CustomMarkerTagScriptType(Context cx, Scriptable scope, CustomMarkerTag tag) {
        super(cx, scope, tag);
    }

    @Constructor
    public CustomMarkerTagScriptType(Context cx, Scriptable scope, Object tagUniquenessMarker, Severity severity, String message) {
        super(cx, scope, new CustomMarkerTag(tagUniquenessMarker, severity, message));
    }

}
