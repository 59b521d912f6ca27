/*
 * One response entry whose values are read by position or by id, and which can give the id for
 * each position.
 */
package com.ibm.team.workitem.api.common.connectors;

public interface IResponseEntry {

	public int size();
	
	public String getByPosition(int position);

	public String getById(String id);

	public String getIdForPosition(int position);
	
}
