/*
 * Adds to the extended message class a set of public static string fields, each holding a string
 * equal to its own field name.
 */
package com.ibm.team.integration.reporting.data.messages;

/**
 * Static fields are hidden rather than overridden, so a field here shadows any same-named field of
 * the superclass only for code that refers to it through this class.
 */
public class SGSMessages extends com.ibm.team.integration.reporting.model.messages.SGSMessages {

    /**
     * The fields are not final, so other code may assign new text at runtime; until it does, each
     * reads back as exactly its name, for example UIResult_PageLabel holds "UIResult_PageLabel".
     */
    public static String ResultBaseService_oauthProviderProperties_not_obtained_from_discovery = "ResultBaseService_oauthProviderProperties_not_obtained_from_discovery"; //$NON-NLS-1$
    public static String ResultBaseService_endPoint_query_url = "ResultBaseService_endPoint_query_url"; //$NON-NLS-1$
    public static String RestDataService_inputFields = "RestDataService_inputFields"; //$NON-NLS-1$
    public static String RestDataService_updateURL = "RestDataService_updateURL"; //$NON-NLS-1$
    public static String RestDataService_parameter = "RestDataService_parameter"; //$NON-NLS-1$
    public static String RestDataService_realParameter = "RestDataService_realParameter"; //$NON-NLS-1$
    public static String RestDataService_generateFilterExpr = "RestDataService_generateFilterExpr"; //$NON-NLS-1$
    public static String RestDataService_xpathFilterCondition = "RestDataService_xpathFilterCondition"; //$NON-NLS-1$
    public static String RestDataService_startStAXTransformation = "RestDataService_startStAXTransformation"; //$NON-NLS-1$
    public static String RestDataService_transformation_charset = "RestDataService_transformation_charset"; //$NON-NLS-1$
    public static String RestDataService_runStAXTransformation = "RestDataService_runStAXTransformation"; //$NON-NLS-1$
    /**
     * Same pattern as the fields above: if a value and its field name ever differ, a lookup made
     * by that name and one made by that value no longer refer to the same string.
     */
    public static String DataService_dataprocessStart = "DataService_dataprocessStart"; //$NON-NLS-1$
    public static String DataService_dataprocessComplete = "DataService_dataprocessComplete"; //$NON-NLS-1$
    public static String RestDataService_showResultUsing = "RestDataService_showResultUsing"; //$NON-NLS-1$
    public static String FrontResultService_info_requestURL = "FrontResultService_info_requestURL"; //$NON-NLS-1$
    public static String FrontResultService_info_getQueryID = "FrontResultService_info_getQueryID"; //$NON-NLS-1$
    public static String FrontResultService_info_getDataService = "FrontResultService_info_getDataService"; //$NON-NLS-1$
    /**
     * The remaining fields follow the same pattern, each initialised once when the class loads.
     */
    public static String UIResult_PageLabel = "UIResult_PageLabel"; //$NON-NLS-1$
    public static String UIResult_PreviousPageLabel = "UIResult_PreviousPageLabel"; //$NON-NLS-1$
    public static String UIResult_PreviousPageTooltip = "UIResult_PreviousPageTooltip"; //$NON-NLS-1$
    public static String UIResult_NextPageLabel = "UIResult_NextPageLabel"; //$NON-NLS-1$
    public static String UIResult_NextPageTooltip = "UIResult_NextPageTooltip"; //$NON-NLS-1$
    public static String UIResult_QueryResourceChanged = "UIResult_QueryResourceChanged"; //$NON-NLS-1$
    public static String UIResult_EmptyResult = "UIResult_EmptyResult"; //$NON-NLS-1$
    public static String UIResult_EmptyChartResult = "UIResult_EmptyChartResult"; //$NON-NLS-1$
    public static String UIResult_NeedInputResult = "UIResult_NeedInputResult"; //$NON-NLS-1$
    public static String UIResult_NeedInputResult2 = "UIResult_NeedInputResult2"; //$NON-NLS-1$
    public static String UIResult_FirstPageTooltip = "UIResult_FirstPageTooltip"; //$NON-NLS-1$
    public static String UIResult_LastPageTooltip = "UIResult_LastPageTooltip"; //$NON-NLS-1$
    public static String UIResult_GotoPage = "UIResult_GotoPage"; //$NON-NLS-1$
    public static String UIResult_ItemsRange = "UIResult_ItemsRange"; //$NON-NLS-1$
    public static String UIResult_ItemsRangeTruncate = "UIResult_ItemsRangeTruncate"; //$NON-NLS-1$
    public static String UIResult_RemovePaginationTooltip = "UIResult_RemovePaginationTooltip"; //$NON-NLS-1$
    public static String UIResult_Average = "UIResult_Average"; //$NON-NLS-1$
    public static String UIResult_TemplateQueryEmptyChartResult = "UIResult_TemplateQueryEmptyChartResult"; //$NON-NLS-1$

}
