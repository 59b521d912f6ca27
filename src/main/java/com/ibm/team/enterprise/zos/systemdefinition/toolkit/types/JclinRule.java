/*
 * Holds the settings of one JclinRule: distlib, id and location strings that read null until set,
 * and calllibs and inSource flags that start false. Unlike the other rule types here, it extends
 * Ant's DataType directly. FmidRule collects instances through its add(JclinRule) overload.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.types;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

public class JclinRule extends DataType {

    private final String simpleName = this.getClass().getSimpleName();
    private final Project project;
    private String distlib;
    private String id;
    private String location;
    private boolean calllibs = Boolean.parseBoolean("false");
    private boolean inSource = Boolean.parseBoolean("false");

    public JclinRule(Project project) {
	this.project = project;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public Project getProject() {
	return project;
    }

    public boolean isCalllibs() {
	return calllibs;
    }

    public void setCalllibs(boolean calllibs) {
	this.calllibs = calllibs;
    }

    public String getDistlib() {
	return distlib;
    }

    public void setDistlib(String distlib) {
	this.distlib = distlib;
    }

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    public boolean isInSource() {
	return inSource;
    }

    public void setInSource(boolean inSource) {
	this.inSource = inSource;
    }

	/**
	 * Reads the same field that setLocation writes, and returns null if that setter has not run.
	 */
	public String GetLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
