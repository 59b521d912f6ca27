/*
 * Mutable pair of a token position and a query term index; compareTo puts higher positions first,
 * returning -1 when the other position is smaller.
 */
package com.ibm.es.nuvo.search.summarizer.documentvectorizer;

final class Occurrence implements Comparable  {
	
	private static final String copyright = "Examplesoft Confidential OCO Source Materials 5724-R21 © Copyright Examplesoft Inc.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

	int pos = 0;
	int queryTermIndex = 0;
	
	public int compareTo(Object o) {
		int otherPos = ((Occurrence)o).pos;
		if(otherPos<pos) return -1;
		if(otherPos>pos) return 1;
		return 0;
	}
	
	public String toString() 
	{
		return "Occurrence[pos=" + pos
		        + ", querytermindex=" + queryTermIndex
		        + "]";
	}
}
