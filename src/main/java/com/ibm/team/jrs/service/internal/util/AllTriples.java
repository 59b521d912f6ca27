/*
 * Groups an item's triples into five public, mutable lists by value type, so callers fill and read
 * them directly.
 */
package com.ibm.team.jrs.service.internal.util;

import com.ibm.team.jrs.internal.BooleanTriple;
import com.ibm.team.jrs.internal.IntegerTriple;
import com.ibm.team.jrs.internal.StringTriple;
import com.ibm.team.jrs.internal.TimestampTriple;
import com.ibm.team.jrs.internal.UrlTriple;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable collection of triples of each type representing all the triples assigned to an item. 
 */
public class AllTriples {
	
	public List<UrlTriple> urlIndexes = new ArrayList<UrlTriple>();
	public List<IntegerTriple> intIndexes = new ArrayList<IntegerTriple>();
	public List<StringTriple> stringIndexes = new ArrayList<StringTriple>();
	public List<BooleanTriple> booleanIndexes = new ArrayList<BooleanTriple>();
	/**
	 * Holds the timestamp triples despite its date-based name; all five lists start empty rather
	 * than null.
	 */
	public List<TimestampTriple> dateIndexes = new ArrayList<TimestampTriple>();

}
