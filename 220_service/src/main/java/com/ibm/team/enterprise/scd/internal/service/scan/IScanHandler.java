package com.ibm.team.enterprise.scd.internal.service.scan;

import com.hp.hpl.jena.rdf.model.Model;

/**
 * Interface for handling the processing of the scan operations
 */
public interface IScanHandler {
	
	/**
	 * Called when an item is scanned 
	 * @param obj
	 * @param scanned
	 */
	public void itemScanned(Object obj, Model scanned);
		
	/**
	 * Called when an item was not scanned
	 * @param obj
	 */
	public void itemSkipped(Object obj);
	
	/**
	 * Called when an item has been deleted
	 * @param obj
	 */
	public void itemDeleted(Object obj);
	
	/**
	 * Called prior to any scanning taking place
	 * @param context
	 * @param props
	 */
	public void init(ScanContext context, ScanProperties props);
		
}
