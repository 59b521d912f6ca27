package com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl.IBMiExistingLibrary;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl.IBMiLanguageDefinition;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl.IBMiLoadOrObjectLibrary;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl.IBMiSearchPath;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl.IBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.SystemDefinitionFactory;

/**
 * Factory for creating IBMi System Definitions. 
 */
public class IBMiSystemDefinitionFactory extends SystemDefinitionFactory {
    
    /**
     * The constructor is private, so the class can be used only through its static methods and
     * cannot be created or subclassed elsewhere.
     */
    private IBMiSystemDefinitionFactory() {}

    /**
     * Creates a new IIBMiLanguageDefinition instance.
     */
    public static IIBMiLanguageDefinition createIBMiLanguageDefinition()
    {
    	// Each create method returns a new, unshared instance typed by its public interface, so
    	// callers never need the internal implementation classes.
    	return new IBMiLanguageDefinition();
    }

    /**
     * Creates a new IIBMiTranslator instance.
     */
    public static IIBMiTranslator createIBMiTranslator()
    {
    	return new IBMiTranslator();
    }
    
    /**
     * Creates a new resource definition for an Existing Library.
     */
    public static IIBMiResourceDefinition createIBMiExistingLibrary()
    {
    	return new IBMiExistingLibrary();
    }
    
    /**
     * Creates a new resource definition for a Load-Or-Object Library.
     */
    public static IIBMiResourceDefinition createIBMiLoadorObjectLibrary()
    {
    	// The returned library carries the load-or-object usage type, set by its constructor.
    	return new IBMiLoadOrObjectLibrary();
    }
    
    /**
     * Create a new Search Path for IBM i.
     */
    public static IIBMiSearchPath createIBMiSearchPath()
    {
    	return new IBMiSearchPath();
    }
}
