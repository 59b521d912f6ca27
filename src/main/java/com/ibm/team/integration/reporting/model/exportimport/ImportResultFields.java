package com.ibm.team.integration.reporting.model.exportimport;

import com.ibm.team.integration.reporting.common.messages.MessageUtilForJsp;

/**
 * Fields displayed in the report definition import results table.
 */
public class ImportResultFields {
    
    /** The file name field. */
    private String file;
    
    /** The title field. */
    private String title;
    
    /** The existing field. */
    private String existing;
    
    /** The ok field. */
    private String ok;
    
    /** The message field. */
    private String message;
    
    /** The MessageUtilForJsp for getting computing locale-specific messages at runtime. */
    private MessageUtilForJsp msgUtil;

    /**
     * The ImportResultFields constructor.
     *
     * @param msgUtil is the MessageUtilForJsp to use to get computing locale-specific messages at runtime. Cannot be null.
     */
    public ImportResultFields(MessageUtilForJsp msgUtil) {
        // Set the instance variable.
        this.msgUtil = msgUtil;
    }

    /**
     * Each label is fetched from msgUtil on first call and cached in its field; msgUtil is asked
     * again only while the cached value is still null.
     */
    public String getFile() {
        if (file == null) {
            file = msgUtil.getString("WebUI_ReportDefinition_Import_FileName");
        }
        return file;
    }

    public String getTitle() {
        if (title == null) {
            title = msgUtil.getString("WebUI_ReportDefinition_Import_Title");
        }
        return title;
    }

    public String getExisting() {
        if (existing == null) {
            existing = msgUtil.getString("WebUI_ReportDefinition_Import_Existing");
        }
        return existing;
    }

    public String getOk() {
        if (ok == null) {
            ok = msgUtil.getString("WebUI_ReportDefinition_Import_Ok");
        }
        return ok;
    }

    public String getMessage() {
        if (message == null) {
            message = msgUtil.getString("WebUI_ReportDefinition_Import_Message");
        }
        return message;
    }
}
