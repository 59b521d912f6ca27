/*
 * Parses serialized IBM i language definitions through the shared language-definition parser,
 * which this class only feeds with an empty IBMiLanguageDefinition to populate.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.common.parsers;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl.IBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionParser;
import com.ibm.team.enterprise.systemdefinition.common.parsers.AbstractLanguageDefinitionParser;

/**
 * Parser for serialized IBMi Language Definition 
 * 
 *
 */
public class IBMiLanguageDefinitionParser extends AbstractLanguageDefinitionParser implements ISystemDefinitionParser
{
    protected ILanguageDefinition newLanguageDefinition() {
        return new IBMiLanguageDefinition();
    }
}
