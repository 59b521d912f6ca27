/*
 * Holds one shared record of the server-rename progress: a state (not started, in progress,
 * completed) and a status level. getInstance creates it lazily while holding the monitor of the
 * lock object. readMappingEventFile marks the rename as in progress and reads the mapping event
 * feed and the status URL from the first two lines of a file. getProgress turns the state into a
 * percentage.
 */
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
 * information for server rename process
 */
public class ServerRenameStatus 
{
	private static ServerRenameStatus instance = null;
	
	private static ReadWriteLock _lock = new ReentrantReadWriteLock(true);

	/**
	 * Instance fields are set when getInstance first builds the object, after the static
	 * constants, so the start values are state 0 and status 1.
	 */
	private int state = STATE_NOT_STARTED;
	private int status = STATUS_INFO;

	private String mappingEventID;
    private String mappingEventfeed;
    private String jts_serverRenameStatusURL;
    
	// Server rename state
	public static int STATE_NOT_STARTED = 0;
	public static int STATE_IN_PROGRESS = 1;
	public static int STATE_COMPLETED = 2;

	// Server rename status
	public static int STATUS_OK = 0;
	public static int STATUS_INFO = 1;
	public static int STATUS_WARNING = 2;
	public static int STATUS_ERROR = 3;
	
	

	private static final Log _logger = LogFactory.getLog(ServerRenameStatus.class.getName());

	
	private ServerRenameStatus() {
		_logger.info(SGSMessages.getString("ServerRenameStatus_init"));

		_logger.info(SGSMessages.getString("ServerRenameStatus_setStateSetStatus", 
				String.valueOf(this.state), 
				String.valueOf(this.status)));

	}
	
	public static ServerRenameStatus getInstance() {
		// Uses the intrinsic monitor of the lock object, not its read or write lock, so that only
		// one instance is ever created.
		synchronized(_lock) {
			if (instance == null)
				instance = new ServerRenameStatus();
		}
		
		return instance;
	}
	
	/*
	 * read mapping event file and get the mapping event feed
     */
    public void readMappingEventFile(File mappingEventFile) {
    	// When the file is absent, the state and the fields stay as they were and only a message
    	// is logged.
    	if (mappingEventFile.exists() ) {
    		_logger.info(SGSMessages.getString("ServerRenameStatus_readMappingEvent", mappingEventFile.getAbsolutePath()));
			synchronized(_lock) {
	    		this.state = STATE_IN_PROGRESS;
	    		this.status = STATUS_INFO;
	    		
	    		_logger.info(SGSMessages.getString("ServerRenameStatus_setStateSetStatus", 
	    				String.valueOf(this.state), 
	    				String.valueOf(this.status)));
			}
			
    		BufferedReader br = null;
    		String serverRenamemappingEventFileName = mappingEventFile.getAbsolutePath();
			try {

				br = new BufferedReader(new FileReader(serverRenamemappingEventFileName));
				// The first line is the feed and the second is the status URL; readLine returns
				// null for each line the file lacks.
				this.mappingEventfeed = br.readLine();
				_logger.info(SGSMessages.getString("ServerRenameStatus_obtainMappingEventFeed",this.mappingEventfeed));
				
				this.jts_serverRenameStatusURL = br.readLine();
				_logger.info(SGSMessages.getString("ServerRenameStatus_obtainServerRenameStatusURL",this.jts_serverRenameStatusURL));
				
			} catch (IOException e) {
				// An IO error sets the status to error but leaves the state in progress, so
				// isInProgress still returns true.
				this.status = STATUS_ERROR;
				_logger.error(ErrorMsgWithCode.getExceptionMsg("ServerRenameStatus_mappingEventFileIOErr", serverRenamemappingEventFileName), e); 
				_logger.info(SGSMessages.getString("ServerRenameStatus_setStateSetStatus", 
	    				"", 
	    				String.valueOf(this.status)));
			} finally {
				try {
					if (br != null)
						br.close();
				} catch (IOException ex) {
					_logger.error(ErrorMsgWithCode.getExceptionMsg("ServerRenameStatus_mappingEventFileIOErr", serverRenamemappingEventFileName), ex); 
					this.status = STATUS_ERROR;
					_logger.info(SGSMessages.getString("ServerRenameStatus_setStateSetStatus", 
		    				"", 
		    				String.valueOf(this.status)));
				}
			}
    		
    	} else {
    		_logger.info(SGSMessages.getString("ServerRenameStatus_MappingEventNotExist"));
    	}
    }
    
    /*
     * Check if it is in server rename in progress
     */
    public boolean isInProgress() {
    	if (ServerRenameStatus.STATE_IN_PROGRESS == this.state)
    		return true;
    	else
    		return false;
    }
    
	public String getMappingEventfeed() {
		return mappingEventfeed;
	}
	
	/**
	 * Returns the URL read from the second line of the mapping event file.
	 */
	public String getJts_serverRebaneStstusURL() {
		return jts_serverRenameStatusURL;
	}

	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMappingEventID() {
		return mappingEventID;
	}

	/**
	 * readMappingEventFile does not set the id; it only changes through this setter.
	 */
	public void setMappingEventID(String mappingEventID) {
		this.mappingEventID = mappingEventID;
	}
	
	/**
	 * Any state other than not started or in progress, including completed, reports "100".
	 */
	public String getProgress() {
		if (this.isInProgress() )
			return "50";
		else if (STATE_NOT_STARTED == this.state)
			return "0";
		else 
			return "100";
	}


   
}
