/*
 * Holds the attributes of a language rule, all kept as strings with fixed defaults, together with
 * an ordered list of packaging rules added one at a time. Flag-like attributes such as deleted,
 * shipped or vpl are stored as the text "true" or "false" and are never parsed here, so any string
 * a caller sets is kept as is. Two setter names, setClazz and setClass, write the same clazz
 * field, and both getClazz and GetClass read it. Only setMcsclass changes its input before storing
 * it.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.types;

import com.ibm.team.enterprise.systemdefinition.common.ILanguageExtensionType;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.SystemDefinitionType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;

public class LanguageRule extends SystemDefinitionType implements
	ILanguageExtensionType {

    /**
     * Empty strings rather than null are the defaults for the free-text attributes, so their
     * getters return non-null until a setter stores null.
     */
    private String clazz = "";
    private String deleted = "false";
    /**
     * Non-empty defaults apply when an attribute is never set: disttype B, hfsdata NONE, mcsclass
     * MAC, shipped true, and the other flags false.
     */
    private String disttype = "B";
    private String fmid = "";
    private String folders = "";
    private String hfsdata = "NONE";
    private String hfspath = "";
    private String itemtype = "";
    private String jclincs = "false";
    private String leparm = "";
    private String mcsclass = "MAC";
    private String originalFmid = "";
    private String originalStateId = "";
    private String shipped = "true";
    private String transform = "false";
    private String updated = "false";
    private String vpl = "false";
    /**
     * Read from the runtime class, so a subclass instance reports its own simple name.
     */
    private final String simpleName = this.getClass().getSimpleName();
    private final Project project;
    protected final List<PackagingRule> packagingRules = new ArrayList<PackagingRule>();

    public LanguageRule(Project project) {
	this.project = project;
    }

    public String getSimpleName() {
		return simpleName;
	}

    public Project getProject() {
	return project;
    }

    /**
     * Returns the live list, not a copy; edits through it change this rule's packaging rules.
     */
    public List<PackagingRule> getPackagingRules() {
	return packagingRules;
    }

    public String getClazz() {
	return clazz;
    }

    public void setClazz(String clazz) {
	this.clazz = clazz;
    }

    public String GetClass() {
	return clazz;
    }

    public void setClass(String clazz) {
	this.clazz = clazz;
    }

    public String getDeleted() {
	return deleted;
    }

    public void setDeleted(String deleted) {
	this.deleted = deleted;
    }

    public String getDisttype() {
	return disttype;
    }

    public void setDisttype(String disttype) {
	this.disttype = disttype;
    }

    public String getFolders() {
	return folders;
    }

    public void setFolders(String folders) {
	this.folders = folders;
    }

    public String getFmid() {
	return fmid;
    }

    public void setFmid(String fmid) {
	this.fmid = fmid;
    }

    public String getHfsdata() {
	return hfsdata;
    }

    public void setHfsdata(String hfsdata) {
	this.hfsdata = hfsdata;
    }

    public String getHfspath() {
	return hfspath;
    }

    public void setHfspath(String hfspath) {
	this.hfspath = hfspath;
    }

    public String getItemtype() {
	return itemtype;
    }

    public void setItemtype(String itemtype) {
	this.itemtype = itemtype;
    }

    public String getJclincs() {
	return jclincs;
    }

    public void setJclincs(String jclincs) {
	this.jclincs = jclincs;
    }

    public String getLeparm() {
	return leparm;
    }

    public void setLeparm(String leparm) {
	this.leparm = leparm;
    }

    public String getMcsclass() {
	return mcsclass;
    }

    public void setMcsclass(String mcsclass) {
	// replaceFirst takes a regular expression, so the plus signs are escaped. Only the first "++"
	// is dropped, turning "++MAC" into "MAC" and "A++B++" into "AB++", and a null argument throws
	// NullPointerException.
	this.mcsclass = mcsclass.replaceFirst("\\+\\+", "");
    }

    public String getOriginalFmid() {
	return originalFmid;
    }

    public void setOriginalFmid(String originalFmid) {
	this.originalFmid = originalFmid;
    }

    public String getOriginalStateId() {
	return originalStateId;
    }

    public void setOriginalStateId(String originalStateId) {
	this.originalStateId = originalStateId;
    }

    public String getShipped() {
	return shipped;
    }

    public void setShipped(String shipped) {
	this.shipped = shipped;
    }

    public String getTransform() {
	return transform;
    }

    public void setTransform(String transform) {
	this.transform = transform;
    }

    public String getUpdated() {
	return updated;
    }

    public void setUpdated(String updated) {
	this.updated = updated;
    }

    public String getVpl() {
	return vpl;
    }

    public void setVpl(String vpl) {
	this.vpl = vpl;
    }

    /**
     * Appends to the end of packagingRules, duplicates and nulls included. The body throws
     * nothing, yet the declared checked TeamRepositoryException must still be caught or declared
     * by every caller.
     */
    public final void add(PackagingRule packagingRule) throws TeamRepositoryException {
        packagingRules.add(packagingRule);
    }

}
