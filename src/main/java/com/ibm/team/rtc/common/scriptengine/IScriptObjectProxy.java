/*
 * Declares one accessor that returns a Rhino Scriptable.
 */
package com.ibm.team.rtc.common.scriptengine;

import org.mozilla.javascript.Scriptable;

public interface IScriptObjectProxy {
    
    public Scriptable getScriptable();
}
