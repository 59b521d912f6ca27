package com.ibm.team.connector.scm.cc.ide.ui;

import com.ibm.team.connector.scm.cc.ide.ui.wvcm.CCProvider;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.IProvider;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropStreams;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropWrappedException;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JSEInfo;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzInfo;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzProvider;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.SaveCCInfo;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcSync;
import com.ibm.team.connector.scm.client.FB;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IBaselineSet;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Singleton that manages the synchronized streams and the saved Jazz and ClearCase information.
 *
 */
public class ClearCaseInteropManager 
{
	/**
	 * Created lazily by getInstance; the private constructor keeps this the only instance.
	 */
	private static ClearCaseInteropManager m_instance = null;
	/**
	 * Static and shared by all callers. It is created on first use by createInteropMapping or
	 * getSynchronizedStreams, and flushCache sets it back to null.
	 */
	private static ArrayList<ISynchronizedStream> m_streamList = null;
	private ArrayList<INotifyEventListener> m_notifyEventsListeners = new ArrayList<INotifyEventListener>();
	private SaveCCInfo m_ccInfo = null;
	private JazzInfo m_jazzInfo = null;
	/**
	 * Set by createInteropMapping and read through isActivatingView; true when that call had to
	 * activate the sync view itself.
	 */
	private boolean m_bActivatingView = false;
	/**
	 * While true, createInteropMapping skips validation, stream setup and workspace loading and
	 * reuses m_lastStream. resetInitStreamInfo clears both fields.
	 */
	private boolean m_bInitStreamDone = false;
	private InteropStreams m_lastStream = null;
	
	private ClearCaseInteropManager()
	{
	}
	
	/**
	 * This method is used to get an instance of the manager.
	 * 
	 * @return
	 */
	public static ClearCaseInteropManager getInstance()
	{
		if(m_instance == null)
		{
			m_instance = new ClearCaseInteropManager();
		}
		return m_instance;
	}
	
