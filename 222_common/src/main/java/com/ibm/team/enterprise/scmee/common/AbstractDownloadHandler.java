/*
 * Writes downloaded file content into a local share's file storage, or only drains the stream when
 * writing is skipped, and records the content hash and size in a DeferredFileLoadInformation.
 * downloadStreamAcquired resets that record and wraps the stream so a digest is computed while it
 * is read. It then builds file options, adding extra properties and a timestamp property when
 * needed, and creates or overwrites the storage between the subclass's switchAuth and unSwitchAuth
 * calls. If the write does not complete, the partial storage is deleted, the error is logged and a
 * TeamRepositoryException is thrown. downloadFailed records the failure and, when the root cause
 * is deleted content, replays the same path with a placeholder stream.
 */
package com.ibm.team.enterprise.scmee.common;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugStack;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogField;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.scmee.common.nls.SCMEEMessages;
import com.ibm.team.filesystem.client.FileDownloadHandler;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.IFileOptions;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.IShareableInternal;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.internal.api.storage.FileOptionsFactory;
import com.ibm.team.filesystem.client.internal.content.DeletedContent;
import com.ibm.team.filesystem.client.operations.IDownloadListener;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.internal.repository.rcp.streams.DigestComputingInputStream;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Subclasses supply only the identity switching around the storage write; all download handling is
 * done here.
 */
public abstract class AbstractDownloadHandler extends FileDownloadHandler
{
	private static	final	String				cls						= AbstractDownloadHandler.class.getSimpleName();

	private static final Log	LOG	= LogFactory.getLog(AbstractDownloadHandler.class);

	private final IShareableInternal shareable;
    private final DeferredFileLoadInformation downloadInfo;
    /**
     * When true, the stream is only read to its end so the digest and size are still computed, and
     * nothing is written or deleted locally.
     */
    private final boolean skipWrite;
    private final IDownloadListener downloadMonitor;
    private final Shed shed;
    
	/**
	 * Passed unchanged to switchAuth and unSwitchAuth; it is null when built through the
	 * constructors that omit it.
	 */
	private final	IThreadOwner			threadOwner;

	/**
	 * May be null or empty; when present, its entries are merged over the file's own option
	 * properties, replacing equal keys.
	 */
	private final Map<String, String> additionalProperties;	// all additional properties to be added to file

    // Debug support
	private final	IDebugger		dbg;
	private final	boolean			debug;
	private final	boolean			trace;

    /**
     * Construct a download handler.
     */
    public AbstractDownloadHandler(IShareableInternal shareable, DeferredFileLoadInformation downloadInfo,
        IDownloadListener downloadListener, boolean skipWrite, Shed shed)
    {
    	// Delegates to the full constructor with no thread owner and no additional properties.
    	this (shareable, downloadInfo, downloadListener, skipWrite, shed, null, null);
    }
    
    public AbstractDownloadHandler(IShareableInternal shareable, DeferredFileLoadInformation downloadInfo,
            IDownloadListener downloadListener, boolean skipWrite, Shed shed, IThreadOwner threadOwner)
    {
    	this (shareable, downloadInfo, downloadListener, skipWrite, shed, threadOwner, null);
    }
    
    /**
     * Construct a download handler.
     */
    public AbstractDownloadHandler(IShareableInternal shareable, DeferredFileLoadInformation downloadInfo,
            IDownloadListener downloadListener, boolean skipWrite, Shed shed, Map<String, String> additionalMD)
    {
    	this (shareable, downloadInfo, downloadListener, skipWrite, shed, null, additionalMD);
    }
    
    /**
     * Construct a download handler.
     */
    public AbstractDownloadHandler(IShareableInternal shareable, DeferredFileLoadInformation downloadInfo,
        IDownloadListener downloadListener, boolean skipWrite, Shed shed, IThreadOwner threadOwner, Map<String, String> additionalMD)
    {
        this.shareable = shareable;
        this.downloadInfo = downloadInfo;
        this.skipWrite = skipWrite;
        this.downloadMonitor = downloadListener;
        this.shed = shed;
        this.threadOwner = threadOwner;
        this.additionalProperties = additionalMD;
        
        // The debug and trace flags are read once here, so they stay fixed for the handler's
        // lifetime.
        this.dbg = SCMEEStorageManager.getCommonDbg();
        this.debug = dbg.isDebug();
        this.trace = dbg.isTrace();
        
        if (debug)
			Debug.setup(dbg, cls);
		
        if (trace)
			DebugStack.setup(dbg, cls);
		
    }

