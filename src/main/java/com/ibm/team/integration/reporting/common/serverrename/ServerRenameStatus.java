package com.ibm.team.integration.reporting.common.serverrename;

import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the state and status of the server rename 
 */
public class ServerRenameStatus {
    private static ServerRenameStatus instance = null;
    private static ReadWriteLock      _lock = new ReentrantReadWriteLock(true);

    /** state is initialized to {@link ServerRenameStatus#STATE_NOT_STARTED} */
    private int state = STATE_NOT_STARTED;
    /** status is initialized to {@link ServerRenameStatus#STATUS_INFO} */
    private int status = STATUS_INFO;
    private String mappingEventID;
    private String mappingEventfeed;
    private String jts_serverRenameStatusURL;
    
    /** the server rename has not started yet */
    public static int STATE_NOT_STARTED = 0;
    /** server rename is being processed */
    public static int STATE_IN_PROGRESS = 1;
    /** server rename has completed either successfully or with some errors */
    public static int STATE_COMPLETED   = 2;

    public static int STATUS_OK = 0;
    public static int STATUS_INFO = 1;
    public static int STATUS_WARNING = 2;
    public static int STATUS_ERROR = 3;

    private final static Log _logger = LogFactory.getLog(ServerRenameStatus.class.getName());
    


    /**
     * Private constructor to ensure that there is only one instance created
     */
    private ServerRenameStatus() {
        _logger.info(SGSMessages.getString("ServerRenameStatus_init"));
        _logger.info(SGSMessages.getString("ServerRenameStatus_setStateSetStatus",Integer.toString(state),Integer.toString(status)));
    }
    
    /**
     * lazily instantiate the singleton instance of ServerRenameStatus
     * @return instance of the single ServerRenameStatus object
     */
    public static ServerRenameStatus getInstance() {
        synchronized (_lock){
            if (instance == null) {
                instance = new ServerRenameStatus();
            }
        }
        return instance;
    }
    
    /**
     * Wait up to 600 seconds for the rename to finish
     */
    public void waitForRenameToComplete() {
        int waitIntervals = 600;
        while (isInProgress() && waitIntervals > 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            waitIntervals--;
        }                
    }

    /**
     * Populate the Mapping Event details from the Mapping Event file
     *
     * @param mappingEventFile
     */
    public void readMappingEventFile(File mappingEventFile) {
        //---Make sure that the mapping event file exists
        if (mappingEventFile.exists()) {
            _logger.info(SGSMessages.getString("ServerRenameStatus_readMappingEvent",mappingEventFile.getAbsolutePath()));
            synchronized (_lock){
                state = STATE_IN_PROGRESS;
                status = STATUS_INFO;
                _logger.info(SGSMessages.getString("ServerRenameStatus_setStateSetStatus",Integer.toString(state),Integer.toString(status)));
            }
            //---Read the file into String
            BufferedReader br = null;
            String serverRenamemappingEventFileName = mappingEventFile.getAbsolutePath();
            try {
                br = new BufferedReader(new FileReader(serverRenamemappingEventFileName));

                //---mapping event feed
                mappingEventfeed = br.readLine();
                _logger.info(SGSMessages.getString("ServerRenameStatus_obtainMappingEventFeed",mappingEventfeed));
                //---JTS Server Rename Status URL
                jts_serverRenameStatusURL = br.readLine();
                _logger.info(SGSMessages.getString("ServerRenameStatus_obtainServerRenameStatusURL",jts_serverRenameStatusURL));

            } catch (IOException e) {
                status = STATUS_ERROR;
                _logger.error(ErrorMsgWithCode.getExceptionMsg("ServerRenameStatus_mappingEventFileIOErr", serverRenamemappingEventFileName), e);
                _logger.info(SGSMessages.getString("ServerRenameStatus_setStateSetStatus","",Integer.toString(status)));
            } finally {
                try {
                    if (br != null) br.close();
                } catch (IOException ex) {
                    _logger.error(ErrorMsgWithCode.getExceptionMsg("ServerRenameStatus_mappingEventFileIOErr", serverRenamemappingEventFileName), ex);
                    status = STATUS_ERROR;
                    _logger.info(SGSMessages.getString("ServerRenameStatus_setStateSetStatus","",Integer.toString(status)));
                }
            }       
        } else
            _logger.info(SGSMessages.getString("ServerRenameStatus_MappingEventNotExist"));
    }

    /**
     * A public method that checks if the server is still in the process of renaming itself
     * @return true while the rename is in progress
     */
    public boolean isInProgress()
    {
        if (STATE_IN_PROGRESS == state) 
            return true;
        else
            return false;
    }
    
    public String getMappingEventfeed() {
        return mappingEventfeed;
    }
    public String getJts_serverRebaneStstusURL() {
        return jts_serverRenameStatusURL;
    }
    
    /**
     * get state of the server rename process(ie. not started, in progress or completed)
     */
    public int getState() {
        return state;
    }
    /**
     * @param state the state to set
     */
    public void setState(int state) {
        this.state = state;
    }
    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }
    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }
    /**
     * @return the mappingEventID
     */
    public String getMappingEventID() {
        return mappingEventID;
    }
    /**
     * @param mappingEventID the mappingEventID to set
     */
    public void setMappingEventID(String mappingEventID) {
        this.mappingEventID = mappingEventID;
    }    
    
    /**
     * @return percentage the rename is completed
     */
    public String getProgress() {
        if (isInProgress()){
            return "50";
        }else if (STATE_NOT_STARTED == state){
            return "0";
        } else{
            return "100";
        }
    }

}