	/**
	 * This method does some initializations and triggers the creation of a SyncStream
	 * using InteropCore. It then opens the views and fires an event so that the 
	 * wizard can be launched. 
	 * 
	 * @param ccInfo
	 * @param jazzWorkspaceName
	 * @param monitor
	 * @throws InvocationTargetException
	 */
	public void createInteropMapping(SaveCCInfo ccInfo, String jazzWorkspaceName, String userBuildId,
								     JSEInfo info, boolean bStartJBE, boolean bSelectFiles, String workItemIdStr,
								     IBaselineSet initialSnapshot, IProgressMonitor monitor) throws InvocationTargetException 
	{		
		if(m_streamList == null)
		{
			m_streamList = new ArrayList<ISynchronizedStream>();
		}
		if (monitor == null)
		{
			monitor = new NullProgressMonitor();
		}
		// initInteropStreams gets 60 of the 100 progress units; loadWorkspace takes 10 and
		// setWorkItemTemplate 5.
		int subWorkForNewSyncStream = 60;
		
		SubMonitor subMon = SubMonitor.convert(monitor, 100);
		InteropStreams interopStream = null;
		SynchronizedStream newStream = null;
		
		// Only the first mapping after construction or after resetInitStreamInfo builds a new
		// InteropStreams. Later calls wrap m_lastStream in another SynchronizedStream.
		if(!m_bInitStreamDone)
		{
			//Set the sync user id and fetch the Jazz items
			m_jazzInfo.setSyncUserID(userBuildId);
			// m_jazzInfo must already be set through setJazzInfo or getJazzInfo; it is used here
			// without a null check.
			m_jazzInfo.fetchItems();
			IProvider jazzProvider = ClearCaseInteropManager.getInstance().getJazzProvider(m_jazzInfo);
		
			try
			{
				BuildClientForCcSync.validateSyncUser(((JzProvider) (jazzProvider.getWProvider())), 
													  userBuildId,ccInfo.getImportOnly(), 
													  m_jazzInfo.getProcessArea(), 
													  info.getPassword(), new FB(5, subMon));
			}
			catch(WvcmException except)
			{
				// A failed validation aborts before m_bInitStreamDone is set, so the next call
				// runs the full setup again.
				throw new InvocationTargetException(except);
			}
		
			IProvider ccProvider = ClearCaseInteropManager.getInstance().getCCProvider(ccInfo);
			
			interopStream = new InteropStreams(jazzProvider, ccProvider);
		
			//Query the import-only state in a background job
			runIsImportOnlyOnStream(interopStream);
			
			// The import-only job is only scheduled, so it may run while initInteropStreams is
			// still working.
			interopStream.initInteropStreams(ccInfo.getStreamPVOB(), jazzWorkspaceName,
											 ccInfo.getImportOnly(), initialSnapshot, subMon.newChild(subWorkForNewSyncStream));
			
			// Set only after initInteropStreams returns; if that throws, the next call starts from
			// scratch.
			m_bInitStreamDone = true;
			m_lastStream = interopStream;
		
			BuildClientForCcSync buildClient = new BuildClientForCcSync(interopStream.getInteropStreamObject());
			// Set up the Jazz build environment for the new sync stream
			try 
			{
				// Appending EMPTY_STRING turns the sleep time into its String form, e.g. 120
				// becomes "120".
				buildClient.setup(info.getInstallLoc(), info.getPassword(), (info.getNSleepTime() + 
								  InteropConstants.EMPTY_STRING), bStartJBE, new FB(15, subMon));
			}
			catch (WvcmException except) 
			{
				// Build setup errors are shown to the user but do not stop the mapping: the
				// workspace is still loaded and the stream still added.
				MessageController.showError(Messages.ClearCaseInteropManager_SETTINGUP_JAZZ_BUILD_ENV_ERROR, except);
			} 
			catch (InteropWrappedException except) 
			{
				MessageController.showError(except.getLocalizedMessage(), except.getCause());
			} 
			
			SynchronizedStream.loadWorkspace(m_jazzInfo.getJazzRepo(), jazzWorkspaceName, jazzProvider, subMon.newChild(10));
		}
		else
		{
			 interopStream = m_lastStream;
		}
		
		// Every call adds a new SynchronizedStream, even when it wraps the same InteropStreams as
		// an earlier one.
		newStream = new SynchronizedStream(interopStream);
		
		m_streamList.add(newStream);
	   
		// make sure that work item template is set pro-actively 
		newStream.setWorkItemTemplate(workItemIdStr, subMon.newChild(5));
	    // open the pending view if it is not visible already.
		ViewManager.ensureViewIsVisible(InteropConstants.PENDING_CHANGES_ID);

		// Remember whether we activated the sync view.
		boolean bWasViewActive = ViewManager.isViewActivated(InteropConstants.SYNC_VIEW_ID);
		// True only when this call is the one that activates the sync view.
		m_bActivatingView = !bWasViewActive;
		
		// open the sync stream view
		ViewManager.ensureViewIsVisible(InteropConstants.SYNC_VIEW_ID);
		
		// fire the event to inform the listeners of the new sync stream.
		fireNotifyEvent(new NotifyEvents(bSelectFiles ? EventTypes.NEW_SYNC_PAIR_START_WIZARD 
													  : EventTypes.NEW_SYNC_PAIR, newStream));
	}
	
