package com.ibm.team.integration.reporting.common.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Single-use CSRF nonces of the form UUID + "CSRF" + issue millis, kept in 24 hourly slots.
 */
public class NonceList24 {

	private static String CSRF_DEL = "CSRF";
	
	private static int numOfHoursNonceExpired = 24;
	
	private static String[] nonceListTimeStamp = new String[numOfHoursNonceExpired];
	private static Set[] nonceList = new Set[numOfHoursNonceExpired];
	//do not reset this time when a slot is cleared. It will shift the index
	private static long startTimeStamp = -1;
	
	public static String generateCSRFNonce(){
		UUID uniqueKey = UUID.randomUUID();
		long currentTimeStamp = System.currentTimeMillis();
		String nonce = uniqueKey.toString() + CSRF_DEL + currentTimeStamp;
		
		if (startTimeStamp < 0)
			startTimeStamp = currentTimeStamp;
		// Slot = whole hours since the first nonce, mod 24, e.g. 25.5 hours in gives slot 1.
		int nonceSlotIndex = getNonceListIndex(currentTimeStamp);
		
		Set<String> thisSlotSet = getSlot(currentTimeStamp, nonceSlotIndex);
		
		thisSlotSet.add(nonce);
		// The slot timestamp tracks the latest nonce issued there and decides when the slot gets
		// cleared.
		nonceListTimeStamp[nonceSlotIndex] = currentTimeStamp + "";
		
		return nonce;
	}
	
	private static int getNonceListIndex(long timeStamp){
		long timeDiff = timeStamp - startTimeStamp;
		long hoursDiff = TimeUnit.MILLISECONDS.toHours(timeDiff);
		int index = (int)hoursDiff % numOfHoursNonceExpired;
		return index;
	}
	
	private static Set<String> getSlot(long currentTimeStamp, int nonceSlotIndex) {
		Set<String> thisSlotSet = nonceList[nonceSlotIndex];
		if (thisSlotSet == null){
			thisSlotSet = Collections.synchronizedSet(new HashSet<String>());
			nonceList[nonceSlotIndex] = thisSlotSet;
		} else {
			String slotTimestamp = nonceListTimeStamp[nonceSlotIndex];
			if (slotTimestamp != null) {
				long slotTimestampInLong = Long.parseLong(slotTimestamp);
				long hoursDiff = TimeUnit.MILLISECONDS.toHours(currentTimeStamp - slotTimestampInLong);
				//if this slot time is greater than it can hold, reset this slot's set 
				if (hoursDiff >= numOfHoursNonceExpired) {
					// A slot last written 24 or more hours ago holds only nonces from the previous
					// cycle, so it is emptied before reuse.
					thisSlotSet.clear();
				}
			}
		}
		return thisSlotSet;
	}
	
	/**
	 * verify the csrf nonce.
	 * @param nonce
	 * @return -1 means invalid, 0 means valid and passed once, 1 means it was considered valid but it's timed out 
	 */
	public static int isNonceValid(String nonce){
		if (nonce == null || nonce.isEmpty())
			return -1;

		// The timestamp is the text after the first "CSRF". Without it, indexOf gives -1 and
		// parsing starts at index 3.
		int timeStampIndex = nonce.indexOf(CSRF_DEL)+CSRF_DEL.length();
		String nonceTimeStamp = nonce.substring(timeStampIndex);
		long nonceTime = -1;
		try {
			nonceTime = Long.parseLong(nonceTimeStamp);
		} catch (NumberFormatException e){
			return -1;
		}

		//timestamp must be positive
		if (nonceTime <= 0) return -1;

		int nonceSlotIndex = getNonceListIndex(nonceTime);
		//timestamps before the start time have no slot
		if (nonceSlotIndex < 0) return -1;
		Set<String> thisSlotSet = nonceList[nonceSlotIndex];

		// Removing the nonce makes it valid only once.
		if (thisSlotSet != null && thisSlotSet.remove(nonce))
			return 0;

		String slotTimestamp = nonceListTimeStamp[nonceSlotIndex];
		if (slotTimestamp != null) {
			long slotTimestampInLong = Long.parseLong(slotTimestamp);
			// A missing nonce is reported as timed out when its slot was rewritten at least 24
			// hours after the nonce was issued.
			long hoursDiff = TimeUnit.MILLISECONDS.toHours(slotTimestampInLong - nonceTime);
			//if this slot time minus nonce timestamp is at least numOfHoursNonceExpired, the nonce
			//was valid but it's timed out, therefore return 1.
			if (hoursDiff >= numOfHoursNonceExpired)
				return 1;
		}

		return -1;
	}
}
