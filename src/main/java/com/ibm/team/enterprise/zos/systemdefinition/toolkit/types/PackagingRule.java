/*
 * Holds the attributes of one packaging rule as plain strings with a getter and setter each, plus
 * the Ant project passed to its constructor. Unlike LanguageRule, no attribute has a default, so
 * every one reads as null until set. The setters store values as given, except setMcstype, which
 * strips the first "++" before storing.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.types;

import com.ibm.team.enterprise.systemdefinition.toolkit.types.SystemDefinitionType;

import org.apache.tools.ant.Project;

public class PackagingRule extends SystemDefinitionType {

    private String binary;
    private String distlib;
    private String extension;
    private String fmidoverride;
    private String folder;
    private String id;
    private String location;
    private String mcstype;
    private String originalDistlib;
    private String originalFmidoverride;
    private String originalSyslib;
    private String processor;
    private String shipalias;
    private String syslib;
    /**
     * Computed from getClass(), so a subclass instance reports the subclass's simple name.
     */
    private final String simpleName = this.getClass().getSimpleName();
    private final Project project;

    public PackagingRule(Project project) {
	this.project = project;
    }

    public String getSimpleName() {
	return simpleName;
    }

    public Project getProject() {
	return project;
    }

    public String getBinary() {
	return binary;
    }

    public void setBinary(String binary) {
	this.binary = binary;
    }

    public String getDistlib() {
	return distlib;
    }

    public void setDistlib(String distlib) {
	this.distlib = distlib;
    }

    public String getExtension() {
	return extension;
    }

    public void setExtension(String extension) {
	this.extension = extension;
    }

    public String getFmidoverride() {
	return fmidoverride;
    }

    public void setFmidoverride(String fmidoverride) {
	this.fmidoverride = fmidoverride;
    }

    public String getFolder() {
	return folder;
    }

    public void setFolder(String folder) {
	this.folder = folder;
    }

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    /**
     * Reads the field that setLocation writes; callers must use this exact name, with a capital G.
     */
    public String GetLocation() {
	return location;
    }

    public void setLocation(String location) {
	this.location = location;
    }

    public String getMcstype() {
	return mcstype;
    }

    public void setMcstype(String mcstype) {
	// The pattern is a regular expression, so the plus signs are escaped. "++ABC" is stored as
	// "ABC", a value without "++" is stored unchanged, and null throws NullPointerException.
	this.mcstype = mcstype.replaceFirst("\\+\\+", "");
    }

    public String getOriginalDistlib() {
	return originalDistlib;
    }

    public void setOriginalDistlib(String originalDistlib) {
	this.originalDistlib = originalDistlib;
    }

    public String getOriginalFmidoverride() {
	return originalFmidoverride;
    }

    public void setOriginalFmidoverride(String originalFmidoverride) {
	this.originalFmidoverride = originalFmidoverride;
    }

    public String getOriginalSyslib() {
	return originalSyslib;
    }

    public void setOriginalSyslib(String originalSyslib) {
	this.originalSyslib = originalSyslib;
    }

    public String getProcessor() {
	return processor;
    }

    public void setProcessor(String processor) {
	this.processor = processor;
    }

    public String getShipalias() {
	return shipalias;
    }

    public void setShipalias(String shipalias) {
	this.shipalias = shipalias;
    }

    public String getSyslib() {
	return syslib;
    }

    public void setSyslib(String syslib) {
	this.syslib = syslib;
    }

}
