/*
 * Holds one crawler session's counts and timings and turns them into display strings: a title from
 * collection and space, a time line with start, finish and elapsed milliseconds, and a line with
 * the six document counters. Every field is final and set once by the constructor, so the strings
 * depend only on the constructor arguments.
 */
package com.ibm.es.nuvo.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormattedCrawlerSessionRecord {

    private final String collectionId;
    private final String spaceName;
    /**
     * Epoch milliseconds, as they are passed to new Date(long) and subtracted directly to get the
     * elapsed time.
     */
    private final long startTime;
    private final long finishTime;
    private final String crawlStatus;
    private final long numOfTotalDoc;
    private final long numOfCrawledDoc;
    private final long numOfErrorDoc;
    private final long numOfInsertedDoc;
    private final long numOfUpdatedDoc;
    private final long numOfDeletedDoc;
    
    
	public FormattedCrawlerSessionRecord(String collectionId,
			String spaceName, long startTime, long finishTime,
			String crawlStatus, long numOfTotalDoc, long numOfCrawledDoc,
			long numOfErrorDoc, long numOfInsertedDoc, long numOfUpdatedDoc,
			long numOfDeletedDoc) {
		super();
		this.collectionId = collectionId;
		this.spaceName = spaceName;
		this.startTime = startTime;
		this.finishTime = finishTime;
		this.crawlStatus = crawlStatus;
		this.numOfTotalDoc = numOfTotalDoc;
		this.numOfCrawledDoc = numOfCrawledDoc;
		this.numOfErrorDoc = numOfErrorDoc;
		this.numOfInsertedDoc = numOfInsertedDoc;
		this.numOfUpdatedDoc = numOfUpdatedDoc;
		this.numOfDeletedDoc = numOfDeletedDoc;
	}
    
	public String getTimeInfo(){
		//convert to text
		//time
		String st="";
		Date stDate=new Date(startTime);
		Date ftDate=new Date(finishTime);
		// A formatting failure leaves that time empty instead of aborting the whole line.
		try{
		st=getDateTime(stDate);
		} catch (Exception E){
			//  keep going
		}
		String ft="";
		try{
			ft=getDateTime(ftDate);
			} catch (Exception E){
				//  keep going
		}

		//took
		long diff=finishTime-startTime;
		String took="";
		if (diff>=0){
		took = new Long(diff).toString() + "ms";
		}
		else{
			took = "unknown";
		}
		String res="started (" +st+") , finsihed (" +ft+") , took ("+took+")";
		return res;
	}
	
	public String getDoucumentsInfo(){
		String res="totalDoc ("+numOfTotalDoc+") ";
		res+=", crawledDoc ("+numOfCrawledDoc+") ";
		res+=", insertedDoc ("+numOfInsertedDoc+") ";
		res+=", updatedDoc ("+numOfUpdatedDoc+") ";
		res+=", deletedDoc ("+numOfDeletedDoc+") ";
		res+=", errorDoc ("+numOfErrorDoc +") ";
		return res;
	}
	
	public String getTitle(){
		String res="";
		// A null collection or space is left out, and if both are null the title is empty.
		if (collectionId!=null) res+="collection ("+collectionId+")  ";
		if (spaceName!=null) res+="space ("+spaceName+")";
		return res;
		
	}
	public String getCrawlStatus(){
		return crawlStatus;
	}
	/**
	 * 
	 * @param date as a java.util.Date object
	 * @return formatted string of this date 
	 */
	private static String getDateTime(Date date) {
	    // A new formatter is built on each call, giving day/month/year with 24-hour time in the
	    // default time zone.
	    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy(HH:mm:ss)");
	    return dateFormat.format(date);
	}
}
