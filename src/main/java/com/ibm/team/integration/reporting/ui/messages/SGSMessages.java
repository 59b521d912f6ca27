/*
 * Defines web UI message keys as constants whose values equal their own names, added to the
 * data-layer SGSMessages class that this class extends.
 */
package com.ibm.team.integration.reporting.ui.messages;

public class SGSMessages extends com.ibm.team.integration.reporting.data.messages.SGSMessages {
    /**
     * Each value matches its constant's name exactly, so each constant can be used wherever the
     * key text is expected.
     */
    public static final String WebUI_DescribeYourEndpoint = "WebUI_DescribeYourEndpoint";
    public static final String WebUI_DescribeYourQuery = "WebUI_DescribeYourQuery";
    public static final String WebUI_Queries = "WebUI_Queries";
    public static final String WebUI_ReportDefinitions = "WebUI_ReportDefinitions";
    public static final String WebUI_Visibility_Public = "WebUI_Visibility_Public";
    public static final String WebUI_Visibility_Public_Mine = "WebUI_Visibility_Public_Mine";
    public static final String WebUI_Visibility_Private = "WebUI_Visibility_Private";
}
