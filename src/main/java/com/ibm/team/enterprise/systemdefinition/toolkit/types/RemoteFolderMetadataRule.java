package com.ibm.team.enterprise.systemdefinition.toolkit.types;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Ant DataType holding the attributes of a remote folder metadata rule element
 */
public class RemoteFolderMetadataRule extends DataType {

	/**
	 * Null until setDebugger is called. The setters read it, so it must be set before any
	 * attribute.
	 */
	private IDebugger dbg;
	private final String simpleName = this.getClass().getSimpleName();
	
	/**
	 * Unset attributes remain null. This folder rule has no contentType or lineDelimiter.
	 */
	private String match;
	private String name;
	private String projectName;
	private String rename;
	
	private String value;

	/**
	 * Constructor form Ant uses for data types. The Project argument is ignored.
	 */
	public RemoteFolderMetadataRule(final Project project) {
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
		// The value is stored before the trace check, so it is kept even with tracing off.
		this.match = match;
		
		if (dbg.isTrace()) {
			Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(match));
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
			Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(name));
		}
	}

	/**
	 * Get the project name
	 * 
	 * @return the projectName
	 */
	final public String getProjectName() {
	    return projectName;
	}
	    
	/**
	 * Set the project name
	 * 
	 * @param projectName the projectName to set
	 */
	final public void setProjectName(String projectName) {
	    this.projectName = projectName;
	    
	    if (dbg.isTrace()) {
	        Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(projectName));
	    }
	}

	/**
	 * Get rename
	 * 
	 * @return the rename
	 */
	final public String getRename() {
		return rename;
	}

	/**
	 * Set rename
	 * 
	 * @param rename the rename to set
	 */
	final public void setRename(String rename) {
		this.rename = rename;
		
		if (dbg.isTrace()) {
			Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(rename));
		}
	}

	/**
	 * @return the value
	 */
	final public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	final public void setValue(String value) {
		this.value = value;
		
		if (dbg.isTrace()) {
			Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(value));
		}
	}
}
