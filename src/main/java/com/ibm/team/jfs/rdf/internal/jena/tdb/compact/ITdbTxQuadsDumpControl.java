/*
 * Two callbacks: a boolean stop check and a long index count.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb.compact;

public interface ITdbTxQuadsDumpControl {
	boolean shouldStopCompactOperation();
	
	void processedIndexes(long indexCount);
}
