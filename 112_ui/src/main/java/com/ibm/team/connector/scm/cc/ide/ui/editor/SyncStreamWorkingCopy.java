package com.ibm.team.connector.scm.cc.ide.ui.editor;

import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.MessageController;
import com.ibm.team.connector.scm.cc.ide.ui.common.WorkItemWrapper;
import com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard.InstallLocationPart;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.CCProvider;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropWrappedException;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.parts.AbstractSimpleWorkingCopy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;

/**
 * Editor working copy for one synchronized stream. Each editable field is held as an original
 * value plus a pending new value, and the getters return the new value when it is non-null. A new
 * value is kept only while it differs from the original, so a null new value means "unchanged".
 */
public class SyncStreamWorkingCopy extends AbstractSimpleWorkingCopy implements IListener, IRefreshEditorIfNotDirty {
	/**
	 * Keys passed to notifyListeners so listeners can tell which visible value, or the busy flag,
	 * has changed.
	 */
	public enum PROPERTY {
		STATUS,
		INSTALL_LOCATION,
		CC_STREAM,
		CC_WORKSPACE,
		CC_CI_COMMENT,
		CC_STREAM_LOCKED,
		JAZZ_STREAM,
		JAZZ_MERGE_WORKSPACE,
		JAZZ_CLONE_WORKSPACE,
		JAZZ_SYNC_USERID,
		JAZZ_WORK_ITEM_ID,
		BUSY
	};
	/**
	 * Chooses whose initialization arguments getInitArgs copies: this side's (Jazz) or that side's
	 * (ClearCase).
	 */
	private enum Provider {
		JAZZ,
		CLEARCASE
	};
	
	private ISynchronizedStream m_stream;
	private final PartSiteJobRunner m_runner;
	private final Display m_display;
	
	/**
	 * True while a background load, unlock, workspace creation or save is in progress. It is
	 * changed only through setBusy, which notifies PROPERTY.BUSY.
	 */
	private boolean m_bBusy;
	
	//original and new status message
	private String m_originalStatusMsg = InteropConstants.EMPTY_STRING;
	private String m_newStatusMsg = null;
	
	//Original and new Install Location.
	private String m_originalInstallLoc = InteropConstants.EMPTY_STRING;
	private String m_newInstallLoc = null;
	
	//Original and new ClearCase values
	private String m_originalCCStream = InteropConstants.EMPTY_STRING;
	private String m_newCCStream = null;
	private boolean m_bCCStreamIsLocked;
	private String m_originalCCWorkspace = InteropConstants.EMPTY_STRING;
	private String m_newCCWorkspace = null;
	private String m_originalCIComment = InteropConstants.EMPTY_STRING;
	private String m_newCIComment = null;
	
	//Original and new Jazz values
	private String m_originalJazzStream = InteropConstants.EMPTY_STRING; //The Jazz stream cannot be edited.
	private String m_originalJazzMWorkspace = InteropConstants.EMPTY_STRING;
	private String m_newJazzMWorkspace = null;
	private String m_originalJazzIWorkspace = InteropConstants.EMPTY_STRING; //The Jazz workspace cannot be edited.
	private String m_originalJazzCWorkspace = InteropConstants.EMPTY_STRING;
	private String m_newJazzCWorkspace = null;
	private String m_originalJazzSyncUserId = InteropConstants.EMPTY_STRING;
	private String m_newJazzSyncUserId = null;
	private String m_originalJazzSyncUserPw = InteropConstants.EMPTY_STRING;
	private String m_newJazzSyncUserPw = null;
	private WorkItemWrapper m_originalWorkItem = WorkItemWrapper.EMPTY_WORKITEM;
	private WorkItemWrapper m_newWorkItem = null;
	
    /**
     * Runs runInBackground on the runner's job, then hands its result to updateUI on the display
     * thread. The busy flag is set on enqueue and cleared on the display thread once the
     * background step returns or throws OperationFailedException.
     */
    public abstract class UIOperation<BridgeType> implements Operation {
    	public final void enqueue(IOperationRunner runner, String operationName) {
    		// Busy is raised before the job is queued, so listeners see it even if the job starts
    		// at once.
    		setBusy(true);
    		runner.enqueue(operationName, this);
    	}
    	
    	public final void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
    		try {
			final BridgeType result = runInBackground(monitor, problems);
    		// updateUI touches fields that listeners read on the UI thread, so it is posted to the
    		// display rather than run on the job thread.
    		m_display.asyncExec(new Runnable() {
    			public void run() {
    				setBusy(false);
    				updateUI(result);
    			}
    		});
    		} catch (OperationFailedException e) {
    			// On failure there is no result to apply, but busy must still be cleared before
    			// the exception goes back to the runner.
    			m_display.asyncExec(new Runnable() {
    				public void run() {
    					setBusy(false);    					
    				}
    			});
    			throw e;
    		}
    	}
    	
    	/** Runs in the background (i.e. off the UI thread)
    	 * 
    	 * @throws OperationFailedException
    	 */
    	protected abstract BridgeType runInBackground(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException;
    	
    	/** Called on the UI thread after runInBackground has finished
    	 * 
    	 * @param result the value returned from runInBackground
    	 */
		protected abstract void updateUI(BridgeType result);
    }
	
	/**
	 * Carrier for values read in the background and applied on the UI thread. Unset fields stay
	 * null. Unlock and workspace creation fill only the fields their updateUI reads.
	 */
	private class SyncStreamData {
		private String m_ccStream = null;
		private boolean m_bIsLocked = false;
		private String m_ccWorkspace = null;
		private String m_comment = null;
		
		private String m_jazzStream = null;
		private String m_jazzMWorkspace = null;
		private String m_jazzIWorkspace = null;
		private String m_jazzCWorkspace = null;
		private String m_jazzSyncUserId = null;
		private String m_jazzSyncUserPw = null;
		private WorkItemWrapper m_workItem = null;
		
		public SyncStreamData() { }
		
		public SyncStreamData(String stream, String workspace, String comment, boolean bIsLocked) {
			m_ccStream = stream;
			m_ccWorkspace = workspace;
			m_comment = comment;
			m_bIsLocked = bIsLocked;
		}
		
		public String getCCStream() { return m_ccStream; }
		public String getCCWorkspace() { return m_ccWorkspace; }
		public String getComment() { return m_comment; }
		public boolean isLocked() { return m_bIsLocked; }
		public String getJazzStream() { return m_jazzStream; }
		public String getJazzMWorkspace() { return m_jazzMWorkspace; }
		public String getJazzIWorkspace() { return m_jazzIWorkspace; }
		public String getJazzCWorkspace() { return m_jazzCWorkspace; }
		public String getJazzSyncUserId() { return m_jazzSyncUserId; }
		public String getJazzSyncUserPw() { return m_jazzSyncUserPw; }
		public WorkItemWrapper getWorkItem() { return m_workItem; }
		
