/*
 * Turns one result row into Atom entry elements. Every cell becomes its own entry, with an id
 * child holding the cell object's toString text, appended straight to the parent.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset.mpl;

import com.ibm.team.repository.service.rdf.internal.tyto.query.model.IElementFactory;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.IResultConverter;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset.IResultSetEntry;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset.IResultSetRow;

import org.w3c.dom.Element;

public class ResultSetRowConverter implements IResultConverter<IResultSetRow> {
	
	public void updateNode(IResultSetRow result, Element parent, IElementFactory factory) {
		
		for (IResultSetEntry entryCell: result.getResultSetEntryAsAArray()) {
			Element entry = factory.createElement("entry");
			Element id = factory.createElement("id");
			// A cell whose object is null throws NullPointerException here; a row with three cells
			// yields three sibling entries under the parent, with no element grouping them.
			String entryCellString = entryCell.getObject().toString();
			id.setTextContent(entryCellString);
			entry.appendChild(id);
			parent.appendChild(entry);
		}
		
	}


	
}
