package com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset;

import java.io.Serializable;

/**
 * This represents a cell that is contained in the row result. This 
 * interface really does not add anything over and above java.lang.Object
 *  it is more or less a type-safe place holder
 * 
 *
 */
public interface IResultSetEntry extends Serializable {
	/**
	 * returns the object that is present in the cell
	 * @return
	 */
	public Object getObject();
}
