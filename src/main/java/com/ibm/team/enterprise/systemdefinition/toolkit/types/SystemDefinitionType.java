package com.ibm.team.enterprise.systemdefinition.toolkit.types;

import org.apache.tools.ant.types.DataType;

/**
 * Base of the Ant data types that describe parts of a system definition (such as the packaging,
 * language and FMID rules nested in the toolkit tasks).
 */
public abstract class SystemDefinitionType extends DataType {

}