		public final void setCCStream(String stream) { m_ccStream = stream; }
		public final void setIsLocked(boolean isLocked) { m_bIsLocked = isLocked; }
		public final void setCCWorkspace(String workspace) { m_ccWorkspace = workspace; }
		public final void setComment(String comment) { m_comment = comment; }		
		public void setJazzStream(String stream) { m_jazzStream = stream; }
		public void setJazzMWorkspace(String workspace) { m_jazzMWorkspace = workspace; }
		public void setJazzIWorkspace(String workspace) { m_jazzIWorkspace = workspace; }
		public void setJazzCWorkspace(String workspace) { m_jazzCWorkspace = workspace; }
		public void setJazzSyncUserId(String userId) { m_jazzSyncUserId = userId; }
		public void setJazzSyncUserPw(String password) { m_jazzSyncUserPw = password; }
		public void setWorkItem(WorkItemWrapper workItem) { m_workItem = workItem; }
	}
	
	/**
	 * Constructor. It calls the parent with the editor title, then starts
	 * loading the sync data in the background.
	 * 
	 * @param input
	 *            the IEditorInput used to create this working copy
	 * @param runner
	 *            the runner used to enqueue the background operations
	 * @param shell
	 *            the shell whose display is used for UI updates
	 */
	public SyncStreamWorkingCopy(IEditorInput input, PartSiteJobRunner runner, Shell shell) {
		super(input.getName());
		m_runner = runner;
		m_display = shell.getDisplay();
		// init must run after m_runner and m_display are assigned, because initForEdit queues a
		// UIOperation that uses both.
		init(input);
		
	}
	
	/**
	 * Core of the constructor, to avoid duplicate code in the constructor
	 * and in the refresh() method.
	 * 
	 * @param input
	 *            the IEditorInput used to create this working copy
	 */
	private void init(IEditorInput input) {
		// Any other kind of input leaves the copy with its empty defaults and starts no load.
		if (input instanceof SyncStreamEditorInput) {
			SyncStreamEditorInput syncInput = (SyncStreamEditorInput)input;
			m_stream = syncInput.getSyncStream();
			setOriginalStatus(m_stream.getStatusMsg());
			setOriginalInstallLocation(m_stream.getInstallLocation());
			// initForEdit only queues the load. The ClearCase and Jazz originals arrive later on
			// the UI thread, while the pending values below are cleared straight away.
			initForEdit();
			m_newInstallLoc = null;
			m_newCCStream = null;
			m_newCCWorkspace = null;
			m_newCIComment = null;
			m_newJazzMWorkspace = null;
			m_newJazzCWorkspace = null;
			m_newWorkItem = null;
		}
	}
	
	/**
	 * Gets the sync stream data and updates the copy's member variables accordingly.
	 */
	private void initForEdit() {
		UIOperation<?> operation = new UIOperation<SyncStreamData>() {
			protected SyncStreamData runInBackground(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
				return loadFromSyncStream(monitor);
			}
			
			protected void updateUI(SyncStreamData syncStreamData) {
				// A null result applies nothing, so the originals keep their earlier values.
				if (syncStreamData == null) return;

				setOriginalCCStream(syncStreamData.getCCStream());
				setStreamLocked(syncStreamData.isLocked());
				setOriginalCCWorkspace(syncStreamData.getCCWorkspace());
				setOriginalCIComment(syncStreamData.getComment());
				setOriginalJazzStream(syncStreamData.getJazzStream());
				setOriginalJazzMWorkspace(syncStreamData.getJazzMWorkspace());
				// Assigned directly because the internal workspace is read-only: it has no
				// property to notify and no null check.
				m_originalJazzIWorkspace = syncStreamData.getJazzIWorkspace();
				setOriginalJazzCWorkspace(syncStreamData.getJazzCWorkspace());
				setOriginalJazzSyncUserId(syncStreamData.getJazzSyncUserId());
				setOriginalJazzSyncUserPw(syncStreamData.getJazzSyncUserPw());
				setOriginalWorkItem(syncStreamData.getWorkItem());
				// The setOriginal* calls never mark the copy dirty, so this clears any dirty flag
				// left from before the reload.
				setDirty(false);
			}
		};
		operation.enqueue(m_runner, NLS.bind(Messages.SyncStreamWorkingCopy_LOADING_INFORMATION_MESSAGE, m_stream.getDisplayName()));
	}
		
	private SyncStreamData loadFromSyncStream(IProgressMonitor monitor) {
		final int ALL_WORK = 100;
		
		SubMonitor subMon = SubMonitor.convert(monitor);
		subMon.beginTask(Messages.SyncStreamWorkingCopy_FETCHING_DATA_FROM_SYNC_STREAM_TASK, ALL_WORK);
		// Progress is split 50/35/15 across the stream refresh, the ClearCase read and the Jazz
		// read, out of 100 ticks.
		m_stream.refreshInteropStreamObject(subMon.newChild((int) (ALL_WORK * 0.5)));
		
		SyncStreamData data = new SyncStreamData();
		
		loadFromClearCase(data, subMon.newChild((int) (ALL_WORK * 0.35)));
		loadFromJazz(data, subMon.newChild((int) (ALL_WORK * 0.15)));
		
		subMon.done();
		return data;
	}
	
	private void loadFromJazz(SyncStreamData data, IProgressMonitor monitor) {
		final int ALL_WORK = 100;
		
		SubMonitor subMon = SubMonitor.convert(monitor);
		subMon.beginTask(Messages.SyncStreamWorkingCopy_LOADING_JAZZ_VALUES_TASK, ALL_WORK);
		
		// The four workspace and stream names take 0.22 each, and the user id, template id and
		// summary take 0.04, 0.02 and 0.06, so the shares add up to 1.0.
		data.setJazzStream(m_stream.getThisSyncStreamName(subMon.newChild((int) (ALL_WORK * 0.22))));
		data.setJazzMWorkspace(m_stream.getThisMergeWorkspaceName(subMon.newChild((int) (ALL_WORK * 0.22))));
		data.setJazzIWorkspace(m_stream.getThisInternalWorkspaceName(subMon.newChild((int) (ALL_WORK * 0.22))));
		data.setJazzCWorkspace(m_stream.getThisCloneWorkspaceName(subMon.newChild((int) (ALL_WORK * 0.22))));
		data.setJazzSyncUserId(m_stream.getSyncUserId(subMon.newChild((int)(ALL_WORK * 0.04))));
		// The stored password is never read back, so its original is always empty and any
		// non-empty entry counts as a change.
		data.setJazzSyncUserPw(InteropConstants.EMPTY_STRING);
		
		WorkItemWrapper workItem = new WorkItemWrapper(m_stream.getWorkItemTemplateId(subMon.newChild((int) (ALL_WORK * 0.02))), m_stream);
		workItem.getWorkItemSummary(subMon.newChild((int) (ALL_WORK * 0.06)));
		data.setWorkItem(workItem);
		
		subMon.done();
	}
	
