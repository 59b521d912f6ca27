/*
 * Reads serialized existing-library resource definitions; the shared resource parser does the
 * reading and this class only supplies the empty IBMiExistingLibrary to fill, so parsed objects
 * carry the existing-library usage type.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.common.parsers;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl.IBMiExistingLibrary;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionParser;
import com.ibm.team.enterprise.systemdefinition.common.parsers.AbstractResourceDefinitionParser;

/**
 * Parser for IBMi Existing Library Resource Definitions
 * 
 *
 */
public class IBMiExistingLibraryParser extends AbstractResourceDefinitionParser implements ISystemDefinitionParser 
{
    protected IResourceDefinition newResourceDefinition() {
        return new IBMiExistingLibrary();
    }
}
