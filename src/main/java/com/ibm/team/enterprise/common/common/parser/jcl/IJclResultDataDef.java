package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.List;

/**
 * Interface representing a JCL DataDef Statement
 * 
 */
public interface IJclResultDataDef
{
	/**
	 * One DD statement can hold several data sets. getDataset returns the one being filled,
	 * getDatasets returns all of them in parse order, and getLastDataset returns the final entry.
	 * hasDatasets says whether the list exists.
	 */
	public JclStatement getStatement();

	public void setStatement(JclStatement stmt);

	public String getName();

	public void setName(String _name);

	public String getOperation();

	public void setOperation(String _operation);

	public String getComments();

	public void setComments(String _comments);
	/**
	 * Returns the current dataset to be populated if any 
	 * @return IJclResultDataSet
	 */
	public IJclResultDataSet getDataset();
	/**
	 * Sets the current DataSet
	 * @param _dataSet IJclResultDataSet 
	 */
	public void setDataset(IJclResultDataSet _dataSet);
	/**
	 * True if this DataDef has a DataSets list
	 * @return boolean
	 */
	public boolean hasDatasets();
	/**
	 * Returns a List with all the DataSets parsed for this DataDef
	 * @return List<IJclResultDataSet>
	 */
	public List<IJclResultDataSet> getDatasets();
	/**
	 * Returns the last DataSet in this DataDef's DataSets list
	 * @return IJclResultDataSet
	 */
	public IJclResultDataSet getLastDataset();
}
