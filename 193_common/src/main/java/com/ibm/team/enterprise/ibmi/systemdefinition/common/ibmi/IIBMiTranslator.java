package com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi;

import com.ibm.team.enterprise.systemdefinition.common.ITranslator;

/**
 * Base specification for IBMi Language Translators
 */
public interface IIBMiTranslator extends ITranslator, IIBMiSystemDefinition 
{

    /**
     * Return search path.
     * 
     * @return the search path, or <code>null</code> if none is set.
     */
    String getSearchPath();

    /**
     * Set the search path.
     * 
     * @param searchPath the search path.
     */
    void setSearchPath(String searchPath);
    
    /**
     * Return command to issue when the object exists.
     * 
     * @return must not be <code>null</code>.
     */
    IIBMiCommand getCommandIfObjectExists();
    
    /**
     * Return command to issue when the object does not exist.
     * 
     * @return must not be <code>null</code>.
     */
    IIBMiCommand getCommandIfObjectDoesntExist();
    
    /**
     * Return the type of output to expect
     * 
     * @return the output type, or <code>null</code> if none is set.
     */
    String getOutputType();
    
    /**
     * Set the type of output to expect.
     * 
     * @param outputType the output type.
     */
    void setOutputType(String outputType);

    /**
     * Set if this translator performs introspection.
     * 
     * @param isIntrospection <code>true</code> if it is introspection
     * and <code>false</code> in all other cases
     */
    void setIntrospection(boolean isIntrospection);
    /**
     * Return if this translator performs introspection.
     * 
     * @return <code>true</code> if it is introspection
     * and <code>false</code> in all other cases
     */
    boolean isIntrospection();
    
    /**
     * Return the kind of output name.
     */
    OutputNameKind getOutputNameKind();
    
    /**
     * Set the name kind of the output.
     */
    void setOutputNameKind(OutputNameKind outputNameKind);

    /**
     * Get the name of the output.
     * 
     * @return the output name or <code>null</code> if no name is set
     */
    String getOutputName();

    /**
     * Set the name of the output.
     */
    void setOutputName(String outputName);
}
