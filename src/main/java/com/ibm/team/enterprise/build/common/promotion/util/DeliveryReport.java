/*
 * Records the outcome of delivering change sets. Four lists sort change sets into gap, conflict,
 * already delivered and delivered, and a success flag and a failure message go with them. The
 * constructor creates all four lists empty. The getters return those same list objects, so callers
 * fill the report by adding to the returned lists, since there are no list setters. Success stays
 * false and the message stays empty until they are set.
 */
package com.ibm.team.enterprise.build.common.promotion.util;

import com.ibm.team.enterprise.build.common.promotion.IDeliveryReport;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.List;

public class DeliveryReport implements IDeliveryReport {
	
	/**
	 * Gap entries are kept as handles, while the other three lists hold full IChangeSet objects.
	 */
	private List<IChangeSetHandle> gapChangeSets = null;
	private List<IChangeSet> conflictChangeSets = null;
	private List<IChangeSet> alreadyDeliveredChangeSets = null;
	private List<IChangeSet> deliveredChangeSets = null;
	/**
	 * A report reads as unsuccessful until setSuccessful(true) is called.
	 */
	private boolean success = false;
	private String failureMessage = "";

	public DeliveryReport()
	{
		// Creating every list here means no getter returns null on a new report.
		gapChangeSets = new ArrayList<IChangeSetHandle>();
		alreadyDeliveredChangeSets = new ArrayList<IChangeSet>();
		deliveredChangeSets = new ArrayList<IChangeSet> ();
		conflictChangeSets = new ArrayList<IChangeSet> ();
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.common.promotion.IDeliveryReport#getGapChangeSets()
	 */
	public List<IChangeSetHandle> getGapChangeSets() {
		return gapChangeSets;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.common.promotion.IDeliveryReport#getConflictChangeSets()
	 */
	public List<IChangeSet> getConflictChangeSets() {
		return conflictChangeSets;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.common.promotion.IDeliveryReport#getAlreadyDeliveredChangeSets()
	 */
	public List<IChangeSet> getAlreadyDeliveredChangeSets() {
		return alreadyDeliveredChangeSets; 
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.common.promotion.IDeliveryReport#getDeliveredChangeSets()
	 */
	public List<IChangeSet> getDeliveredChangeSets() {
		return deliveredChangeSets;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.common.promotion.IDeliveryReport#isSuccessful()
	 */
	public boolean isSuccessful() {
		return success;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.common.promotion.IDeliveryReport#setSuccessful(boolean)
	 */
	public void setSuccessful(boolean status) {
		success = status;
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.common.promotion.IDeliveryReport#getFailureMessage()
	 */
	public String getFailureMessage(){
		return failureMessage;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.common.promotion.IDeliveryReport#setFailureMessage(java.lang.String)
	 */
	public void setFailureMessage(String message) {
		// The String copy constructor throws NullPointerException on a null argument, so callers
		// must pass an empty string rather than null.
		failureMessage = new String (message);
		
	}
}