    public void downloadStreamAcquired(IFileItemHandle item, IFileContent content, InputStream in)
        	throws TeamRepositoryException
    {
    	// The name is computed only when the debugger is on; otherwise it stays null.
    	final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
		if (debug)
			Debug.enter(dbg, cls, mnm);
		
        // Two slots keep a failure in restoring the identity from hiding the download failure;
        // only downloadException is rethrown, while the other is just logged.
        Exception downloadException = null;
        Exception unswitchException = null;
        
        try
        {
	        // Clears any earlier failure, hash and size so that a repeated call, as from
	        // downloadFailed, starts from a clean record.
	        downloadInfo.reset();
	        if (downloadMonitor != null) downloadMonitor.downloadStarted(shareable.getSandbox().getRoot(),
	            shareable.getLocalPath(), downloadInfo.getContent().getEstimatedConvertedLength());
	        
	        boolean completed = false;
	        try
	        {
	            // The hash and byte count accumulate as bytes are consumed, whether by the storage
	            // write or by read.
	            DigestComputingInputStream inStream = ContentHash.getDigestComputingStream(in);
	            
	            if (skipWrite)
	            {
	                assert skipWrite;
	                read(inStream);
	            }
	            else
	            {
					boolean hasAdditional = additionalProperties != null && ! additionalProperties.isEmpty();
					long time = downloadInfo.getModificationStampToProcess();
					
					// override with modified file options - if necessary
					IFileOptions fileOptions;
					// With no extra properties and no timestamp to apply, the file's own options
					// are used unchanged.
					if (!hasAdditional && time == -1) {
						fileOptions = downloadInfo.getFileOptions();
					} else {
						IFileOptions options = downloadInfo.getFileOptions();
						Map<String, String> properties = options.getProperties ();
						// The map is presized for all entries; for example, 3 existing properties,
						// 2 additional ones and a timestamp give a capacity of 6.
						int size = 0;
						if (hasAdditional)
							size += additionalProperties.size();
						if (time != -1)
							size += 1;
						Map<String, String> enhancedProperties = new HashMap<String, String> (properties.size () + size);
						// Order matters: existing properties go in first, additional ones override
						// them, and the timestamp entry overrides any same key last.
						enhancedProperties.putAll(properties);
						if (hasAdditional)
							for (Map.Entry<String, String> entry : additionalProperties.entrySet())
								enhancedProperties.put(entry.getKey(), entry.getValue());
						if (time != -1)
							enhancedProperties.put("PrivateZOSProp_Timestamp", Long.toString (time, 10));	// reset modification timestamp after successful retrieve
						// The new options keep the original line delimiter and encoding and differ
						// only in the property map.
						fileOptions = FileOptionsFactory.getFileOptions (false, options.getLineDelimiter(), options.getCharacterEncoding(), enhancedProperties);
					}
					
					try
					{
						// The switch sits inside the try, so a failing switch is recorded as the
						// download error and unSwitchAuth still runs in finally.
						switchAuth(threadOwner);
						// A missing file is created; an existing one has its contents replaced
						// through the shed.
						if (!downloadInfo.getShareable().getFileStorage().exists(null)) {
							downloadInfo.getShareable().getFileStorage().create(fileOptions, inStream, null);
						} else {
							downloadInfo.getShareable().getFileStorage().setContents(fileOptions, inStream, shed, null);
						}
					} catch (Exception e) {
						downloadException = e;
					} finally {
						try {
							// Runs even when the switch or the write threw, so the thread never
							// keeps the replacement identity.
							unSwitchAuth(threadOwner);
						} catch (Exception e) {
							unswitchException = e;
						}	
					}
	            }

	            // The digest is read only after the stream has been fully consumed. A read failure
	            // in the skip path throws to the outer catch, so completed stays false.
	            if (downloadException == null)
	            {
	            	downloadInfo.setContentUpdated(ContentHash.valueOf(inStream.getFinalDigest()), inStream.getContentSize());
	            	completed = true;
	            }	            	
	        }
	        finally
	        {
	            // Removes any partially written file when writing was attempted and did not
	            // complete. If delete itself throws, that exception reaches the outer catch and
	            // becomes the reported error.
	            if (!completed && !skipWrite)
	            {
	            	IFileStorage victim = shareable.getFileStorage();
                    victim.delete(shed, null);
	            }
	        }
	        
        } catch (Exception e) {
        	// Catches failures from reset, the listener, the read, the digest or the cleanup
        	// delete, so they are all logged and rethrown below.
        	downloadException = e;
        }

        // An identity restore failure is logged but not thrown; the method can still return
        // normally if the download itself succeeded.
        if (unswitchException != null) {
        	String errorMessage = NLS.bind(SCMEEMessages.DownloadHandler_0, shareable.getFullPath().toString(), new Object[] {unswitchException.getMessage()});
		
			LogUtility.logError(LOG, unswitchException, errorMessage);
        }
        
        if (downloadException != null) // report error to log
        {
        	String errorMessage;
			// File system errors are reported with the repository path of the item, which may be
			// null if it cannot be resolved; other errors use the local full path.
			if (downloadException instanceof FileSystemException) {
				errorMessage = NLS.bind(SCMEEMessages.DownloadHandler_1, getFullName(item), new Object[] {downloadException.getMessage()});
            } else {
				errorMessage = NLS.bind(SCMEEMessages.DownloadHandler_0, shareable.getFullPath().toString(), new Object[] {downloadException.getMessage()});
            }
		
			LogUtility.logError(LOG, downloadException, errorMessage);
			
		    // Throwing here skips the debug leave call below.
		    throw new TeamRepositoryException(errorMessage, downloadException);
        }

		if (debug)
			Debug.leave(dbg, cls, mnm);
    }

