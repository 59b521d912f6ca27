package com.ibm.team.enterprise.zos.systemdefinition.toolkit.types;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Nested element of an FMID rule that gives the copyright text of the FMID (++MAC statement id and
 * the data set definition it is kept in), as nested text.
 */
public class McsCpyrtRule extends DataType {

    private final Project project;
    /**
     * All stay null until set.
     */
    private String id;
    private String location;
    private String text;

    /**
     * The project passed in here cannot be changed later.
     */
    public McsCpyrtRule(Project project) {
	this.project = project;
    }

    public Project getProject() {
	return project;
    }

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    /**
     * Named GetLocation because DataType.getLocation() returns the element's place in the build
     * file.
     */
    public String GetLocation() {
	return location;
    }

    public void setLocation(String location) {
	this.location = location;
    }

    public String getText() {
	return text;
    }

    /**
     * Nested text, with its ${...} property references expanded.
     */
    public void addText(String text) {
	this.text = project.replaceProperties(text);
    }

}