	private void loadFromClearCase(SyncStreamData data, IProgressMonitor monitor) {
		final int ALL_WORK = 100;
		
		SubMonitor subMon = SubMonitor.convert(monitor);
		subMon.beginTask(Messages.SyncStreamWorkingCopy_LOADING_CC_VALUES_TASK, ALL_WORK);

		data.setCCStream(m_stream.getThatSyncStreamName(subMon.newChild((int) (ALL_WORK * 0.40))));
		data.setCCWorkspace(m_stream.getThatSyncWorkspaceName(subMon.newChild((int) (ALL_WORK * 0.40))));
		data.setComment(m_stream.getClearCaseCIComment());
		data.setIsLocked(m_stream.isSyncStreamLocked(subMon.newChild((int) (ALL_WORK * 0.20))));

		subMon.done();
	}
	
	public ISynchronizedStream getSyncStream() {
		return m_stream;
	}
	
	/**
	 * Updates status message regardless of pending changes in the editor. 
	 * If the original text differs from the new one, 
	 * notify listeners that there is a change in the property.
	 * 
	 * @param statusMsg
	 *            the original status message for the editor
	 */
	public void setOriginalStatus(String statusMsg) {
		// Nulls are rejected. Listeners are told only when the visible value moves: with original
		// "A" and pending "B", setting the original to "C" still shows "B", so no event is sent.
		Assert.isNotNull(statusMsg);
		if (!statusMsg.equals(m_originalStatusMsg)) {
			String oldStatusMsg = getStatusMsg();
			m_originalStatusMsg = statusMsg;			
			if (!oldStatusMsg.equals(getStatusMsg())) {
				notifyListeners(PROPERTY.STATUS);
			}
		}
	}
	
	/**
	 * Updates install location regardless of pending changes in the editor. 
	 * If the original text differs from the new one, 
	 * notify listeners that there is a change in the property.
	 * 
	 * @param installLocation
	 *            the original install location for the editor
	 */
	public void setOriginalInstallLocation(String installLocation) {
		Assert.isNotNull(installLocation);
		if (!installLocation.equals(m_originalInstallLoc)) {
			String oldInstallLoc = getInstallLocation();
			m_originalInstallLoc = installLocation;			
			if (!oldInstallLoc.equals(getInstallLocation())) {
				notifyListeners(PROPERTY.INSTALL_LOCATION);
			}
		}
	}
	
	/**
	 * Updates the SyncStream's CC Stream regardless of pending changes in the editor. 
	 * If the original stream differs from the new one, 
	 * notify listeners that there is a change in the property.
	 * 
	 * @param stream
	 *            the original CC stream for the editor
	 */
	public void setOriginalCCStream(String stream) {
		Assert.isNotNull(stream);
		if (!stream.equals(m_originalCCStream)) {
			String oldStream = getCCStream();
			m_originalCCStream = stream;			
			if (!oldStream.equals(getCCStream())) {
				notifyListeners(PROPERTY.CC_STREAM);
			}
		}
	}
	
	/**
	 * Updates the SyncStream's CC Workspace regardless of pending changes in the editor. 
	 * If the original workspace differs from the new one, 
	 * notify listeners that there is a change in the property.
	 * 
	 * @param workspace
	 *            the original CC workspace for the editor
	 */
	public void setOriginalCCWorkspace(String workspace) {
		Assert.isNotNull(workspace);
		if (!workspace.equals(m_originalCCWorkspace)) {
			String oldWorkspace = getCCWorkspace();
			m_originalCCWorkspace = workspace;			
			if (!oldWorkspace.equals(getCCWorkspace())) {
				notifyListeners(PROPERTY.CC_WORKSPACE);
			}
		}
	}
	
	/**
	 * Updates the SyncStream's ClearCase CI comment regardless of pending changes in the editor. 
	 * If the original comment differs from the new one, 
	 * notify listeners that there is a change in the property.
	 * 
	 * @param comment
	 *            the original CI comment for the editor
	 */
	public void setOriginalCIComment(String comment) {
		Assert.isNotNull(comment);
		if (!comment.equals(m_originalCIComment)) {
			String oldComment = getClearCaseCIComment();
			m_originalCIComment = comment;			
			if (!oldComment.equals(getClearCaseCIComment())) {
				notifyListeners(PROPERTY.CC_CI_COMMENT);
			}
		}
	}
	
	/**
	 * Updates whether or not the initial stream is locked, regardless of pending changes in the editor. 
	 * If the lock state differs from the current one, 
	 * notify listeners that there is a change in the property.
	 * 
	 * @param bLocked
	 *            True if the stream is locked, false otherwise
	 */
	public void setStreamLocked(boolean bLocked) {
		// The lock state has no pending user value, so every flip is visible and is always
		// notified.
		if (bLocked != m_bCCStreamIsLocked) {
			m_bCCStreamIsLocked = bLocked;
			notifyListeners(PROPERTY.CC_STREAM_LOCKED);
		}
	}	
	
	/**
	 * Updates the Jazz supported SyncStream's Jazz stream regardless of pending changes in the editor. 
	 * If the original stream differs from the new one, 
	 * notify listeners that there is a change in the property.
	 * 
	 * @param stream
	 *            the original Jazz stream for the editor
	 */
	public void setOriginalJazzStream(String stream) {
		Assert.isNotNull(stream);
		if (!stream.equals(m_originalJazzStream)) {
			String oldStream = getJazzStream();
			m_originalJazzStream = stream;			
			if (!oldStream.equals(getJazzStream())) {
				notifyListeners(PROPERTY.JAZZ_STREAM);
			}
		}
	}
	
	/**
	 * Updates the Jazz supported SyncStream's Jazz Merge Workspace regardless of pending changes in the editor. 
	 * If the original workspace differs from the new one, 
	 * notify listeners that there is a change in the property.
	 * 
	 * @param workspace
	 *            the original Jazz merge workspace for the editor
	 */
	public void setOriginalJazzMWorkspace(String workspace) {
		Assert.isNotNull(workspace);
		if (!workspace.equals(m_originalJazzMWorkspace)) {
			String oldWorkspace = getJazzMWorkspace();
			m_originalJazzMWorkspace = workspace;			
			if (!oldWorkspace.equals(getJazzMWorkspace())) {
				notifyListeners(PROPERTY.JAZZ_MERGE_WORKSPACE);
			}
		}
	}
	
