package com.ibm.team.enterprise.systemdefinition.toolkit.types;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Ant DataType holding the attributes of a global folder metadata rule element
 */
public class GlobalFolderMetadataRule extends DataType {

	/**
	 * Null until setDebugger runs. Each setter dereferences it, so setDebugger has to be called
	 * first.
	 */
	private IDebugger dbg;
	private final String simpleName = this.getClass().getSimpleName();

	/**
	 * Attributes the element omits stay null. Unlike the file rule, there is no contentType or
	 * lineDelimiter here.
	 */
	private String match;
	private String name;
	private String projectName;
	private String rename;
	private String value;
	
	/**
	 * The Project parameter fits the constructor Ant looks for when it creates a data type. It is
	 * discarded.
	 */
	public GlobalFolderMetadataRule(final Project project) {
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
		// The assignment comes before the trace check, so tracing never affects the stored value.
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
	        Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(projectName));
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
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(rename));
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
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(value));
		}
	}
}
