/*
 * Ant data type carrying one name attribute; setName stores the value and reports it to the shared
 * debugger, and getName hands it back.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.types;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugInstance;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

public class ItemType extends DataType {

	/**
	 * The debugger comes from the DebugInstance singleton when the object is built, so setName can
	 * use it with no separate setup call.
	 */
	private final IDebugger dbg = DebugInstance.getInstance().getDbg();
	private final String cls = this.getClass().getSimpleName();
	
	private String name;
	
	public ItemType(final Project project) {
		super();
	}

	/**
	 * Get the name
	 * 
	 * @return the name
	 */
	final public String getName() {
		return name;
	}

	/**
	 * Set the name
	 * 
	 * @param name the name to set
	 */
	final public void setName(String name) {
		this.name = name;
		// Logs on every call, with no isTrace guard in this method.
		Debug.inout(dbg, cls, new Mnm() {}.get(), LogString.valueOf(name));
	}
}
