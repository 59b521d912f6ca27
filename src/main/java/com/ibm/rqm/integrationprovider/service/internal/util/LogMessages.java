/*
 * String constants used as build integration log message keys, where each value is exactly its own
 * field name. They are public static fields grouped by activity: the auto task, connection sync,
 * build definitions and build records. The suffix of each name gives a severity of INFO, WARNING
 * or ERROR.
 */
package com.ibm.rqm.integrationprovider.service.internal.util;

public class LogMessages
{
    /**
     * Paired start and end keys for a run of the automatic task.
     */
    public static String BUILD_INTEGRATION_AUTOTASK_START_INFO = "BUILD_INTEGRATION_AUTOTASK_START_INFO";
    
    public static String BUILD_INTEGRATION_AUTOTASK_END_INFO = "BUILD_INTEGRATION_AUTOTASK_END_INFO";
    
    public static String BUILD_INTEGRATION_RUNTASK_ZEROCONN_INFO = "BUILD_INTEGRATION_RUNTASK_ZEROCONN_INFO";
    
    /**
     * Connection sync keys come as a start, a success and a failure. The success key's value
     * matches its field name letter for letter, so lookups must use that exact spelling.
     */
    public static String BUILD_INTEGRATION_SYNC_RTCCONN_START_INFO = "BUILD_INTEGRATION_SYNC_RTCCONN_START_INFO"; 
    
    public static String BUILD_INTEGRATION_SYNC_RTCCONN_SCUCCEEDED_INFO = "BUILD_INTEGRATION_SYNC_RTCCONN_SCUCCEEDED_INFO";
                                                                                          
    public static String BUILD_INTEGRATION_SYNC_RTCCONN_FAILED_WARNING = "BUILD_INTEGRATION_SYNC_RTCCONN_FAILED_WARNING";
                                                                                         
    /**
     * Build definition keys for fetching a definition and for rejecting an invalid project area.
     */
    public static String BUILD_INTEGRATION_GET_BD_INFO = "BUILD_INTEGRATION_GET_BD_INFO";
    public static String BUILD_INTEGRATION_POST_BUILDDEF_INVALID_PA_ERROR = "BUILD_INTEGRATION_POST_BUILDDEF_INVALID_PA_ERROR";
   
    public static String BUILD_INTEGRATION_CANNT_CREAT_BR_WARNING = "BUILD_INTEGRATION_CANNT_CREAT_BR_WARNING";
    public static String BUILD_INTEGRATION_NO_ARTIFACT_FOUND_WARNING = "BUILD_INTEGRATION_NO_ARTIFACT_FOUND_WARNING";
    
    public static String BUILD_INTEGRATION_SAVE_BD_INFO = "BUILD_INTEGRATION_SAVE_BD_INFO";
    
    public static String BUILD_INTEGRATION_SAVED_BD_INFO = "BUILD_INTEGRATION_SAVED_BD_INFO";
    
    /**
     * Build record keys for finding, creating, removing and saving records.
     */
    public static String BUILD_INTEGRATION_FIND_BR_INFO = "BUILD_INTEGRATION_FIND_BR_INFO";
    
    public static String BUILD_INTEGRATION_NEW_BR_INFO = "BUILD_INTEGRATION_NEW_BR_INFO";
    
    public static String BUILD_INTEGRATION_REMOVE_BR_INFO = "BUILD_INTEGRATION_REMOVE_BR_INFO";
    
    public static String BUILD_INTEGRATION_SAVE_BR_INFO = "BUILD_INTEGRATION_SAVE_BR_INFO";
    
    public static String BUILD_INTEGRATION_SAVED_BR_INFO = "BUILD_INTEGRATION_SAVED_BR_INFO";
    
    public static String BUILD_INTEGRATION_PRE_POST_BR_INFO  = "BUILD_INTEGRATION_PRE_POST_BR_INFO";
    
    public static String BUILD_INTEGRATION_STATECHANGEDTOCOMPLETE_INFO = "BUILD_INTEGRATION_STATECHANGEDTOCOMPLETE_INFO";
    
    /**
     * Task scheduling keys for a restart and for a failed schedule.
     */
    public static String BUILD_INTEGRATION_RESTART_TASK_INFO = "BUILD_INTEGRATION_RESTART_TASK_INFO";
    
    public static String BUILD_INTEGRATION_FAILED_SCHEDULE_TASK_ERROR = "BUILD_INTEGRATION_FAILED_SCHEDULE_TASK_ERROR";
    
    /**
     * The start and end time keys each have a separate variant for an empty value, followed by one
     * error key for when a time cannot be read.
     */
    public static String BUILD_INTEGRATION_BR_STARTTIME_INFO = "BUILD_INTEGRATION_BR_STARTTIME_INFO";
    
    public static String BUILD_INTEGRATION_BR_STARTTIME_EMPTY_INFO = "BUILD_INTEGRATION_BR_STARTTIME_EMPTY_INFO";
    
    public static String BUILD_INTEGRATION_BR_ENDTIME_INFO = "BUILD_INTEGRATION_BR_ENDTIME_INFO";
    
    public static String BUILD_INTEGRATION_BR_ENDTIME_EMPTY_INFO = "BUILD_INTEGRATION_BR_ENDTIME_EMPTY_INFO";
    
    public static String BUILD_INTEGRATION_FAILED_GET_TIME_ERROR = "BUILD_INTEGRATION_FAILED_GET_TIME_ERROR";
    
    public static String BUILD_INTEGRATION_EMPTY_BR_INFO = "BUILD_INTEGRATION_EMPTY_BR_INFO";
    
}
