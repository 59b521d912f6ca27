package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.List;

/**
 * This class wraps an StLookupTable that maps String keys to String values.
 *  A symbol lookup is read from a string of blank delimited pairs, a symbol and the
 *  name it stands for, such as a query function and the database function that does its work.
 *  The name null marks a symbol that has no counterpart.
 */
public class SymbolLookup {
	private StLookupTable table;

	private static final String NO_VALUE = "null"; //$NON-NLS-1$

public SymbolLookup(String aString){
	super();
	List aList = new VapStringReader(aString).asBlankDelimitedSubstrings();
	this.initialize(new PairwiseIterator(aList));
}

/**
 * Get the name a symbol stands for, or null when the symbol is unknown or has no counterpart.
 */
public String get(String aKey){
	return (String)this.getTable().get(aKey);
}

protected StLookupTable getTable(){
	// The table is created on first use.
	if (table == null){
		table = new StLookupTable();
	}
	return table;
}

public void initialize(PairwiseIterator e){
	while (e.hasNext()){
		Association each = (Association)e.next();
		if (!NO_VALUE.equals(each.second())){
			this.getTable().put(each.first(), each.second());
		}
	}
}
}
