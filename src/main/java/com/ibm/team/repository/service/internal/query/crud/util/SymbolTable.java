package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * This class wraps an StLookupTable that maps String keys to Integer values and back.
 *  A symbol table is used to map a string to an integer so that we may refer to the string
 *  more compactly.  
 */
public class SymbolTable {
	private StLookupTable table;
	/**
	 * Value returned by get when the symbol is not present.
	 */
	public static int DEFAULT = -1;

public SymbolTable(Object[] anArray){
	super();	
	// The array is read as pairs of a symbol and its number written as a string.
	this.initialize(new PairwiseIterator(anArray));
}

public SymbolTable(String aString){
	super();
	List aList = new VapStringReader(aString).asBlankDelimitedSubstrings();
	this.initialize(new PairwiseIterator(aList));	
}

public SymbolTable(List aList){
	super();
	this.initialize(new PairwiseIterator(aList));
}

public String asString(){
	StringBuffer aBuffer = new StringBuffer();
	Enumeration e = this.getTable().associationElements();
	while(e.hasMoreElements()){
		Association each = (Association)e.nextElement();
		aBuffer.append(" ");
		aBuffer.append((String)each.key());
		aBuffer.append(" ");
		aBuffer.append((String)each.value());
	}
	return aBuffer.toString();
}

public int get(String aKey){
	Object anInteger = this.getTable().get(aKey);
	if(anInteger == null){
		return SymbolTable.DEFAULT;
	}else{
		// Values stored under String keys by initialize and put are always Integers.
		return ((Integer)anInteger).intValue();
	}
}

/** Get a symbol given its index.  Note that the table maps the index
 * 	to a string.
 */
public String getSymbol(int i){
	// The index is boxed to an Integer key. The result is null when no symbol has that index.
	return (String)this.getTable().get(i);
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
		// The second item of each pair must parse as an int, or NumberFormatException is thrown.
		int anInt = Integer.parseInt((String)each.second());
		// Map the name to the index and the index back to the name.
		this.getTable().put(each.first(), anInt);
		// Both directions share one table, so size() counts each pair twice.
		this.getTable().put(anInt, each.first());
	}
}

/**
 * Put a new entry into the table.
 */
public void put(String aKey,int aValue){
	// Only the symbol-to-number direction is stored here, so getSymbol will not find this entry.
	this.getTable().put(aKey,Integer.valueOf(aValue));
}
/** Get the keys, that is the list of symbols in this table.
 *  (Ignore the integers mapped to the keys.)
 */

public List symbols() {
	List aList = new ArrayList();
	Iterator it = this.getTable().keys().iterator();
	while(it.hasNext()){
		Object each = it.next();
		// Drops the Integer keys that hold the reverse number-to-symbol mappings.
		if(!(each instanceof Integer)){
			aList.add(each);
		}
	}
	return aList;
}

public synchronized String toString(){
	StringBuffer aBuffer = new StringBuffer();
	aBuffer.append(ClassShortName.name(this));
	// Table size counts both directions, so up to 100 entries, or 50 pairs loaded by initialize,
	// use the small format.
	if (this.getTable().size() - 1 < 100){
		this.getTable().toStringForSmallOn(aBuffer);
	}else{
		this.getTable().toStringForLargeOn(aBuffer);
	}
	return aBuffer.toString();
}
/**
 * Return a list of values.
 */
public List values(){
	// Holds both Integer and String values, because each pair from initialize is stored in both
	// directions.
	return this.getTable().values();
}
}
