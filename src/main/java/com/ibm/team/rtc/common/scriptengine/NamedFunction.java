package com.ibm.team.rtc.common.scriptengine;

import org.mozilla.javascript.Function;

/**
 * Function that is able to provide a name according to the symbol it is associated with.
 */
public interface NamedFunction extends Function {
    /**
     * @return The name that this function should be associated with in a given script environment.
     */
    String getFunctionName();
}
