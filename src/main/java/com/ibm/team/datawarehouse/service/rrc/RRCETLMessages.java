/*
 * Holds localized RM ETL message strings, which the OSGi NLS class fills from the "RRCETLMessages"
 * bundle when the class loads. The private constructor prevents creating instances.
 */
package com.ibm.team.datawarehouse.service.rrc;

import org.eclipse.osgi.util.NLS;

/**
 * Various messages used by RM ETL.
 */
public class RRCETLMessages {

	public static String RRCCustAttribETL_Priority;
	public static String RRCCustAttribETL_Difficulty;
	public static String RRCCustAttribETL_Stability;
	public static String RRCCustAttribETL_Status;
	public static String RRCCustAttribETL_BusinessPriority;
	public static String RRCLookupsETL_ParentOf;
	
	static {
		NLS.initializeMessages("RRCETLMessages", RRCETLMessages.class);
    }

	private RRCETLMessages() {
		
	}
	
}