	/**
	 * Fetches all synchronized streams from the repository, logging in first if needed.
	 * 
	 * @param jazzInfo
	 * @param monitor
	 * @return the streams, or null if the login failed or no provider is available
	 */
	public Collection<ISynchronizedStream> getSynchronizedStreams(JazzInfo jazzInfo, IProgressMonitor monitor) {

		if (m_streamList == null) {
			m_streamList = new ArrayList<ISynchronizedStream>();
		}
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		SubMonitor subMon = SubMonitor.convert(monitor, 100);

		// Use the cached Jazz information if it equals the given one
		if (jazzInfo.equals(m_jazzInfo)) {
			// An equal info is swapped for the cached instance, so fetchItems works on the object
			// the manager holds.
			jazzInfo = m_jazzInfo;
		}
		
		jazzInfo.fetchItems();
		ITeamRepository jazzRepo = jazzInfo.getJazzRepo();
		
		// If we are not logged in, try to log in. If that fails, show the error and return null.
		if(!jazzRepo.loggedIn())
		{
			try
			{
				// Login takes 10 of the 100 units; the remaining work is reset to 75 below.
				jazzRepo.login(subMon.newChild(10));
			}
			catch(TeamRepositoryException except)
			{
				MessageController.showError(NLS.bind(Messages.ClearCaseInteropManager_CANT_LOGIN_REPO_DUE_TO_ERROR, jazzRepo.getName()), except);
				// Returns null, not an empty collection, so callers must check for null.
				return null;
			}
			catch(OperationCanceledException except)
			{
				MessageController.showError(NLS.bind(Messages.ClearCaseInteropManager_LOGIN_OP_CANCELED_BY_USER_ERROR, jazzRepo.getName()), null);
				return null;
			}
		}

		IProvider jazzProviderInst = getJazzProvider(jazzInfo);
		ArrayList<ISynchronizedStream> tmpList = new ArrayList<ISynchronizedStream>();

		if (jazzProviderInst == null) {
			return null;
		}
		try 
		{
			subMon.setWorkRemaining(75);
			ArrayList<StreamWrapper> list = jazzProviderInst.getAllClonedStreams(subMon.newChild(25));
	
			if (subMon.isCanceled()) 
			{
				throw new OperationCanceledException();
			}
			
			// The size check avoids division by zero on an empty list. With 3 streams each gets
			// 75/3 = 25 units; with 4, integer division gives 18.
			int nWorkChunk = 75/(list.size() == 0 ? 1 : list.size());
			for (StreamWrapper str : list) 
			{
				SynchronizedStream newStr = new SynchronizedStream();
				// Streams whose populateFields returns false are dropped, so the merge below
				// treats them as gone.
				if(newStr.populateFields(str, jazzInfo, subMon.newChild(nWorkChunk)))
				{
					tmpList.add(newStr);
				}
			}
		} finally 
		{
			// Runs on cancellation too, so the monitor is completed before
			// OperationCanceledException propagates.
			subMon.done();
		}
		
		// Held objects are kept, with their monitoring jobs, wherever an equal stream was fetched.
		// Matching relies on equals of the stream class.
		if((m_streamList != null) && (tmpList != null))
		{
			// remove monitor jobs for streams that are not in new list
			Iterator<ISynchronizedStream> iter = m_streamList.iterator();
			while (iter.hasNext()) {
				ISynchronizedStream str = iter.next();
				if (!tmpList.contains(str)) 
				{
					str.cancelMonitoringJob();
					// Removal goes through the iterator, because m_streamList.remove inside this
					// loop would throw ConcurrentModificationException.
					iter.remove();
				}
			}
			// refresh the existing streams from the newly fetched ones
			for (ISynchronizedStream str : m_streamList) 
			{
				int nIndex = tmpList.indexOf(str);
				if (nIndex >= 0) 
				{
					// The held instance is updated from the fetched one instead of being replaced.
					str.refreshInteropStreams(tmpList.get(nIndex));					
				}
			}
			
			// Only streams not already held are added, so the list has no duplicates under equals.
			for (ISynchronizedStream str: tmpList) 
			{
				if (!m_streamList.contains(str)) 
				{
					m_streamList.add(str);
				}				
			}
		}
		
		// always return a copy of the list, so that users don't modify it
		return new ArrayList<ISynchronizedStream>(m_streamList);
	}
	