    /**
     * Records the failure and, only when the root cause is deleted content, writes a placeholder
     * file so the load can still complete.
     */
    public void downloadFailed(IFileItemHandle item, IFileContent content, Exception e)
    {
    	final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
		if (debug)
			Debug.enter(dbg, cls, mnm);

		downloadInfo.setFailure(e);
        if (DeletedContent.isRootCauseDeletedContent(e))
        {
            // The placeholder stream uses the same encoding that getFileOptions will apply.
            InputStream in = DeletedContent.getDeletedContentInputStream(downloadInfo.getEncoding());
            try
            {
                // This call resets the record, which clears the failure set above. On success, the
                // placeholder's digest is replaced by the real content's hash and raw length, and
                // the file is marked deleted.
                downloadStreamAcquired(item, content, in);
                downloadInfo.setContentUpdated(content.getHash(), content.getRawLength());
                downloadInfo.setContentDeleted();
            }
            catch (TeamRepositoryException rethrown)
            {
                // Restores the original failure; the exception from the placeholder write is
                // dropped.
                downloadInfo.setFailure(e);
            }
        }
		if (debug)
			Debug.leave(dbg, cls, mnm);
    }

    /** Read the entire contents of this stream. */
    private static void read(InputStream in) throws IOException
    {
        // One reusable buffer; the bytes are discarded and only the wrapped stream's side effects
        // matter.
        final byte[] b = new byte[16000];
        try
        {
            while (in.read(b) != -1)
            {
            	// keep going
            }
        }
        finally
        {
            try
            {
                // The stream is closed even if a read throws, and close errors never replace a
                // read error.
                in.close();
            }
            catch (IOException e)
            {
                // don't care
            }
        }
    }
    
    /**
     * Resolve the full path of the file item for use in log messages.
     */
    private String getFullName(IFileItemHandle fileItem)
    {
    	final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
		if (debug)
			Debug.enter(dbg, cls, mnm);
		
	    String fullName = null;
	    
	    // Any failure while resolving the path is logged at info level and null is returned, so
	    // the caller's error message still gets built.
	    try
    	{
	    	// file item information
	    	IComponentHandle component = downloadInfo.getFileAreaUpdate().getComponent();
	    	// The component's origin is cast directly to a repository, and the descriptor's
	    	// connection handle to a workspace handle below.
	    	ITeamRepository repository = (ITeamRepository)component.getOrigin();
	    	
	    	IWorkspaceHandle workspace       = (IWorkspaceHandle)downloadInfo.getSharingDescriptor().getConnectionHandle();
	    	IWorkspaceManager wm             = SCMPlatform.getWorkspaceManager(repository);
	    	IWorkspaceConnection wsConnection = wm.getWorkspaceConnection(workspace, null);
	    		        
	    	fullName = SCMEEUtils.getFileFullPath(wsConnection, component, fileItem, null);
	    }
	    catch (Exception e) {
	    	// ideally, log message would have been created based on this info - but no need to throw exception
	    	LogUtility.logInfo(LOG, e, e.getMessage());
	    }
	    
	    if (debug)
			Debug.leave(dbg, cls, mnm, LogField.valueOf(fullName));
	    
	    return fullName;
    }
    
    /**
     * Switch current thread to the temporary replacement identity.
     */
    public abstract void switchAuth(IThreadOwner threadOwner) throws Exception;
    
    /**
     * Reset current thread back to its original identity.
     */
    public abstract void unSwitchAuth(IThreadOwner threadOwner) throws Exception;
}
