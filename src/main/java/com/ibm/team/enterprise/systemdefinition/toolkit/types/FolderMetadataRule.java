package com.ibm.team.enterprise.systemdefinition.toolkit.types;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Ant DataType holding the attributes of a folder metadata rule element: the regular expression
 * matched against the folder, and the name and value of the property set on a match.
 */
public class FolderMetadataRule extends DataType {

	/**
	 * Null until setDebugger runs. The task that takes the rule sets it before Ant sets the
	 * attributes; each setter dereferences it.
	 */
	private IDebugger dbg;
	private final String simpleName = this.getClass().getSimpleName();

	/**
	 * Attributes the element omits stay null.
	 */
	private String match;
	private String name;
	private String value;

	/**
	 * The Project parameter fits the constructor Ant looks for when it creates a data type. It is
	 * discarded.
	 */
	public FolderMetadataRule(final Project project) {
		super();
	}

	/**
	 * Set the DEBUG instance
	 * 
	 * @param dbg
	 */
	public final void setDebugger(final IDebugger dbg) {
		this.dbg = dbg;
	}

	/**
	 * Get the match
	 * 
	 * @return the match
	 */
	final public String getMatch() {
		return match;
	}

	/**
	 * Set the match
	 * 
	 * @param match the match to set
	 */
	final public void setMatch(String match) {
		this.match = match;
		
		if (dbg.isTrace()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(match));
		}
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
		
		if (dbg.isTrace()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(name));
		}
	}

	/**
	 * Get the value
	 * 
	 * @return the value
	 */
	final public String getValue() {
		return value;
	}

	/**
	 * Set the value
	 * 
	 * @param value the value to set
	 */
	final public void setValue(String value) {
		this.value = value;
		
		if (dbg.isTrace()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(value));
		}
	}
}