	/**
	 * Updates the Jazz supported SyncStream's Jazz Clone Workspace regardless of pending changes in the editor. 
	 * If the original workspace differs from the new one, 
	 * notify listeners that there is a change in the property.
	 * 
	 * @param workspace
	 *            the original Jazz clone workspace for the editor
	 */
	public void setOriginalJazzCWorkspace(String workspace) {
		Assert.isNotNull(workspace);
		if (!workspace.equals(m_originalJazzCWorkspace)) {
			String oldWorkspace = getJazzCWorkspace();
			m_originalJazzCWorkspace = workspace;			
			if (!oldWorkspace.equals(getJazzCWorkspace())) {
				notifyListeners(PROPERTY.JAZZ_CLONE_WORKSPACE);
			}
		}		
	}
	
	/**
	 * Updates the Jazz user name regardless of pending changes in the editor. 
	 * If the original user id differs from the new one, 
	 * notify listeners that there is a change in the property.
	 * 
	 * @param userId
	 *            the original Jazz sync user id for the editor
	 */
	public void setOriginalJazzSyncUserId(String userId) {
		Assert.isNotNull(userId);
		if (!userId.equals(m_originalJazzSyncUserId)) {
			String oldUserId = getJazzUserId();
			m_originalJazzSyncUserId = userId;			
			if (!oldUserId.equals(getJazzUserId())) {
				notifyListeners(PROPERTY.JAZZ_SYNC_USERID);
			}
		}
	}
	
	/**
	 * Updates the Jazz user's password. Note, this is the only value that has no listeners.
	 * 
	 * @param password
	 *            the original Jazz sync user password
	 */
	public void setOriginalJazzSyncUserPw(String password) {
		// The password is not shown anywhere, so no property event is sent for it.
		Assert.isNotNull(password);
		if (!password.equals(m_originalJazzSyncUserPw)) {
			m_originalJazzSyncUserPw = password;			
		}
	}	
	
	/**
	 * Updates the work item, regardless of pending changes in the editor. 
	 * If the original work item differs from the new one, 
	 * notify listeners that there is a change in the property.
	 * 
	 * @param workItem
	 *            the original work item
	 */
	public void setOriginalWorkItem(WorkItemWrapper workItem) {
		Assert.isNotNull(workItem);
		if (!workItem.equals(m_originalWorkItem)) {
			WorkItemWrapper oldWorkItem = getJazzWorkItem();
			m_originalWorkItem = workItem;			
			if (!oldWorkItem.equals(getJazzWorkItem())) {
				notifyListeners(PROPERTY.JAZZ_WORK_ITEM_ID);
			}
		}
	}
	
	/** Sets the new install location entered by the user. 
	 * If it is equals to the original one, sets the new one 
	 * to null.
	 * 
	 * @param installLocation
	 */
	public void setInstallLocation(String installLocation) {
		// Entering the original value again clears the pending value, which makes the field count
		// as unchanged again. A null argument also clears it.
		if (m_originalInstallLoc.equals(installLocation)) installLocation = null;
		
		if (installLocation == null ? m_newInstallLoc != null : !installLocation.equals(m_newInstallLoc)) {
			String oldInstallLoc = getInstallLocation();
			m_newInstallLoc = installLocation;
			stateChanged();
			if (!oldInstallLoc.equals(getInstallLocation())) {
				notifyListeners(PROPERTY.INSTALL_LOCATION);
			}
		}
	}
	
	/** Sets the new CC stream entered by the user. 
	 * If it is equals to the original one, sets the new one 
	 * to null.
	 * 
	 * @param stream
	 */
	public void setCCStream(String stream) {
		if (m_originalCCStream.equals(stream)) stream = null;
		
		if (stream == null ? m_newCCStream != null : !stream.equals(m_newCCStream)) {
			String oldStream = getCCStream();
			m_newCCStream = stream;
			stateChanged();
			if (!oldStream.equals(getCCStream())) {
				notifyListeners(PROPERTY.CC_STREAM);
			}
		}
	}
	
	/** Sets the new CC workspace entered by the user. 
	 * If it is equals to the original one, sets the new one 
	 * to null.
	 * 
	 * @param workspace
	 */
	public void setCCWorkspace(String workspace) {
		if (m_originalCCWorkspace.equals(workspace)) workspace = null;
		
		if (workspace == null ? m_newCCWorkspace != null : !workspace.equals(m_newCCWorkspace)) {
			String oldWorkspace = getCCWorkspace();
			m_newCCWorkspace = workspace;
			// Unlike most setters, this one does not call stateChanged(), so it neither marks the
			// copy dirty nor re-runs checkValid().
			if (!oldWorkspace.equals(getCCWorkspace())) {
				notifyListeners(PROPERTY.CC_WORKSPACE);
			}
		}
	}
	
	/** Sets the new ClearCase CI comment entered by the user. 
	 * If it is equals to the original one, sets the new one 
	 * to null.
	 * 
	 * @param comment
	 */
	public void setClearCaseCIComment(String comment) {
		if (m_originalCIComment.equals(comment)) comment = null;
		
		if (comment == null ? m_newCIComment != null : !comment.equals(m_newCIComment)) {
			String oldComment = getClearCaseCIComment();
			m_newCIComment = comment;
			stateChanged();
			if (!oldComment.equals(getClearCaseCIComment())) {
				notifyListeners(PROPERTY.CC_CI_COMMENT);
			}
		}
	}
	
	/** Sets the new Jazz merge workspace entered by the user. 
	 * If it is equals to the original one, sets the new one 
	 * to null.
	 * 
	 * @param workspace
	 */
	public void setJazzMergeWorkspace(String workspace) {
		if (m_originalJazzMWorkspace.equals(workspace)) workspace = null;
		
		if (workspace == null ? m_newJazzMWorkspace != null : !workspace.equals(m_newJazzMWorkspace)) {
			String oldWorkspace = getJazzMWorkspace();
			m_newJazzMWorkspace = workspace;
			stateChanged();
			if (!oldWorkspace.equals(getJazzMWorkspace())) {
				notifyListeners(PROPERTY.JAZZ_MERGE_WORKSPACE);
			}
		}
	}
	
