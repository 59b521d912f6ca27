package com.ibm.team.enterprise.systemdefinition.toolkit.types;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Purpose:
 * Ant DataType holding the attributes of a remote file metadata rule element
 */
public class RemoteFileMetadataRule extends DataType {

	/**
	 * Null until setDebugger is called. All setters dereference it, so the debugger must be set
	 * before any attribute.
	 */
	private IDebugger dbg;
	/**
	 * Tags trace lines with the runtime class name, which is the subclass name for a subclass.
	 */
	private final String simpleName = this.getClass().getSimpleName();

	/**
	 * Each attribute stays null unless its setter is called. No defaults are applied.
	 */
	private String contentType;
	private String lineDelimiter;
	private String match;
	private String name;
	private String projectName;
	private String rename;
	
	private String value;

	/**
	 * Matches the Project-taking constructor Ant uses to create data types. The project is not
	 * stored.
	 */
	public RemoteFileMetadataRule(final Project project) {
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
		// Stored first and unconditionally, so the trace setting only decides whether the call is
		// logged.
		this.contentType = contentType;
		
		if (dbg.isTrace()) {
			// The anonymous Mnm instance is created only when tracing is enabled.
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
