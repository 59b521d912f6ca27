/*
 * Holds the shared string keys for request parameters, op values, content types and session
 * attributes. The session keys connect a GET, which stores host and port, credentials and report
 * path, to later POSTs that read them back.
 */
package com.ibm.team.reports.service.cognos.internal;

/**
 * Static constants - things are pretty straight forward
 */
public class Constants {

    public static final String PARAMETER_OPERATION = "op"; //$NON-NLS-1$

    public static final String PARAMETER_REPORT = "report"; //$NON-NLS-1$

    public static final String PARAMETER_UI_OBJECT = "ui.object"; //$NON-NLS-1$

    /**
     * With the value "forward" and an empty report, POST reuses the report path stored in the
     * session.
     */
    public static final String PARAMETER_UI_ACTION = "ui.action"; //$NON-NLS-1$

    public static final String PARAMETER_BOOKMARK = "ui.bookmark"; //$NON-NLS-1$

    public static final String PARAMETER_CHART = "chart"; //$NON-NLS-1$
    
    public static final String PARAMETER_RUN_OUTPUT_FORMAT = "run.outputFormat"; //$NON-NLS-1$

    /**
     * Read through getValue, so only an explicit false marks a prompt as finished.
     */
    public static final String PARAMETER_RUN_PROMPT = "run.prompt"; //$NON-NLS-1$
    
    public static final String PARAMETER_QUERY_UUID = "queryUUID"; //$NON-NLS-1$
    
    /**
     * Leaving this exact "redirect=true" text in a GET query string would make the receiving
     * server redirect the request again.
     */
    public static final String PARAMETER_REDIRECT = "redirect"; //$NON-NLS-1$
    
    public static final String OPERATION_RUN = "run"; //$NON-NLS-1$

    public static final String OPERATION_CHART = "chart"; //$NON-NLS-1$

    public static final String OPERATION_PROMPT = "prompt"; //$NON-NLS-1$
    
    public static final String REDIRECT_TRUE = "true"; //$NON-NLS-1$
    
    public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain"; //$NON-NLS-1$
    
    public static final String CONTENT_TYPE_TEXT_HTML = "text/html"; //$NON-NLS-1$

    /**
     * Content type of the report list returned by GET for any unrecognised op.
     */
    public static final String CONTENT_TYPE_TEXT_JSON = "text/json"; //$NON-NLS-1$

    public static final String CONTENT_TYPE_IMAGE_PNG = "image/png"; //$NON-NLS-1$

    /**
     * Written on a GET run or prompt and read first on POST before the config is consulted.
     */
    public static final String SESSION_HOST_AND_PORT = "hostAndPort"; //$NON-NLS-1$

    /**
     * Holds only non-empty report paths from GET or POST requests.
     */
    public static final String SESSION_REPORT_PATH = "reportPath"; //$NON-NLS-1$

    public static final String SESSION_CREDENTIALS = "credentials"; //$NON-NLS-1$

    public static final String SESSION_REPORT_PARAMETER_VALUES = "reportParameterValues"; //$NON-NLS-1$

    public static final String SESSION_REPORT_PARAMETERS = "reportParameters"; //$NON-NLS-1$

}