	/** Sets the new Jazz clone workspace entered by the user. 
	 * If it is equals to the original one, sets the new one 
	 * to null.
	 * 
	 * @param workspace
	 */
	public void setJazzCloneWorkspace(String workspace) {
		if (m_originalJazzCWorkspace.equals(workspace)) workspace = null;
		
		if (workspace == null ? m_newJazzCWorkspace != null : !workspace.equals(m_newJazzCWorkspace)) {
			String oldWorkspace = getJazzCWorkspace();
			m_newJazzCWorkspace = workspace;
			// Like setCCWorkspace, this one does not call stateChanged(), so the dirty and valid
			// flags are left as they were.
			if (!oldWorkspace.equals(getJazzCWorkspace())) {
				notifyListeners(PROPERTY.JAZZ_CLONE_WORKSPACE);
			}
		}
	}
	
	/** Sets the new user id entered by the user. If it is equals to the original one, sets 
	 * the new one to null.
	 * A changed user id also needs a new password, see validateForSave().
	 * 
	 * @param userId
	 */
	public void setJazzUserId(String userId) {
		if (m_originalJazzSyncUserId.equals(userId)) userId = null;
		if (userId == null ? m_newJazzSyncUserId != null : !userId.equals(m_newJazzSyncUserId)) {
			String oldUserId = getJazzUserId();
			m_newJazzSyncUserId = userId;
			stateChanged();
			if (!oldUserId.equals(getJazzUserId())) {
				notifyListeners(PROPERTY.JAZZ_SYNC_USERID);
			}
		}
	}
	
	/** Sets the new user password.
	 * 
	 * @param password
	 */
	public void setJazzUserIdPw(String password) {
		// Any non-empty entry differs from the always-empty original, so it is kept as pending and
		// marks the copy dirty.
		if (m_originalJazzSyncUserPw.equals(password)) password = null;
		
		if (password == null ? m_newJazzSyncUserPw != null : !password.equals(m_newJazzSyncUserPw)) {
			m_newJazzSyncUserPw = password;
			stateChanged();
		}
	}
	
	/** Sets the new work item entered by the user. 
	 * If it is equals to the original one, sets the new one 
	 * to null.
	 * 
	 * @param workItem
	 */
	public void setWorkItem(WorkItemWrapper workItem) {
		if (m_originalWorkItem.equals(workItem)) workItem = null;
		
		if (workItem == null ? m_newWorkItem != null : !workItem.equals(m_newWorkItem)) {
			WorkItemWrapper oldWorkItem = getJazzWorkItem();
			m_newWorkItem = workItem;
			stateChanged(); 
			if (!oldWorkItem.equals(getJazzWorkItem())) {
				notifyListeners(PROPERTY.JAZZ_WORK_ITEM_ID);
			}
		}
	}
	
	/** Gets the Status Message used by the table.
	 * 
	 * @return The original status if new status is null,
	 * the new status if not.
	 */
	public String getStatusMsg() {
		return m_newStatusMsg != null ? m_newStatusMsg : m_originalStatusMsg;
	}
	
	/** Gets the install location used by the table, depending on
	 * if the user has changed the value.
	 * 
	 * @return The original IL if new IL is null,
	 * the new IL if not.
	 */
	public String getInstallLocation() {
		return m_newInstallLoc != null ? m_newInstallLoc : m_originalInstallLoc;
	}
	
	/** Gets the CC stream used by the table, depending on
	 * if the user has changed the value.
	 * 
	 * @return The original CC stream if new CC stream is null,
	 * the new CC stream if not.
	 */
	public String getCCStream() {
		return m_newCCStream != null ? m_newCCStream : m_originalCCStream;
	}
	
	/** Gets the CC workspace used by the table, depending on
	 * if the user has changed the value.
	 * 
	 * @return The original CC workspace if new CC workspace is null,
	 * the new CC workspace if not.
	 */
	public String getCCWorkspace() {
		return m_newCCWorkspace != null ? m_newCCWorkspace : m_originalCCWorkspace;
	}
	
	/** Gets the ClearCase CI comment used by the table, depending on
	 * if the user has changed the value.
	 * 
	 * @return The original comment if new comment is null,
	 * the new comment if not.
	 */
	public String getClearCaseCIComment() {
		return m_newCIComment != null ? m_newCIComment : m_originalCIComment;
	}
	
	/**
	 * Returns true if the ClearCase stream is locked, false
	 * otherwise. User changes have no effect.
	 *  
	 * @return A boolean if the ClearCase stream is locked or not.
	 */
	public boolean isSyncStreamLocked() {
		return m_bCCStreamIsLocked;		
	}
	
	/** Gets the Jazz stream, which the user cannot change.
	 * 
	 * @return The original Jazz stream.
	 */
	public String getJazzStream() {
		return m_originalJazzStream;
	}
	
	/** Gets the Jazz merge workspace used by the table, depending on
	 * if the user has changed the value.
	 * 
	 * @return The original JMWorkspace if new JMWorkspace is null,
	 * the new JMWorkspace if not.
	 */
	public String getJazzMWorkspace() {
		return m_newJazzMWorkspace != null ? m_newJazzMWorkspace : m_originalJazzMWorkspace;		
	}
	
	/** Gets the Jazz internal workspace, which the user cannot change.
	 * 
	 * @return The original Jazz IWorkspace.
	 */
	public String getJazzIWorkspace() {
		return m_originalJazzIWorkspace;
	}
	
	/** Gets the Jazz clone workspace used by the table, depending on
	 * if the user has changed the value.
	 * 
	 * @return The original clone workspace if new clone workspace is null,
	 * the new clone workspace if not.
	 */
	public String getJazzCWorkspace() {
		return m_newJazzCWorkspace != null ? m_newJazzCWorkspace : m_originalJazzCWorkspace;		
	}
	
	/** Gets the Jazz user Id used by the table, depending on
	 * if the user has changed the value.
	 * 
	 * @return The original userId if new userId is null,
	 * the new userId if not.
	 */
	public String getJazzUserId() {
		return m_newJazzSyncUserId != null ? m_newJazzSyncUserId : m_originalJazzSyncUserId;		
	}
	
	/** Gets the Jazz user password used by the table, depending on
	 * if the user has changed the value.
	 * 
	 * @return The original password if new password is null,
	 * the new password if not.
	 */
	public String getJazzUserPw() {
		return m_newJazzSyncUserPw != null ? m_newJazzSyncUserPw : m_originalJazzSyncUserPw;		
	}
	
	/** Gets the Jazz work item used by the table, depending on
	 * if the user has changed the value.
	 * 
	 * @return The original work item if new work item is null,
	 * the new work item if not.
	 */	
	public WorkItemWrapper getJazzWorkItem() {
		return m_newWorkItem != null ? m_newWorkItem : m_originalWorkItem;
	}
	
