package com.ibm.es.nuvo.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Immutable
 *
 */
public class FormattedCrawlerQueueRecord	implements Comparable<FormattedCrawlerQueueRecord>{

    //URI, collectionId, entered time, size
    private String collectionId = null;
    private String docUri = null;
    private Date enteredTime = null;
    private Long docSize = null;

    
    /**
     * Creates an instance of this.
     * @param collectionId
     * @param docUri
     * @param enteredTime
     * @param docSize
     */
    public FormattedCrawlerQueueRecord(String collectionId,String docUri ,Date enteredTime,Long docSize){
    	
    	// Any of the four values may be null. toString leaves out null fields, and compareTo
    	// treats a null entered time as equal to anything.
    	this.collectionId=collectionId;
    	this.docUri=docUri;
    	this.enteredTime=enteredTime;
    	this.docSize=docSize;
    }
    /**
     * @return collectionId
     */

    public String getCollectionId(){
    	return this.collectionId;
    }
    /**
     * 
     * @return doc uri
     */
    public String getDocUri(){
    	return this.docUri;
    }
    /**
     * 
     * @return enteredDate as a date
     */
    public Date getEnteredTime(){
    	return this.enteredTime;
    }
    /**
     * 
     * @return doc size
     */
    public Long getDocSize(){
    	return this.docSize;
    }
    
    /**
     * @return the string rep composed of entered time , uri , collection id and doc size 
     */
    @Override
    public String toString(){
    	// Only non-null fields appear, in the order entered, uri, collection, size. Each is
    	// followed by the "   :   " separator, the last one included.
    	StringBuilder res=new StringBuilder();
    	
    	if (this.enteredTime!=null){
    		res.append("entered:").append(getDateTime(this.enteredTime)).append("   :   ");
    	}
    	if (this.docUri!=null){
    		res.append("uri:").append(this.docUri).append("   :   ");
    	}
    	if (this.collectionId!=null){
    		res.append("collection:").append(this.collectionId).append("   :   ");
    	}
    	if (this.docSize!=null){
    		res.append("size:").append(this.docSize.toString()).append("   :   ");
    	}
    	return res.toString();
    }
	/**
	 * Orders by entered time, earliest first. If either record has no entered time, the two
	 * compare as equal.
	 */
	public int compareTo(FormattedCrawlerQueueRecord o) {
		if (this.enteredTime!=null && o.getEnteredTime()!=null)
				return this.enteredTime.compareTo(o.getEnteredTime());
		else
		return 0;
	}
	private static String getDateTime(Date date) {
	    // A new SimpleDateFormat is made per call because instances keep mutable state and must
	    // not be shared between threads.
	    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy(HH:mm:ss)");
	    return dateFormat.format(date);
	}

}
