/*
 * Creates a WVCM ClearCase workspace provider from saved connection settings and wraps lookups of
 * ClearCase streams and attribute types on it. The first constructor turns a SaveCCInfo into
 * provider init arguments, with an extra branch for triple-set storage locations, and reports
 * failures through MessageController instead of throwing. The stream methods query the root stream
 * of the held provider and report progress to an optional monitor. The static text tests classify
 * stream selector strings as UCM, branch type or label type by looking for fixed markers.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wvcm;

import com.ibm.rational.wvcm.ct.CTProvider;
import com.ibm.rational.wvcm.factory.PluginProviderFactory;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.LabelBranchStream;
import com.ibm.team.connector.scm.cc.ide.ui.MessageController;
import com.ibm.team.connector.scm.cc.ide.ui.StreamWrapper;
import com.ibm.team.connector.scm.cc.ide.ui.common.TripleSetStr;
import com.ibm.team.connector.scm.operations.ConnectorOps;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.wvcm.ProviderFactory;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Stream;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class CCProvider implements IProvider
{
    /**
     * Stays null when the first constructor fails to create the provider; the lookup methods use
     * it without a check.
     */
    private WorkspaceProvider m_provider = null;
    public static final String PROVIDER_NAME = "com.ibm.rational.wvcm.ct.CTProvider"; //$NON-NLS-1$
    
    private static final String STG_LOC_KEY = "com.ibm.rational.wvcm.ct.STG_LOC";
	private static final String USER_ID_KEY = "com.ibm.rational.wvcm.ct.CLEARCASE_LOGIN_NAME";
	private static final String TRIPLE_SET_KEY = "com.ibm.rational.wvcm.ct.TRIPLE_SET";
    private static final String TRIPLE_SET_HOST_KEY = "com.ibm.rational.wvcm.ct.HOST";
    private static final String TRIPLE_SET_HPATH_KEY = "com.ibm.rational.wvcm.ct.HPATH";
    private static final String TRIPLE_SET_GPATH_KEY = "com.ibm.rational.wvcm.ct.GPATH";
	
    /**
     * Maps each provider init argument to the key it is stored under in the init table.
     */
    public enum providerInitArgs
    {
        STG_LOC(STG_LOC_KEY),
        USER_ID(USER_ID_KEY),
        BASELINE_ATTRIBUTE("com.ibm.team.importer.BASELINE_ATTRIBUTE"), //$NON-NLS-1$
        TRIPLE_SET(TRIPLE_SET_KEY),
        TRIPLE_SET_HOST(TRIPLE_SET_HOST_KEY),
        TRIPLE_SET_HPATH(TRIPLE_SET_HPATH_KEY),
        TRIPLE_SET_GPATH(TRIPLE_SET_GPATH_KEY),
        IS_UCM_STREAM("com.ibm.team.connector.scm.cc.ide.ui.IS_UCM_STREAM");
        
        private String m_keyString;
        providerInitArgs(String keyString)
        {
            m_keyString = keyString;
        }
        
        public String getKeyString()
        {
            return m_keyString;
        }
    	
    }

    /**
     * Stored under the triple-set key to switch the provider into triple-set mode.
     */
    private static final String TRIPLE_SET_VALUE = Boolean.TRUE.toString();; 
	/**
	 * Each kind of selector can be marked in either of two spellings, and any one match is enough.
	 */
	private static final String UCM_STREAM_TEXT1 = "STREAM|";
	private static final String UCM_STREAM_TEXT2 = "stream:";
	private static final String BASECC_BRTYPE_TEXT1= "|BRTYPE";
	private static final String BASECC_BRTYPE_TEXT2= "|brtype:";
	private static final String BASECC_LBTYPE_TEXT1= "|LBTYPE";
	private static final String BASECC_LBTYPE_TEXT2= "|lbtype:";
    private static final String IS_UCM_STREAM_KEY = "com.ibm.team.connector.scm.cc.ide.ui.IS_UCM_STREAM";
	
	/**
	 * Builds the init table and creates the provider, leaving m_provider null on any failure.
	 */
	public CCProvider(SaveCCInfo info)
	{
        Throwable exception = null;
        
		ProviderFactory.Callback ccCallback;
		m_provider = null;
		ccCallback = CCProvider.getCCProviderCallback();
	
		Hashtable<String, String> ccInitArgs = new Hashtable<String,String>();
	    
		String stgLoc = info.getStgLoc();
		
		//Check for triple set storage location first
		TripleSetStr tripleSetStr = new TripleSetStr(stgLoc);
		boolean bIsTripleSet = tripleSetStr.isTripleSetStr();
		

		try
		{
            // A triple-set location also passes its host and both path parts as separate
            // arguments.
            if (bIsTripleSet)
            {
                ccInitArgs.put(TRIPLE_SET_KEY,TRIPLE_SET_VALUE);
                ccInitArgs.put(TRIPLE_SET_HOST_KEY,tripleSetStr.getHost());
                ccInitArgs.put(TRIPLE_SET_HPATH_KEY,tripleSetStr.getHpath());
                ccInitArgs.put(TRIPLE_SET_GPATH_KEY,tripleSetStr.getGpath());
            }
            
            // For a triple set, only the storage pathname parsed from it is passed as the storage
            // location, not the whole string.
            ccInitArgs.put(STG_LOC_KEY,bIsTripleSet?tripleSetStr.getStgPathname():info.getStgLoc());
			ccInitArgs.put(USER_ID_KEY,info.getUserId());
			// Set to "true" unless the stream PVOB names a label/branch stream type.
			ccInitArgs.put(IS_UCM_STREAM_KEY,Boolean.toString(!LabelBranchStream.isLabelBranchStreamType(info.getStreamPVOB())));
			ccInitArgs.put("com.ibm.team.connector.scm.LINE_DELIMITER",info.getLineDelimiter());
			// Hashtable rejects null values, so a null user ID or line delimiter fails here and is
			// reported by the generic catch below.
			m_provider = (WorkspaceProvider)PluginProviderFactory.pluginCreateProvider(PROVIDER_NAME,ccCallback,ccInitArgs);			
		}
		catch (WvcmException e)
		{
            exception = e;
		}
        catch (Exception e) 
        {
            exception = e;
        }
        finally
        {
            // Errors are shown to the user, not rethrown, so callers must check getWProvider() for
            // null.
            if (exception != null)
            {
                MessageController.showError(Messages.CCProvider_CREATING_CC_PROVIDER_ERROR, exception);
            }
        }	    
	}
	public CCProvider(WorkspaceProvider wp)
	{
		m_provider = wp;
	}
    /**
     * Returns null if the monitor is already canceled, if the search fails, or if it finds no
     * streams; otherwise each stream is wrapped in a StreamWrapper.
     */
    public ArrayList<StreamWrapper> getAllStreams(IProgressMonitor monitor)
    {
	    ArrayList<StreamWrapper> allStreams = new ArrayList<StreamWrapper>();
	    ResourceList.ResponseIterator<Resource> allStreamsIter = null; 
	    
        if (monitor != null)
        {
            if (monitor.isCanceled())
            {
                return null;
            }
        }

        //Get all the ClearCase streams	    
		try
		{
		    Stream myStream = m_provider.stream(m_provider.rootLocation());
		    allStreamsIter = myStream.doFindAll(StreamWrapper.ALL_CC_STREAM_PROPERTIES);
		}
		catch (WvcmException exception)
		{
            MessageController.showError(Messages.CCProvider_FINDING_ALL_CC_STREAMS_ERROR, exception);
		}
        if (monitor != null)
		{
			monitor.worked(100);
		}

		// An empty result gives null, not an empty list.
		if (allStreamsIter != null && allStreamsIter.hasNext())
		{
	        //load their attributes into memory
	        while (allStreamsIter.hasNext())
	        {
	            // A stream that fails to load is reported and skipped, and the loop goes on with
	            // the rest.
	            Throwable except = null;
				try
				{
					allStreams.add(new StreamWrapper((Stream)allStreamsIter.next()));
				}
				catch (NoSuchElementException exception)
				{
					except =  exception;
				}
				catch (WvcmException exception)
				{
					except = exception;
				}
				finally
				{
				    if (except != null)
				    {
			            MessageController.showError(Messages.CCProvider_ADDING_ALL_CC_STREAMS_ERROR, except);
				    }
				}
	        }
			return allStreams; 
		}
		else
		{
		    return null; 
		}
	}    
    
    
    public WorkspaceProvider getWProvider()
    {
        return m_provider;    
    }

    /**
     * Each call gives a new callback with empty credentials that refuses any login retry.
     */
    public static ProviderFactory.Callback getCCProviderCallback()
    {
        return new InteropCallback(new InteropNullAuthentication());
    }

    public ArrayList<StreamWrapper> getAllClonedStreams(IProgressMonitor monitor)
    {
        return null;
    }
    
    /**
     * Resolves a stream by setting the display name on a root-stream proxy and then reading its
     * properties with doFind.
     */
    public Stream lookupStreamFromName(String streamName, IProgressMonitor monitor) throws InteropWrappedException
    {
        //if the user canceled, exit now
        if (monitor != null)
        {
            if (monitor.isCanceled())
            {
                return null;
            }
        }
        SubMonitor subMon = SubMonitor.convert(monitor,100);
        subMon.setTaskName(Messages.CCProvider_FETCHING_STREAM_TASK);
        Stream myStream = null;
        WvcmException exception = null;
        
		try
		{
		    myStream = m_provider.stream(m_provider.rootLocation());
            myStream.setDisplayName(streamName);
		    myStream = (Stream)myStream.doFind(StreamWrapper.ALL_CC_STREAM_PROPERTIES);
		}
		catch (WvcmException except)
		{
			exception = except;
		}
		
		if (monitor != null)
		{
			monitor.worked(100);
		}
		if (exception == null && myStream != null)
		{
			// A cancel during the lookup is only noticed after it succeeds, and then it throws
			// instead of returning the stream.
			if (monitor != null && monitor.isCanceled())
			{
				throw new OperationCanceledException();
			}
			return myStream;
		}
		// Any failure becomes CC_STREAM_NOT_FOUND, with the provider's message when one was
		// thrown, or a formatted not-found message otherwise.
		String msg = InteropConstants.EMPTY_STRING;
		InteropWrappedException.ExceptionCode code = InteropWrappedException.ExceptionCode.CC_STREAM_NOT_FOUND;
		if (exception != null)
		{
			msg = exception.getLocalizedMessage();
		}
		else if (myStream == null)
		{
			msg =  NLS.bind(Messages.CCProvider_FINDING_CC_STREAM_ERROR, streamName,
                new Object[]{ "cleartool describe stream:", streamName });
		}
		throw new InteropWrappedException(msg, exception,code);
    }
	/**
	 * For example "STREAM|dev" and "stream:dev@\pvob" both give true; text must not be null.
	 */
	public static final boolean isUcm(String text)
    {
    	if (text.contains(UCM_STREAM_TEXT1) || text.contains(UCM_STREAM_TEXT2))
    	{
    		return true;
    	}
    	return false;
    }
	public static final boolean isBaseCC(String text)
    {
    	if (isBrType(text) || isLbType(text))
    	{
    		return true;
    	}
    	return false;
    }
	public static final boolean isBrType(String text)
    {
    	if (text.contains(BASECC_BRTYPE_TEXT1) || text.contains(BASECC_BRTYPE_TEXT2))
    	{
    		return true;
    	}
    	return false;
    }
	public static final boolean isLbType(String text)
    {
    	if (text.contains(BASECC_LBTYPE_TEXT1) || text.contains(BASECC_LBTYPE_TEXT2))
    	{
    		return true;
    	}
    	return false;
    }
	/**
	 * For "x|lbtype:REL1", the marker starts at index 1 and is 8 long, so the label is the text
	 * from index 9: "REL1".
	 */
	public static final String getLabelFromStreamPath(String path)
	{
		if (!isLbType(path))
		{
			return InteropConstants.EMPTY_STRING;
		}
		return path.substring(path.indexOf(BASECC_LBTYPE_TEXT2)+BASECC_LBTYPE_TEXT2.length());
	}
	/**
	 * Wraps a WvcmException as CC_ATTYPE_NOT_FOUND, and always marks the sub-monitor done.
	 */
	public void validateAttype(String atTypeSelector, IProgressMonitor monitor) throws InteropWrappedException {
		SubMonitor subMon = SubMonitor.convert(monitor,100);
        subMon.setTaskName(Messages.CCProvider_FINDING_CC_ATTYPE_TASK);
        // Requires the held provider to be a CTProvider.
        CTProvider ctp = (CTProvider)m_provider;
		try {
			ConnectorOps.validateAttype(ctp, atTypeSelector);			
		} catch (WvcmException e) {
			throw new InteropWrappedException(e.getMessage(), e, InteropWrappedException.ExceptionCode.CC_ATTYPE_NOT_FOUND);
		}
		finally
		{
			subMon.done();
		}

	}

 
}
