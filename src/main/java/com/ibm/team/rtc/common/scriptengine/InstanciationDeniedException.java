/*
 * Signals that a script may not construct the given type; the message names the type by its script
 * name, not its Java class.
 */
package com.ibm.team.rtc.common.scriptengine;

import com.ibm.team.rtc.common.scriptengine.internal.util.jdojo.JDojoTypeUtils;

public class InstanciationDeniedException extends ScriptException {

	private static final long serialVersionUID = 1L;

	public InstanciationDeniedException(Class<?> scriptTypeClazz) {
		super(String.format("Instances of '%s' cannot be created by a script", JDojoTypeUtils.getScriptTypeName(scriptTypeClazz)));
	}
}