	/** Notifies this working copy that the state has changed.
	 */
	private void stateChanged() {
		// Every user edit that goes through here makes the copy dirty and recomputes validity from
		// the current visible values.
		setDirty(true);
		setValid(checkValid());
	}
	
	/**
	 * Checks for required fields.
	 * 
	 * @return true if all required fields are non empty
	 */
	private boolean checkValid() {
		// Required fields are install location, CC stream, CC workspace, Jazz merge workspace and
		// sync user id. The clone workspace, comment and work item may stay empty.
		if (getInstallLocation().length() > 0 && 
			getCCStream().length() > 0 && 
			getCCWorkspace().length() > 0 && 
			getJazzMWorkspace().length() > 0 && 
			getJazzUserId().length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks if we can save the changes or not.
	 * 
	 * @return OK status if the changes can be saved, an error status otherwise.
	 */
	public IStatus longValidateForSave() {
		// This may call into the stream, unlike validateForSave. A running synchronization blocks
		// saving before any other check is made.
		if (m_stream.isSynchronizationActive(null)) {
			//Can't save changes while a sync operation is running
			return StatusUtil.newStatus(this, IStatus.ERROR, Messages.SyncStreamWorkingCopy_SYNC_OP_IN_PROGRESS_NO_SAVES_ERROR);
		}
		
		if (m_newCCStream != null &&
			!m_originalCCStream.equals(m_newCCStream)) {
			try {
				// The new CC stream name is checked by the stream itself, and a wrapped failure
				// becomes the returned error status.
				m_stream.validateCCStreamName(getCCStream(), null);
			} catch (InteropWrappedException except) {
				return StatusUtil.newStatus(this, except);
			}
		}

		// The password is checked only when it has changed. It is validated together with the
		// visible user id.
		if (!isValidJazzUserIdPw()) {
			//Password for new User Id is invalid
			return StatusUtil.newStatus(this, Messages.SyncStreamWorkingCopy_SYNC_USER_ID_PW_INVALID_ERROR);
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Checks all the changed fields when saving the changes. 
	 * by default, they are valid.
	 * 
	 * @return OK status if the changes can be saved, an error status otherwise.
	 */
	public IStatus validateForSave() {
		// Only changed fields are checked, in the order shown, and the first failure is returned.
		// Unchanged fields pass even if they are empty.
		if (hasInstallLocChanged() && !isValidInstallLocation()) {
			//IL is changed but it is invalid
			return StatusUtil.newStatus(this, validateInstallLocation());
		}
		
		if (hasCCStreamChanged() && !isValidCCStreamName()) {
			//CC stream name is changed but it's empty
			return StatusUtil.newStatus(this, Messages.SyncStreamWorkingCopy_INVALID_CC_STREAM_NAME_ERROR);
		}
		
		if (hasCCWorkspaceChanged() && !isValidCCWorkspaceName()) {
			//CC workspace name is changed but it's empty
			return StatusUtil.newStatus(this, Messages.SyncStreamWorkingCopy_INVALID_CC_WORKSPACE_NAME_ERROR);
		}

		if (hasJazzMWorkspaceChanged() && !isValidJazzMWorkspace()) {
			//Jazz merge workspace name is changed but it's empty
			return StatusUtil.newStatus(this, Messages.SyncStreamWorkingCopy_INVALID_JAZZ_MERGE_WORKSPACE_ERROR);
		}
		
		if (hasJazzSyncUserIdChanged()) {
			if (!isValidJazzUserId()) {
				//User id is null or empty
				return StatusUtil.newStatus(this, Messages.SyncStreamWorkingCopy_NO_SYNC_USER_ID_ENTERED_ERROR);
			}
			// Changing the user id also needs a non-empty new password in the same save.
			if (m_newJazzSyncUserId != null && m_newJazzSyncUserId.length() > 0 && 
				(m_newJazzSyncUserPw == null || m_newJazzSyncUserPw.length() == 0)) {
				//New User id is not null, but the password for it is
				return StatusUtil.newStatus(this, Messages.SyncStreamWorkingCopy_CHANGING_SYNC_USER_REQUIRES_NEW_PW_ERROR);
			}
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Helper method to check if the new CC install location field's value
	 * is valid.
	 * 
	 * @return true if the value is valid
	 */
	private boolean isValidInstallLocation() {
		// validateInstallLocation returns null when the location is valid and an error message
		// otherwise.
		if (validateInstallLocation() == null) return true;
		else return false;
	}
		
	/**
	 * Helper method to check if the new CC stream field's value
	 * is valid.
	 * 
	 * @return true if the value is valid
	 */
	private boolean isValidCCStreamName() {
		return !isNullOrEmpty(getCCStream());
	}
	
	/**
	 * Helper method to check if the new CC workspace field's value
	 * is valid.
	 * 
	 * @return true if the value is valid
	 */
	private boolean isValidCCWorkspaceName() {
		return !isNullOrEmpty(getCCWorkspace());
	}
	
	/**
	 * Helper method to check if the new Jazz merge workspace field's value
	 * is valid.
	 * 
	 * @return true if the value is valid
	 */
	private boolean isValidJazzMWorkspace() {
		return !isNullOrEmpty(getJazzMWorkspace());
	}
	
	/**
	 * Helper method to check if the new Jazz user ID field's value
	 * is valid.
	 * 
	 * @return true if the value is valid
	 */	
	private boolean isValidJazzUserId() {
		return !isNullOrEmpty(getJazzUserId());
	}
	
	/**
	 * Helper method to check if a Jazz ID and password pair is valid.
	 * 
	 * @return true if the Id-Password pair is valid
	 */
	private boolean isValidJazzUserIdPw() {
		boolean bValidated = true;
		// Only a changed password is sent for validation. Its pair is the visible user id, which
		// may itself be a pending change.
		if (m_newJazzSyncUserPw != null && 
			!m_originalJazzSyncUserPw.equals(m_newJazzSyncUserPw)) {
			try {
				m_stream.validateBuildUserIdAndPassword(getJazzUserId(), m_newJazzSyncUserPw, null);
			} catch (InteropWrappedException except) {
				bValidated = false;
			}
		}
		return bValidated;
	}
	
	/**
	 * Helper method to check a string is null or empty.
	 * 
	 * @param string a string to be check for null or empty
	 * @return true if the string is null or empty
	 */
	private boolean isNullOrEmpty(String string) {
		if (string == null || string.length() == 0) 
			return true;
		return false;
	}
	
	/**
	 * Validates the currently entered install location value. 
	 *  
	 * @return null for valid install location, or an error message to
	 * describe why it is invalid.
	 */
	private String validateInstallLocation() {
		return InstallLocationPart.validateInstallLocation(true, getInstallLocation());
	}
	
	public void saveSucceeded() {
		onSaved();
	}
	
	/**
	 * Each original is set to the saved value before its pending value is cleared. That way the
	 * visible value never goes back to the old one, and neither step sends an event.
	 */
	private void onSaved() {
		if (m_newInstallLoc != null) {
			setOriginalInstallLocation(m_newInstallLoc);
			setInstallLocation(null);
		}
		if (m_newCCStream != null) {
			setOriginalCCStream(m_newCCStream);
			setCCStream(null);
		}
		if (m_newCCWorkspace != null) {
			setOriginalCCWorkspace(m_newCCWorkspace);
			setCCWorkspace(null);
		}
		if (m_newCIComment != null) {
			setOriginalCIComment(m_newCIComment);
			setClearCaseCIComment(null);
		}
		if (m_newJazzMWorkspace != null) {
			setOriginalJazzMWorkspace(m_newJazzMWorkspace);
			setJazzMergeWorkspace(null);
		}
		if (m_newJazzSyncUserId != null) {
			setOriginalJazzSyncUserId(m_newJazzSyncUserId);
			setJazzUserId(null);
		}
		if (m_newJazzSyncUserPw != null) {
			setOriginalJazzSyncUserPw(m_newJazzSyncUserPw);
			setJazzUserIdPw(null);
		}
		if (m_newWorkItem != null) {
			setOriginalWorkItem(m_newWorkItem);
			setWorkItem(null);			
		}
		// This must come last, because the pending-value setters call stateChanged(), which marks
		// the copy dirty again.
		setDirty(false);
	}

	/** Gets a HashMap out of a provider's initialization arguments. 
	 * Note: This returns a new map created from the incoming map, and not the map itself.
	 * 
	 * @param provider either a Jazz or ClearCase provider
	 * @return a copy of the provider's initialization arguments
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> getInitArgs(Provider provider) {
		Map<String, String> map = null;
		if (provider == Provider.JAZZ) {
			map = m_stream.getThisProviderInitArgs();
		} else if (provider == Provider.CLEARCASE) {
			map = m_stream.getThatProviderInitArgs();
		} else {
			MessageController.showError("An unknown Provider was added to the SyncStreamWorkingCopy Provider enumeration:", //$NON-NLS-1$
					new IllegalArgumentException("Unknown Provider: " + provider)); //$NON-NLS-1$
		}
		// A copy is returned, so callers such as createNewOtherWorkspace can change entries
		// without touching the stream's own map.
		Map<String, String> newMap = new HashMap<String, String>(map);
		return newMap;
	}
	
	/**
	 * Updates the sync stream with the sync data entered by the user in the editor.
	 * validateForSave() should be called before this one.
	 */
	public void save(IProgressMonitor monitor) {
		// Performs the writes in the order shown. The Jazz and ClearCase arguments collect only
		// the changed keys in fresh, empty maps.
		setBusy(true);
		Map<String, String> newJazzMap = new HashMap<String, String>();
		boolean bJazzChanged = false;

		Map<String, String> newCCMap = new HashMap<String, String>();
		boolean bCCChanged = false;
		
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		
		SubMonitor subMon = SubMonitor.convert(monitor, Messages.SyncStreamWorkingCopy_SAVING_EDITOR_VALUES_TASK, 100);
		subMon.beginTask(InteropConstants.EMPTY_STRING, 100);
		
		int nWorkChunk = getSaveOperations();
		// Each monitored step gets an equal share of 100 ticks. For example, 3 counted operations
		// give 33 ticks each. With no changes the divisor becomes 1.
		nWorkChunk = 100 / (nWorkChunk > 0 ? nWorkChunk : 1);
		
		if (hasInstallLocChanged()) {
			try {
				m_stream.setInstallLocation(m_newInstallLoc, subMon.newChild(nWorkChunk));
			} catch (WvcmException except) {
				// A failed install location write is reported, and the save still goes on with the
				// other fields.
				MessageController.showError(Messages.SyncStreamWorkingCopy_EXCEPTION_SETTING_INSTALL_LOC_ERROR, except);
			}
			// An install location change also causes the Jazz init arguments to be written below.
			bJazzChanged = true;
		}
		
		if (hasCCStreamChanged()) {
			//CC stream was changed, make changes now
			m_stream.setNewClearCaseStream(m_newCCStream, subMon.newChild(nWorkChunk));
			// Creating the new stream gives it a new sync workspace. Its name is read back and set
			// as the pending CC workspace, which onSaved then makes the original.
			setCCWorkspace(m_stream.getThatSyncWorkspaceName(subMon.newChild(nWorkChunk)));
		}
		
		if (hasCICommentChanged()) {
			//CI comment was changed, write now
			m_stream.setClearCaseCIComment(newCCMap, m_newCIComment);
			bCCChanged = true;			
		}
		
		if (bCCChanged) {
			m_stream.setThatProviderInitArgs(newCCMap, subMon.newChild(nWorkChunk));
		}
		
		if (hasJazzMWorkspaceChanged()) {
			m_stream.createNewJazzMergeWorkspace(m_newJazzMWorkspace, subMon.newChild(nWorkChunk));
			// The merge workspace name is read back from the stream after creation, so the pending
			// value shows what was actually created.
			setJazzMergeWorkspace(m_stream.getThisMergeWorkspaceName(subMon.newChild(nWorkChunk)));
		}
		
		if (hasJazzSyncUserIdChanged()) {
			JzProvider.setSyncUserId(newJazzMap, m_newJazzSyncUserId);
			bJazzChanged = true;
		}
		
		if (hasWorkItemChanged()) {
			// The work item id is turned into a string by appending the empty constant.
			JzProvider.setTemplateId(newJazzMap, m_newWorkItem.getWorkItemId()+InteropConstants.EMPTY_STRING);
			bJazzChanged = true;			
		}
		
		if (bJazzChanged) {
			m_stream.setThisProviderInitArgs(newJazzMap, subMon.newChild(nWorkChunk));
		}
		
		// The password file is written after the init arguments, which carry any new sync user id.
		if (hasJazzSyncUserPwChanged()) {
			m_stream.createBuildPasswordFile(m_newJazzSyncUserPw, subMon.newChild(nWorkChunk));
		}
		
		subMon.done();
		
		setBusy(false);
	}
	
	/**
	 * This counts the monitored steps save() makes, to size nWorkChunk.
	 */
	private int getSaveOperations() {
		int nSaveOps = 0;
		if (hasInstallLocChanged()) {
			nSaveOps++;
		}
		if (hasCCStreamChanged()) {
			// A CC stream change and a merge workspace change each make two monitored calls, so
			// they count as two.
			nSaveOps += 2;
		}
		if (hasCICommentChanged()) {
			nSaveOps++;
		}
		if (hasJazzMWorkspaceChanged()) {
			nSaveOps += 2;
		}
		if (hasJazzSyncUserIdChanged()) {
			nSaveOps++;
		}
		if (hasWorkItemChanged()) {
			nSaveOps++;			
		}
		if (hasJazzSyncUserPwChanged()) {
			nSaveOps++;
		}
		return nSaveOps;
	}
	
	private boolean hasInstallLocChanged() {
		if (m_newInstallLoc != null &&
			!m_originalInstallLoc.equals(m_newInstallLoc)) {
			return true;
		}
		return false;
	}
	
	private boolean hasCCStreamChanged() {
		if (m_newCCStream != null &&
			!m_originalCCStream.equals(m_newCCStream)) {
			return true;
		}
		return false;		
	}
	
	private boolean hasCCWorkspaceChanged() {
		if (m_newCCWorkspace != null &&
			!m_originalCCWorkspace.equals(m_newCCWorkspace)) {
			return true;
		}
		return false;
	}
	
	private boolean hasCICommentChanged() {
		if (m_newCIComment != null &&
			!m_originalCIComment.equals(m_newCIComment)) {
			return true;
		}
		return false;
	}
	
	private boolean hasJazzMWorkspaceChanged() {
		if (m_newJazzMWorkspace != null &&
			!m_originalJazzMWorkspace.equals(m_newJazzMWorkspace)) {
			return true;
		}
		return false;
	}
	
	private boolean hasJazzSyncUserIdChanged() {
		if (m_newJazzSyncUserId != null &&
			!m_originalJazzSyncUserId.equals(m_newJazzSyncUserId)) {
			return true;
		}
		return false;
	}
	
	private boolean hasWorkItemChanged() {
		if (m_newWorkItem != null &&
			!m_originalWorkItem.equals(m_newWorkItem)) {
			return true;
		}
		return false;
	}
	
	private boolean hasJazzSyncUserPwChanged() {
		if (m_newJazzSyncUserPw != null &&
			!m_originalJazzSyncUserPw.equals(m_newJazzSyncUserPw)) {
			return true;
		}
		return false;		
	}

	@Override
	public void handleEvents(List events) {
	}

	public boolean isBusy() {
		return m_bBusy;
	}
	
	/** Call to notify the copy that a save is starting.
	 */
	public void saveStarting() {
		setBusy(true);
	}
	
	/** Call to notify the copy that the save is complete.
	 */
	public void saveDone() {
		setBusy(false);
	}
	
	/**
	 * Listeners are told only on an actual change, so nested setBusy(true) calls send a single
	 * event.
	 */
	private void setBusy(boolean bBusy) {
		if (m_bBusy != bBusy) {
			m_bBusy = bBusy;
			notifyListeners(PROPERTY.BUSY);
		}
	}
	
	/**
	 * Reloads the sync data into the editor.
	 */
	public void refresh() {
		//Re-creates the editor input from the current sync stream
		init(new SyncStreamEditorInput(m_stream));
	}
	
	/** Unlocks the ClearCase sync stream.
	 */
	public void unlockSyncStream() {
		// Unreserves the ClearCase stream in the background, then reads the lock state back so the
		// editor shows the state after the call.
		UIOperation<?> operation = new UIOperation<SyncStreamData>() {
			protected SyncStreamData runInBackground(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
				final int ALL_WORK = 100;
				
				SubMonitor subMon = SubMonitor.convert(monitor);
				subMon.beginTask(Messages.SyncStreamWorkingCopy_UNLOCKING_SYNC_STREAM_TASK, ALL_WORK);
				
				m_stream.unreseveCCStream(subMon.newChild((int) (ALL_WORK * 0.80)));
				
				boolean bStreamIsLocked = m_stream.isSyncStreamLocked(subMon.newChild((int) (ALL_WORK * 0.20)));
				
				subMon.done();
				
				// Only the lock flag is used by updateUI. The other values are the current visible
				// ones, passed through unchanged.
				return new SyncStreamData(getCCStream(), getCCWorkspace(), getClearCaseCIComment(), bStreamIsLocked);
			}
			
			protected void updateUI(SyncStreamData syncStreamData) {
				if (syncStreamData == null) return;
				
				setStreamLocked(syncStreamData.isLocked());
			}
		};
		operation.enqueue(m_runner, NLS.bind(Messages.SyncStreamWorkingCopy_UNRESERVING_SYNC_STREAM_TASK, m_stream.getDisplayName()));
	}
	
	/** Creates a new ClearCase sync workspace on a network share.
	 * 
	 * @param newSharePath the network share path to create the sync view
	 */
	public void createNewOtherWorkspace(final String newSharePath) {		
		// Creates a new ClearCase sync workspace whose storage location is the given share, then
		// offers its name as a pending CC workspace.
		UIOperation<?> operation = new UIOperation<SyncStreamData>() {
			protected SyncStreamData runInBackground(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
				Map<String, String> initArgs = getInitArgs(Provider.CLEARCASE);
				// The change goes into a copy of the ClearCase init arguments, so the stream's
				// stored arguments keep their old storage location.
				initArgs.put(CCProvider.providerInitArgs.STG_LOC.getKeyString(), newSharePath);				
				
				final int ALL_WORK = 100;
				
				SubMonitor subMon = SubMonitor.convert(monitor);
				subMon.beginTask(Messages.SyncStreamWorkingCopy_CREATING_NEW_CC_SYNC_VIEW_TASK, ALL_WORK);
				m_stream.createNewThatSyncWorkspace(initArgs, subMon.newChild((int) (ALL_WORK * 0.80)));
				
				String newWorkspace = m_stream.getThatSyncWorkspaceName(subMon.newChild((int) (ALL_WORK * 0.20)));
				
				subMon.done();
				
				SyncStreamData data = new SyncStreamData();
				data.setCCWorkspace(newWorkspace);
				
				return data;
			}
			
			protected void updateUI(SyncStreamData syncStreamData) {
				if (syncStreamData == null) return;
				
				// This goes through setCCWorkspace, so the new name is pending but the copy is not
				// marked dirty.
				setCCWorkspace(syncStreamData.getCCWorkspace());
			}
		};
		operation.enqueue(m_runner, NLS.bind(Messages.SyncStreamWorkingCopy_CREATING_NEW_WORKSPACE_TASK, m_stream.getDisplayName()));
	}

	@Override
	public void refreshEditorIfNotDirty() {
		// A dirty copy is left alone, because refresh() would clear the pending user edits.
		if (!isDirty()) {
			refresh();
		}
	}
}
