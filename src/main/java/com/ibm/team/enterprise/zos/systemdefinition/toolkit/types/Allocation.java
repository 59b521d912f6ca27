package com.ibm.team.enterprise.zos.systemdefinition.toolkit.types;

import com.ibm.team.enterprise.systemdefinition.common.model.IDDAllocation;
import com.ibm.team.enterprise.systemdefinition.common.model.OutputNameKind;

import org.apache.tools.ant.types.DataType;

/**
 * A special type for a DD allocation definition. It is based on standard Apache
 * Ant data type (slightly adapted).
 */
public class Allocation extends DataType {

    // A constant representing a zero length String
    private static final String ZERO_LENGTH_STRING = "";

    IDDAllocation ddAllocation;

    // Default values for attributes.
    private String fPropertyName = "";
    /**
     * Every string attribute except outputName starts empty, so its getter returns an empty string
     * rather than null when the attribute was never set.
     */
    private String fDataSetDefinition = "";
    private String fName = "";
    /**
     * No default here: getOutputName returns null until setOutputName is called.
     */
    private String outputName;
    /**
     * The kind is stored as the literal string of the enum value, so setOutputNameKind accepts any
     * string without checking it against OutputNameKind.
     */
    private String outputNameKind = OutputNameKind.SAME_AS_INPUT_LITERAL
            .getLiteral();
    private String fInStream = "";
    private String fDeployType = ZERO_LENGTH_STRING;
    private String fCondition = ZERO_LENGTH_STRING;
    private String fPublishType = ZERO_LENGTH_STRING;
    private String fConsolidateLog = ZERO_LENGTH_STRING;
    private String fCompact = ZERO_LENGTH_STRING;
    private String fHfsPath = ZERO_LENGTH_STRING;
    private String fHfsPathPerm = ZERO_LENGTH_STRING;
    private String fHfsPathDisp = ZERO_LENGTH_STRING;
    private String fHfsFileType = ZERO_LENGTH_STRING;
    private String fHfsOptions = ZERO_LENGTH_STRING;

    /**
     * All flags start false except fUsedAsInput.
     */
    private boolean fMod;
    private boolean fKeep;
    private boolean fMember;
    private boolean fOutput;
    private boolean fInput;
    private boolean fPublish;
    /**
     * Defaults to true, so an allocation counts as used as input unless the attribute is turned
     * off explicitly.
     */
    private boolean fUsedAsInput = true;
    private boolean fSequential;

    /**
     * Default constructor.
     */
    public Allocation() {
        super();
    }

    /**
     * @return true if the KEEP attribute is set, false otherwise.
     */
    public final boolean isKeep() {
        return fKeep;
    }

    /**
     * Sets the KEEP attribute.
     * 
     * @param keep
     *            KEEP attribute
     */
    public final void setKeep(final boolean keep) {
        this.fKeep = keep;
    }

    /**
     * @return true if the MOD attribute is set, false otherwise.
     */
    public final boolean isMod() {
        return fMod;
    }

    /**
     * Sets the MOD attribute.
     * 
     * @param mod
     *            MOD attribute
     */
    public final void setMod(final boolean mod) {
        this.fMod = mod;
    }

    /**
     * @return true if the MEMBER attribute is set, false otherwise.
     */
    public final boolean isMember() {
        return fMember;
    }

    /**
     * Setting the MEMBER attribute.
     * 
     * @param member
     *            MEMBER attribute.
     */
    public final void setMember(final boolean member) {
        this.fMember = member;
    }

    /**
     * @return true if the OUTPUT attribute is set, false otherwise.
     */
    public final boolean isOutput() {
        return fOutput;
    }

    /**
     * Setting the OUTPUT attribute.
     * 
     * @param output
     *            OUTPUT attribute.
     */
    public final void setOutput(final boolean output) {
        this.fOutput = output;
    }

    /**
     * @return true if the PUBLISH attribute is set, false otherwise.
     */
    public final boolean isPublish() {
        return fPublish;
    }

    /**
     * Sets the PUBLISH attribute.
     * 
     * @param publish
     *            PUBLISH attribute.
     */
    public final void setPublish(final boolean publish) {
        this.fPublish = publish;
    }

