/*
 * Carries one indexer status row as four strings, unparsed; IndexerStatus creates one for each
 * position in the monitor's parallel vectors.
 */
package com.ibm.es.nuvo.util;

public class FormattedIndexStatusRecord {


	 /**
	  * Set only by the constructor, as no setters exist.
	  */
	 private String collectionId = null;
	    private String info = null;
	    private String enteredTime = null;
	    private String docSize = null;
	
	public FormattedIndexStatusRecord(String collectionId, String info,
			String enteredTime, String docSize) {
		super();
		this.collectionId = collectionId;
		this.info = info;
		this.enteredTime = enteredTime;
		this.docSize = docSize;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public String getInfo() {
		return info;
	}

	public String getEnteredTime() {
		return enteredTime;
	}

	public String getDocSize() {
		return docSize;
	}
}
