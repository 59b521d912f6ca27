/*
 * Builds a per-collection snapshot of indexer status by asking the global system's indexer monitor
 * to fill four parallel string vectors, then pairing their entries by position into
 * FormattedIndexStatusRecord objects. The single eagerly created instance and the static vectors
 * are shared by all callers, so getCurrentStatus is synchronized to stop one refresh clearing the
 * vectors while another is copying them.
 */
package com.ibm.es.nuvo.util;

import com.ibm.es.nuvo.GlobalSystem;
import com.ibm.es.nuvo.indexer.IndexerMonitoringInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

//singleton
public class IndexerStatus{
	
	// singleton
	private static IndexerStatus indexerStatus = new IndexerStatus();

	//data
    private static Vector<String> collectionIds=new Vector<String>();
	private static Vector<String> info=new Vector<String>();
	private static Vector<String> enteredTime=new Vector<String>();
	private static Vector<String>  docSize=new Vector<String>();
	

	
	
	
	public static IndexerStatus getInstance(){
		return indexerStatus;
	}
	
	
	private IndexerStatus(){
	}
	
	
	/**
	 * refreshes info and returns it as a List<FormattedIndexStatusRecord>
	 * 
	 */
	public synchronized List<FormattedIndexStatusRecord> getCurrentStatus() {
		//ask  monitor for status, set data
	    GlobalSystem globalSystem = GlobalSystem.getSingleInstance();
	    IndexerMonitoringInterface mon=globalSystem.getIndexerMonitor();
	    
	    // Cleared first so that entries left from the previous refresh do not end up in this one's
	    // result.
	    collectionIds.clear();
		 info.clear();
		 enteredTime.clear();
		docSize.clear();
	    mon.getStatus(collectionIds,
	    		info,
	    		enteredTime,
	    		docSize);
	    

		//convert to List
	    List<FormattedIndexStatusRecord> entries=new ArrayList<FormattedIndexStatusRecord>();
		// The count comes from collectionIds alone; the other three vectors are read at the same
		// indexes, so each must hold at least as many entries or get throws.
		int size=collectionIds.size();
		for (int i=0;i<size;i++){
			entries.add(new FormattedIndexStatusRecord(collectionIds.get(i)
					,info.get(i)
					,enteredTime.get(i)
					,docSize.get(i)
			));
		}
		return entries;
	}


}
