package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.List;

/**
 * Interface for a PARM string structure
 *
 */
public interface IJclResultExecParm
{
	/**
	 * The PARM string is split into a list of separate parameters.
	 */
	public List<String> getParameters();
}
