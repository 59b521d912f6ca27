/*
 * Adds message keys for informational texts to those of the common SGSMessages class it extends.
 * Each value is a lookup key, not the displayed text.
 */
package com.ibm.team.integration.reporting.model.messages;

public class SGSMessages extends com.ibm.team.integration.reporting.common.messages.SGSMessages
{
    /**
     * This field is not final. Unlike the final keys, it is read at run time rather than copied
     * into callers, and any code can reassign it.
     */
    public static String ResultBaseService_parse_lqe_authLink = "ResultBaseService_parse_lqe_authLink"; //$NON-NLS-1$

    public static String ResultBaseService_obtain_lqe_authLink = "ResultBaseService_obtain_lqe_authLink"; //$NON-NLS-1$

    public static final String TDBResourceStore_EndpointAddSuccessfully = "TDBResourceStore_EndpointAddSuccessfully"; //$NON-NLS-1$

    public static final String TDBResourceStore_QueryAddSuccessfully = "TDBResourceStore_QueryAddSuccessfully"; //$NON-NLS-1$

    public static final String ClassLoaderUtil_JenaModel_Init = "ClassLoaderUtil_JenaModel_Init"; //$NON-NLS-1$

    public static String Query_EmptyQueryError_message = "Query_EmptyQueryError_message"; //$NON-NLS-1$

    public static String WebUI_CategoryGeneral = "WebUI_CategoryGeneral"; //$NON-NLS-1$

    public static String UTILITIES_QM_RIDW_VW_TEST_CATEGORY = "UTILITIES_QM_RIDW_VW_TEST_CATEGORY"; //$NON-NLS-1$
}
