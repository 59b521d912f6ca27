/*
 * Holds the attributes of one FMID rule and nine ordered lists of child rules. Each list is filled
 * by an add overload chosen by the argument's declared type and read back through a matching
 * getter. Scalar attributes are plain fields with getters and setters and no validation, so any
 * value, including null, is stored as given. The list getters hand out the live lists, so a change
 * one caller makes is seen by this rule and by every later caller.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.types;

import com.ibm.team.enterprise.systemdefinition.toolkit.types.SystemDefinitionType;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;

public class FmidRule extends SystemDefinitionType {

    /**
     * Taken from the runtime class, so an instance of a subclass reports the subclass's simple
     * name rather than FmidRule.
     */
    private final String simpleName = this.getClass().getSimpleName();
    /**
     * Fixed at construction and never reassigned; a null project passed in is kept as null.
     */
    private final Project project;
    /**
     * String attributes without an initializer, such as alias, fesn or rfdsnpfx, start as null
     * rather than empty until their setters run.
     */
    private String alias;
    /**
     * parseBoolean of "false" yields false, the same as a boolean field's default, so base, ignore
     * and scp all start false.
     */
    private boolean base = Boolean.parseBoolean("false");
    private String fesn;
    private String function;
    private boolean ignore = Boolean.parseBoolean("false");
    private String initialRevision;
    private String osPlatform;
    private String rfdsnpfx;
    private boolean scp = Boolean.parseBoolean("false");

    /**
     * Each list starts empty, keeps insertion order and accepts duplicates and nulls; being final,
     * the list object itself is never replaced, only its contents change.
     */
    protected final List<JclinRule> jclinRules = new ArrayList<JclinRule>();
    protected final List<McsCpyrtRule> mcsCpyrtRules = new ArrayList<McsCpyrtRule>();
    protected final List<McsDelRule> mcsDelRules = new ArrayList<McsDelRule>();
    protected final List<McsNprRule> mcsNprRules = new ArrayList<McsNprRule>();
    protected final List<McsPreRule> mcsPreRules = new ArrayList<McsPreRule>();
    protected final List<McsReqRule> mcsReqRules = new ArrayList<McsReqRule>();
    protected final List<McsSupRule> mcsSupRules = new ArrayList<McsSupRule>();
    protected final List<McsVerRule> mcsVerRules = new ArrayList<McsVerRule>();
    protected final List<RelFileRule> relFileRules = new ArrayList<RelFileRule>();

    public FmidRule(Project project) {
	this.project = project;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public Project getProject() {
	return project;
    }

    /**
     * Returns the field itself, not a copy, so adding to or clearing the result changes this
     * rule's JCLIN rules directly.
     */
    public List<JclinRule> getJclinRules() {
	return jclinRules;
    }

    public List<McsCpyrtRule> getMcsCpyrtRules() {
	return mcsCpyrtRules;
    }

    public List<McsDelRule> getMcsDelRules() {
	return mcsDelRules;
    }

    public List<McsNprRule> getMcsNprRules() {
	return mcsNprRules;
    }

    public List<McsPreRule> getMcsPreRules() {
	return mcsPreRules;
    }

    public List<McsReqRule> getMcsReqRules() {
	return mcsReqRules;
    }

    public List<McsSupRule> getMcsSupRules() {
	return mcsSupRules;
    }

    public List<McsVerRule> getMcsVerRules() {
	return mcsVerRules;
    }

    public List<RelFileRule> getRelFileRules() {
	return relFileRules;
    }

    public String getAlias() {
	return alias;
    }

    public void setAlias(String alias) {
	this.alias = alias;
    }

    public boolean isBase() {
	return base;
    }

    public void setBase(boolean base) {
	this.base = base;
    }

    public String getFesn() {
	return fesn;
    }

    public void setFesn(String fesn) {
	this.fesn = fesn;
    }

    public String getFunction() {
	return function;
    }

    public void setFunction(String function) {
	this.function = function;
    }

    public boolean isIgnore() {
	return ignore;
    }

    public void setIgnore(boolean ignore) {
	this.ignore = ignore;
    }

    public String getInitialRevision() {
	return initialRevision;
    }

    public void setInitialRevision(String initialRevision) {
	this.initialRevision = initialRevision;
    }

    public String getOsPlatform() {
	return osPlatform;
    }

    public void setOsPlatform(String osPlatform) {
	this.osPlatform = osPlatform;
    }

    public String getRfdsnpfx() {
	return rfdsnpfx;
    }

    public void setRfdsnpfx(String rfdsnpfx) {
	this.rfdsnpfx = rfdsnpfx;
    }

    public boolean isScp() {
	return scp;
    }

    public void setScp(boolean scp) {
	this.scp = scp;
    }

    /**
     * Appends to the end of jclinRules. The sibling add overloads are picked at compile time from
     * the argument's declared type, so each rule lands only in the list for its own type.
     */
    public final void add(JclinRule jclinRule) {
	jclinRules.add(jclinRule);
    }

    public final void add(McsCpyrtRule mcsCyprtRule) {
	mcsCpyrtRules.add(mcsCyprtRule);
    }

    public final void add(McsDelRule mcsDelRule) {
          mcsDelRules.add(mcsDelRule);
    }

    public final void add(McsNprRule mcsNprRule) {
        mcsNprRules.add(mcsNprRule);
    }

    public final void add(McsPreRule mcsPreRule) {
        mcsPreRules.add(mcsPreRule);
    }

    public final void add(McsReqRule mcsReqRule) {
        mcsReqRules.add(mcsReqRule);
    }

    public final void add(McsSupRule mcsSupRule) {
        mcsSupRules.add(mcsSupRule);
    }

    public final void add(McsVerRule mcsVerRule) {
        mcsVerRules.add(mcsVerRule);
    }

    public final void add(RelFileRule relFileRule) {
        relFileRules.add(relFileRule);
    }

}
