/*
 * Holds the IBM i settings of a translator on top of the shared translator base: search path,
 * output type, the two commands chosen by whether the target object already exists, an
 * introspection flag and how the output is named. newCopy extends the inherited copy with all of
 * these fields, while copyOutputNameInfo takes only the naming pair from another translator.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IIBMiCommand;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.AbstractTranslator;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;

/**
 * Implementation of {@link IIBMiTranslator} interface for IBMi.
 * 
 *
 */
public class IBMiTranslator extends AbstractTranslator implements IIBMiTranslator{

    public IBMiTranslator() {
    	
    }
    
    /**
     * Both command holders are created with the translator and never replaced, so their getters
     * return non-null; callers change the text through setCommand.
     */
    private IIBMiCommand fCommandIfObjectExists = new IBMiCommand();
    private IIBMiCommand fCommandIfObjectDoesntExist = new IBMiCommand();
    private String fSearchPath;
    private String fOutputType;
    private boolean isIntrospection = false;
    /**
     * Defaults to SAME_AS_INPUT, with outputName left null.
     */
    private OutputNameKind outputNameKind = OutputNameKind.SAME_AS_INPUT;
    private String outputName;
    
    public String getOutputType()
    {
        return fOutputType;
    }
    
    public void setOutputType(String outputType)
    {
        this.fOutputType = outputType;
    }
    
    public String getPlatform()
    {
        return PLATFORM;
    }
    
    public String getSearchPath()
    {
        return fSearchPath;
    }
    
    public void setSearchPath(String searchPathName)
    {
        this.fSearchPath = searchPathName;
    }
    
    public IIBMiCommand getCommandIfObjectExists()
    {
        return fCommandIfObjectExists;
    }
    
    public IIBMiCommand getCommandIfObjectDoesntExist()
    {
        return fCommandIfObjectDoesntExist;
    }
    
    public boolean isIntrospection() {
        return isIntrospection;
    }

    public void setIntrospection(boolean isIntrospection) {
        this.isIntrospection = isIntrospection;
    }

    protected ISystemDefinition newInstance()
    {
        return new IBMiTranslator();
    }
    
    public ISystemDefinition newCopy() {
        // The cast relies on the inherited copy being an IBMiTranslator. Commands are copied as
        // text through setCommand on the copy's command holders rather than by swapping the
        // holders themselves.
        final IBMiTranslator newCopy = (IBMiTranslator)super.newCopy();
        newCopy.setSearchPath(getSearchPath());
        newCopy.setOutputType(getOutputType());
        newCopy.getCommandIfObjectDoesntExist().setCommand(getCommandIfObjectDoesntExist().getCommand());
        newCopy.getCommandIfObjectExists().setCommand(getCommandIfObjectExists().getCommand());
        newCopy.setIntrospection(isIntrospection());
        newCopy.setOutputNameKind(outputNameKind);
        newCopy.setOutputName(outputName);
        return newCopy;
    }
    
	public OutputNameKind getOutputNameKind() {
		return outputNameKind;
	}
	
	public void setOutputNameKind(OutputNameKind outputNameKind) {
		this.outputNameKind = outputNameKind;
	}

	public String getOutputName() {
		return outputName;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}

	public void copyOutputNameInfo(ITranslator source) {
		// A source from another platform leaves both naming fields untouched; for example, a
		// translator whose getPlatform differs from the ibmi name is skipped without error.
		if (!source.getPlatform().equals(Platform.ibmi.name())) {
			return;
		}
		setOutputNameKind(((IIBMiTranslator) source).getOutputNameKind());
		setOutputName(((IIBMiTranslator) source).getOutputName());
	}
    

}
