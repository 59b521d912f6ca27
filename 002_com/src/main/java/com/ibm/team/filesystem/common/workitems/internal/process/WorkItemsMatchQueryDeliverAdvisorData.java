package com.ibm.team.filesystem.common.workitems.internal.process;

import com.ibm.team.filesystem.common.internal.process.ComponentMatchBlock;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.internal.process.PCD_asObject;
import com.ibm.team.scm.common.internal.process.PCD_mayBeNull;

public class WorkItemsMatchQueryDeliverAdvisorData {
	public static final String ADVISOR_ID= "com.ibm.team.scm.server.workItemsMatchQueryDeliverAdvisor";  //$NON-NLS-1$
    /**
     * The failure and link IDs are built by appending a suffix to ADVISOR_ID, so changing
     * ADVISOR_ID changes all of them.
     */
    public static final String FAILURE_MATCH 					         = ADVISOR_ID + ".noMatch";//$NON-NLS-1$
    public static final String MISSING_LINK = ADVISOR_ID + ".noLink";//$NON-NLS-1$
    
	public static final String FAILURE_MISSING_QUERY                      = ADVISOR_ID + ".missingQuery"; //$NON-NLS-1$
	public static final String FAILURE_OTHER_PROJECT_AREA                 = ADVISOR_ID + ".otherProjectArea"; //$NON-NLS-1$

	public enum RequiredMatchMode {
		ALL, AT_LEAST_ONE
	};
	
	public enum OtherProjectAreaPolicy {
		/** The advisor will allow other project areas to be in the query */
		ALLOWED, 
		/** The advisor will not allow items of other project areas */
		PROHIBITED
	};
	@PCD_asObject
	public UUID queryId;
	@PCD_asObject
	public RequiredMatchMode matchMode;
	
	/**
	 * Marked PCD_mayBeNull, unlike queryId and matchMode, so code that reads this field must
	 * handle null.
	 */
	@PCD_asObject
	@PCD_mayBeNull
	public OtherProjectAreaPolicy otherProjectAreaPolicy;
	
	/**
	 * compMatcher may also be null, so code that reads this field must handle null.
	 */
	@PCD_mayBeNull
	public ComponentMatchBlock compMatcher;
	
	public enum ForeignQueryPolicy {
		/** The advisor will allow foreign queries to be used regardless of the project area */
		RUN_NORMALLY,
		/**The advisor will run the query in the source project area and use the results */
		RUN_IN_THIS_PROJECT_AREA
	};
	
	/**The advisor will check for foreign queries and handle them based on the policy */
	@PCD_asObject
	public ForeignQueryPolicy foreignQueryPolicy;
}
