package com.ibm.team.enterprise.zos.systemdefinition.toolkit.types;

import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDDAllocation;

import org.apache.tools.ant.types.DataType;

/**
 * Ant data type describing a DD allocation.
 */
public class Allocation extends DataType {

    private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$

    IDDAllocation ddAllocation;


    /**
     * Every boolean flag is false until its setter runs. Ant maps attributes such as keep, mod or
     * publish onto these setters by name.
     */
    private boolean fMod;

    private boolean fKeep;

    private boolean fMember;

    private boolean fOutput;
    private boolean fInput;
    private boolean fPublish;

    /**
     * Name, data set definition and property name start empty rather than null, so reading them
     * before any setter runs never yields null. The setters do not check their argument, so a null
     * passed in is stored as is.
     */
    private String fName = ZERO_LENGTH_STRING;

    private String fDataSetDefinition = ZERO_LENGTH_STRING;
    private String fPropertyName = ZERO_LENGTH_STRING;
    /**
     * Defaults to SAME_AS_INPUT, so an allocation keeps that kind until setOutputNameKind is
     * called.
     */
    private ITranslator.OutputNameKind outputNameKind = ITranslator.OutputNameKind.SAME_AS_INPUT;
    /**
     * Unlike the other String fields, this one starts as null, so readers must handle a missing
     * output name.
     */
    private String outputName;


    /**
     * @return Returns the usesKeep.
     */
    final public boolean isKeep() {
        return fKeep;
    }

    /**
     * @param usesKeep The usesKeep to set.
     */
    final public void setKeep(boolean usesKeep) {
        this.fKeep = usesKeep;
    }
    /**
     * @return Returns the usesMod.
     */
    final public boolean isMod() {
        return fMod;
    }
    /**
     * @param usesMod The usesMod to set.
     */
    final public void setMod(boolean usesMod) {
        this.fMod = usesMod;
    }
    
    /**
     * @return Returns the usesMember.
     */
    final public boolean isMember() {
        return fMember;
    }
    /**
     * @param usesMember The usesMember to set.
     */
    final public void setMember(boolean usesMember) {
        this.fMember = usesMember;
    }
    /**
     * @return Returns the usesOutput.
     */
    final public boolean isOutput() {
        return fOutput;
    }
    /**
     * @param usesOutput The usesOutput to set.
     */
    final public void setOutput(boolean usesOutput) {
        this.fOutput = usesOutput;
    }

    /**
     * @return Returns the usesPublish.
     */
    final public boolean isPublish() {
        return fPublish;
    }
    /**
     * @param usesPublish The usesPublish to set.
     */
    final public void setPublish(boolean usesPublish) {
        this.fPublish = usesPublish;
    }

    /**
     * @return Returns the name.
     */
    final public String getName() {
        return fName;
    }
    /**
     * @param name The name to set.
     */
    final public void setName(String name) {
        this.fName = name;
    }
    /**
     * @return Returns the data set definition.
     */
    final public String getDataSetDefinition() {
        return fDataSetDefinition;
    }
    /**
     * @param dataSetDefinition The data set definition to set.
     */
    final public void setDataSetDefinition(String dataSetDefinition) {
        fDataSetDefinition = dataSetDefinition;
    }

    /**
     * @return Returns the input.
     */
    final public boolean isInput() {
        return fInput;
    }
    /**
     * @param usesInput The input to set.
     */
    final public void setInput(boolean usesInput) {
       this.fInput = usesInput;
    }
    
    /**
     * @return Returns the propertyName.
     */
    final public String getPropertyName() {
        return fPropertyName;
    }
    
    /**
     * @param propertyName The propertyName to set.
     */
    final public void setPropertyName(String propertyName) {
        fPropertyName = propertyName;
    }

    public ITranslator.OutputNameKind getOutputNameKind() {
        return outputNameKind;
    }

    public void setOutputNameKind(ITranslator.OutputNameKind outputNameKind) {
        this.outputNameKind = outputNameKind;
    }

    public String getOutputName() {
        return outputName;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }
}
