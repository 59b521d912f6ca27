package com.ibm.team.enterprise.zos.systemdefinition.toolkit.types;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Nested element of an FMID rule that gives the ++DEL MCS statements of the FMID, either as nested
 * text or as the file that holds them.
 */
public class McsDelRule extends DataType {

    private final Project project;
    /**
     * Both stay null until set.
     */
    private String file;
    private String text;

    /**
     * The project passed in here cannot be changed later.
     */
    public McsDelRule(Project project) {
	this.project = project;
    }

    public Project getProject() {
	return project;
    }

    public String getFile() {
	return file;
    }

    public void setFile(String file) {
	this.file = file;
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