    /**
     * @return the DD name.
     */
    public final String getName() {
        return fName;
    }

    /**
     * Sets the DD name.
     * 
     * @param name
     *            DD name.
     */
    public final void setName(final String name) {
        this.fName = name;
    }

    /**
     * @return the Data Set Definition name.
     */
    public final String getDataSetDefinition() {
        return fDataSetDefinition;
    }

    /**
     * Sets the Data Set Definition name.
     * 
     * @param dataSetDefinition
     *            Data Set Definition name.
     */
    public final void setDataSetDefinition(final String dataSetDefinition) {
        this.fDataSetDefinition = dataSetDefinition;
    }

    /**
     * @return true if the INPUT attribute is set, false otherwise
     */
    public final boolean isInput() {
        return fInput;
    }

    /**
     * Sets the INPUT attribute.
     * 
     * @param input
     *            INPUT attribute.
     */
    public final void setInput(final boolean input) {
        this.fInput = input;
    }

    /**
     * @return the property name/symbol to be used for a data set.
     */
    public final String getPropertyName() {
        return fPropertyName;
    }

    /**
     * Sets the property name/symbol to be used for a data set.
     * 
     * @param propertyName
     *            the property name/symbol to be used for a data set.
     */
    public final void setPropertyName(final String propertyName) {
        this.fPropertyName = propertyName;
    }

    public String getInStream() {
        return fInStream;
    }

    /**
     * The parameter has the same name as the field, so the this qualifier is what makes the
     * assignment reach the field.
     */
    public void setInStream(String fInStream) {
        this.fInStream = fInStream;
    }

    public String getOutputNameKind() {
        return outputNameKind;
    }

    public void setOutputNameKind(String outputNameKind) {
        this.outputNameKind = outputNameKind;
    }

    public String getOutputName() {
        return outputName;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public String getCondition() {
        return fCondition;
    }

    public void setCondition(String condition) {
        this.fCondition = condition;
    }

    /**
     * isfSequential, setfSequential and setSequential all read or write the same fSequential flag.
     */
    public boolean isfSequential() {
        return fSequential;
    }

    public void setfSequential(boolean fSequential) {
        this.fSequential = fSequential;
    }

    /**
     * Ant takes attribute names from setter names, so this method accepts a sequential attribute
     * and setfSequential accepts fsequential. Both write the same field, and whichever runs last
     * wins.
     */
    public void setSequential(boolean fSequential) {
        this.fSequential = fSequential;
    }

    public String getDeployType() {
        return fDeployType;
    }

    public void setDeployType(String deployType) {
        this.fDeployType = deployType;
    }

    public boolean isUsedAsInput() {
        return fUsedAsInput;
    }

    public void setUsedAsInput(boolean usedAsInput) {
        this.fUsedAsInput = usedAsInput;
    }

    public String getPublishType() {
        return fPublishType;
    }

    public void setPublishType(String publishType) {
        this.fPublishType = publishType;
    }

    public String getConsolidateLog() {
        return fConsolidateLog;
    }

    public void setConsolidateLog(String consolidated) {
        fConsolidateLog = consolidated;
    }

    public String getCompact() {
        return fCompact;
    }

    public void setCompact(String compact) {
        this.fCompact = compact;
    }

    /**
     * The path, perm, disp, fileType and options accessors work on the fHfs fields. Ant attribute
     * names come from these setter names, not from the field names.
     */
    public String getPath() {
        return fHfsPath;
    }

    public void setPath(String path) {
        this.fHfsPath = path;
    }

    public String getPerm() {
        return fHfsPathPerm;
    }

    public void setPerm(String perm) {
        this.fHfsPathPerm = perm;
    }

    public String getDisp() {
        return fHfsPathDisp;
    }

    public void setDisp(String disp) {
        this.fHfsPathDisp = disp;
    }

    public String getFileType() {
        return fHfsFileType;
    }

    public void setFileType(String fileType) {
        this.fHfsFileType = fileType;
    }

    public String getOptions() {
        return fHfsOptions;
    }

    public void setOptions(String options) {
        this.fHfsOptions = options;
    }

}
