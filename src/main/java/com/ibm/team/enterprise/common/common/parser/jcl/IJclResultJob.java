/*
 * Declares a JOB statement: its source JclStatement and its name, operation, comments, accounting
 * and programmer strings, each with a setter, plus keyword parameters read as a flat map.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.List;
import java.util.Map;

/**
 * Interface for a JOB statement
 * 
 */
public interface IJclResultJob
{
	public JclStatement getStatement();

	public void setStatement(JclStatement stmt);

	public String getName();

	public void setName(String _name);

	public String getOperation();

	public void setOperation(String _operation);

	public String getComments();

	public void setComments(String _comments);

	public String getAccounting();

	public void setAccounting(String _accounting);

	public String getProgrammer();

	public void setProgrammer(String _programmer);

	public Map<String,String> getParameters();

	/**
	 * Same keywords as lists of IJclResultSubParm blocks, with no setter.
	 */
	public Map<String, List<IJclResultSubParm>> getSubParameters();
}
