/*
 * Declares one EXEC step: its source JclStatement, name, operation, program or procedure name,
 * keyword map, owned DD statements, a comment block, an optional condition, a PARM structure and a
 * maximum return code.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.List;
import java.util.Map;

/**
 * Interface for a JCL step
 * 
 */
public interface IJclResultStep
{
	public JclStatement getStatement();

	public void setStatement(JclStatement stmt);

	public String getName();

	public void setName(String _name);

	public String getOperation();

	public void setOperation(String _operation);

	public String getComments();

	public void setComments(String _comments);

	public IJclResultComment getCommentBlock();

	public String getPgmName();

	public void setPgmName(String _pgmName);

	public String getProcName();

	public void setProcName(String _procName);

	public Map<String,String> getParameters();

	public List<IJclResultDataDef> getDataDefs();

	public void setCommentBlock(IJclResultComment comment);

	public IJclResultCondition getCondition();

	/**
	 * Boolean test declared beside getCondition and setCondition for the step's condition.
	 */
	public boolean hasCondition();

	public void setCondition(IJclResultCondition condition);

	public IJclResultExecParm getExecParm();

	public void setExecParm(IJclResultExecParm parm);

	/**
	 * Flat list of PARM strings, declared beside the IJclResultExecParm structure, which also
	 * exposes a string list.
	 */
	public List<String> getParmParameters();

	/**
	 * Held as an int, unlike the string fields of the step.
	 */
	public int getMaxRc();

	public void setMaxRc(int maxRc);
}
