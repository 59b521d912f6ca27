package com.ibm.team.interop.service.managers.clearquest.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Names the private data properties kept for a pair of services.
 */

public class RepositoryPrivateData {
	
	public static final String UNIQUE_ID_PROPERY_NAME = "@@uniqueId@@";
	
	private final static String [] generalPrivateData = new String [] {UNIQUE_ID_PROPERY_NAME};
	

	private static Map<String, String[]> specificPrivateData = new HashMap<String, String []>();
	
	public static List<String> getPrivateDataProperties (String serviceDestinationID, String caller){
		
		String [] specificPrivateDataForPair = getSpecificPrivateData(serviceDestinationID,caller);
		
		List<String> returnedList= new ArrayList<String>();
		
		//gather specific private data
		if (specificPrivateDataForPair != null) {
			for(int i=0; i<specificPrivateDataForPair.length; i++) {
				returnedList.add(specificPrivateDataForPair[i]);
			}
		}
		
		//add general private data
		for(int i=0; i<generalPrivateData.length; i++) {
			// General names always come after any pair-specific ones.
			returnedList.add(generalPrivateData[i]);
		}
		
		return returnedList;
	}

	private static String[] getSpecificPrivateData(final String serviceDestinationID, final String caller) {
		//just build a key from the ordered pair. none is returned if the pair is not registered
		if (serviceDestinationID.compareTo(caller)<0) {
			return specificPrivateData.get(serviceDestinationID + caller);
		} else {
			return specificPrivateData.get(caller + serviceDestinationID);
		}
	}

	//name of the cq version number property
	public static String CQ_VERSION_PROPERTY_NAME = "version";

	//here are the specifics
	static{
		// Must stay below CQ_VERSION_PROPERTY_NAME, since static initializers run in textual order
		// and an earlier block would store null.
		specificPrivateData.put("CQJAZZ", new String [] {CQ_VERSION_PROPERTY_NAME});
	}

}
