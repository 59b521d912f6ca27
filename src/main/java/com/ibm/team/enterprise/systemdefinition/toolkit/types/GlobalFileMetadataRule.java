package com.ibm.team.enterprise.systemdefinition.toolkit.types;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * <p>
 * Purpose:
 * Ant DataType holding the attributes of a global file metadata rule element
 * </p>
 */
public class GlobalFileMetadataRule extends DataType {

	/**
	 * Stays null until setDebugger is called. Every setter below reads it, so setDebugger must run
	 * before any attribute is set.
	 */
	private IDebugger dbg;
	/**
	 * Class name used to tag trace output. For a subclass, this is the subclass name.
	 */
	private final String simpleName = this.getClass().getSimpleName();

	/**
	 * An attribute left out of the element stays null here. None of these fields has a default.
	 */
	private String contentType;
	private String lineDelimiter;
	private String match;
	private String name;
	private String projectName;
	private String rename;
	private String value;
	
	/**
	 * Ant creates data types through a constructor that takes the Project. The argument is not
	 * kept.
	 */
	public GlobalFileMetadataRule(final Project project) {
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
	 * Get the content type
	 * 
	 * @return the contentType
	 */
	final public String getContentType() {
		return contentType;
	}

	/**
	 * Set the content type
	 * 
	 * @param contentType the contentType to set
	 */
	final public void setContentType(String contentType) {
		// The field is stored before the trace check, so the value is kept whatever the debug
		// level.
		this.contentType = contentType;
		
		if (dbg.isTrace()) {
			// The method-name object is only built when tracing is on.
			Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(contentType));
		}
	}

	/**
	 * Get the line delimiter
	 * 
	 * @return the lineDelimiter
	 */
	final public String getLineDelimiter() {
		return lineDelimiter;
	}

	/**
	 * Set the line delimiter
	 * 
	 * @param lineDelimiter the lineDelimiter to set
	 */
	final public void setLineDelimiter(String lineDelimiter) {
		this.lineDelimiter = lineDelimiter;
		
		if (dbg.isTrace()) {
			Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(lineDelimiter));
		}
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