	/**
	 * Runs isImportOnly off the calling thread as a hidden system job at interactive priority; the
	 * job always reports OK.
	 */
	private void runIsImportOnlyOnStream(final InteropStreams stream)
	{
		Job job = new Job(InteropConstants.EMPTY_STRING) 
		{

			@Override
			protected IStatus run(IProgressMonitor monitor) 
			{
				stream.isImportOnly();
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.INTERACTIVE);
		job.setSystem(true);
		job.schedule();
	}
	
	/**
	 * This method will cleanup the data in use by code when invoked.
	 * 
	 */
	public void flushCache() 
	{
		if (m_streamList != null) 
		{
			for (ISynchronizedStream str : m_streamList) 
			{
				str.cancelMonitoringJob();
			}
			// Both entry points recreate an empty list after this. m_bInitStreamDone and
			// m_lastStream stay as they are; resetInitStreamInfo clears them.
			m_streamList = null;
		}
	}
	
	public void addNotifyEventsListener(INotifyEventListener listener)
	{
		m_notifyEventsListeners.add(listener);
	}
	
	public void removeNotifyEventsListener(INotifyEventListener listener)
	{
		m_notifyEventsListeners.remove(listener);
	}
	
	/**
	 * Listeners run synchronously on the calling thread in the order they were added. They must
	 * not add or remove listeners from handleNotifyEvent, or the iterator throws.
	 */
	public void fireNotifyEvent(NotifyEvents event)
	{
		Iterator<INotifyEventListener> iter = m_notifyEventsListeners.iterator();
		
		while(iter.hasNext())
		{
			INotifyEventListener listener = iter.next();
			listener.handleNotifyEvent(event);
		}
	}
	
	/**
	 * Returns null until Jazz info has been set or loaded.
	 */
	public ITeamRepository getJazzRepository()
	{
		ITeamRepository jazzRepo = null;
		
		if(m_jazzInfo != null)
		{
			jazzRepo = m_jazzInfo.getJazzRepo();
		}
		
		return jazzRepo;
	}
	
	public void setJazzInfo(JazzInfo info)
	{
		// Only a non-null info that differs under equals replaces the cache and is saved; an equal
		// info is ignored.
		if(info != null && !(info.equals(m_jazzInfo)))
		{
			m_jazzInfo = info;
			
			InteropPlugin.getDefault().saveJazzInfo(info);
		}
	}
	
	/**
	 * Falls back to the plugin's saved info, accepted only when both repository and process area
	 * strings are non-null and non-empty; otherwise returns null.
	 */
	public JazzInfo getJazzInfo()
	{
		JazzInfo info = null;
		if(m_jazzInfo != null)
		{
			info = m_jazzInfo;
		}
		else
		{
			JazzInfo oldInfo = InteropPlugin.getDefault().getSavedJazzInfo();
			if(oldInfo != null && oldInfo.getJazzRepoAsString() != null 
			   && !(oldInfo.getJazzRepoAsString().equals(InteropConstants.EMPTY_STRING)) 
			   && oldInfo.getProcessAreaAsString() != null 
			   && !(oldInfo.getProcessAreaAsString().equals(InteropConstants.EMPTY_STRING)))
			{
				// Adopting the saved info also caches it and saves it again.
				setJazzInfo(oldInfo);
				info = oldInfo;
			}
		}
		return info;
	}
	
	public IProvider getJazzProvider(JazzInfo info)
	{
		/*
		 * Fall back to the cached or saved info when the given one is missing or incomplete. 
		 */
		if(info == null)
		{
			info = m_jazzInfo;
		}
		// An info missing its repository or process area string is replaced by the cached or saved
		// info, which may itself be null.
		if(info == null || info.getJazzRepoAsString() == null 
		   || info.getProcessAreaAsString() == null)
		{
			info = getJazzInfo();
		}
		
		// A new provider is built on every call; nothing is cached.
		return (new JazzProvider(info));
	}
	
	public IProvider getCCProvider(SaveCCInfo info)
	{
		if(info == null)
		{
			info = m_ccInfo;
		}
		
		// A null argument falls back to m_ccInfo, and a new CCProvider is built on every call.
		return (new CCProvider(info));
	}
	
	public void setCCInfo(SaveCCInfo ccInfo)
	{
		// Null is ignored; any other value is cached and saved by the plugin.
		if(ccInfo != null)
		{
			m_ccInfo = ccInfo;
			InteropPlugin.getDefault().saveCCInfo(ccInfo);
		}
	}
	/**
	 * @return Returns the ClearCase info saved by the plugin.
	 */
	public SaveCCInfo getSaveCCInfo() 
	{
		// Reads the plugin's saved info, not m_ccInfo.
		return InteropPlugin.getDefault().getSavedCCInfo();
	}
	
	public boolean isActivatingView()
	{
		return m_bActivatingView;
	}
	
	public void setIsActivatingView(boolean bActivatingView)
	{
		m_bActivatingView = bActivatingView;
	}
	
	/**
	 * Makes the next createInteropMapping call validate again and build a new InteropStreams.
	 */
	public void resetInitStreamInfo()
	{
		m_bInitStreamDone = false;
		m_lastStream = null;
	}
}
