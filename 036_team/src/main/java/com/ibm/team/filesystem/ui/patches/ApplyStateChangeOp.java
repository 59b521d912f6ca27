/*
 * Carries one file's change from a before state to an after state, with the two state ids,
 * charsets and content providers. An instance is built either with live providers or from saved
 * preferences; in the second case the contents are read from files in the patch temp store. The
 * first save copies both streams into new temp files through initStateFiles, then switches the
 * providers to those copies and records their relative names. A later save therefore only writes
 * the names again. delete removes the recorded temp files and disposes the providers before
 * delegating to the superclass.
 */
package com.ibm.team.filesystem.ui.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.common.internal.util.InputStreamUtil;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.internal.TempFileStore;
import com.ibm.team.internal.filesystem.ui.streams.FileInputStreamProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

public class ApplyStateChangeOp extends AbstractStateChangeOp {

	/**
	 * Preference keys for the charsets, the state ids and the temp-file names of the saved
	 * contents.
	 */
	private static final String ATTR_AFTER_CHARSET = "afterCharset";
	private static final String ATTR_BEFORE_CHARSET = "beforeCharset";
	private static final String ATTR_AFTER = "after";
	private static final String ATTR_BEFORE = "before";
	private static final String ATTR_BEFORE_STATE_FILE= "beforeFile";
	private static final String ATTR_AFTER_STATE_FILE = "afterFile";
	private StateId beforeState;
	private StateId afterState;
	
	private IInputStreamProvider beforeStream;
	private IInputStreamProvider afterStream;
	
	private String beforeCharset;
	private String afterCharset;

	/**
	 * Relative names inside the patch TempFileStore. They are null until initStateFiles runs or
	 * the saved-state constructor restores them, and that null is what triggers the copy.
	 */
	private String beforeStateFile;
	private String afterStateFile;

	public ApplyStateChangeOp(StateId beforeState, StateId afterState, 
			IInputStreamProvider beforeStream, String beforeCharset, 
			IInputStreamProvider afterStream, String afterCharset) {
		super();
		this.beforeState = beforeState;
		this.afterState = afterState;
		
		this.beforeStream = beforeStream;
		this.afterStream = afterStream;
		
		this.beforeCharset = beforeCharset;
		this.afterCharset = afterCharset;
	}
	
	/**
	 * Restored names are non-null, so saving a restored op writes the same names again without
	 * copying the contents.
	 */
	public ApplyStateChangeOp(Preferences savedState, IProgressMonitor monitor) throws CoreException {
		beforeState = InternalPreferencesUtil.getStateId(savedState, ATTR_BEFORE);
		afterState = InternalPreferencesUtil.getStateId(savedState, ATTR_AFTER);
		beforeCharset = PreferencesUtil.getString(savedState, ATTR_BEFORE_CHARSET);
		afterCharset = PreferencesUtil.getString(savedState, ATTR_AFTER_CHARSET);
		beforeStateFile = PreferencesUtil.getString(savedState, ATTR_BEFORE_STATE_FILE);
		afterStateFile = PreferencesUtil.getString(savedState, ATTR_AFTER_STATE_FILE);
		TempFileStore fileStore = TempFileStore.getPatchStore();
		File beforeFile = fileStore.getFile(beforeStateFile);
		beforeStream = new FileInputStreamProvider(beforeFile);
		File afterFile = fileStore.getFile(afterStateFile);
		afterStream = new FileInputStreamProvider(afterFile);
	}

	public void save(Preferences whereToSave, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		InternalPreferencesUtil.putStateId(whereToSave, ATTR_BEFORE, beforeState);
		InternalPreferencesUtil.putStateId(whereToSave, ATTR_AFTER, afterState);
		whereToSave.put(ATTR_BEFORE_CHARSET, beforeCharset);
		whereToSave.put(ATTR_AFTER_CHARSET, afterCharset);
		try {
			// Whichever getter runs first copies both streams, and here that is always the before
			// getter. For that reason it gets 99 of the 100 work units and the after getter, which
			// only returns the stored name, gets 1.
			whereToSave.put(ATTR_BEFORE_STATE_FILE, getBeforeStateFile(progress.newChild(99)));
			whereToSave.put(ATTR_AFTER_STATE_FILE, getAfterStateFile(progress.newChild(1)));
		} catch (IOException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
	}

	/**
	 * Copies lazily: the first call copies both contents, and later calls return the stored name.
	 */
	private String getAfterStateFile(IProgressMonitor monitor) throws IOException {
		if (afterStateFile == null) {
			initStateFiles(monitor);
		}
		return afterStateFile;
	}

	private String getBeforeStateFile(IProgressMonitor monitor) throws IOException {
		if (beforeStateFile == null) {
			initStateFiles(monitor);
		}
		return beforeStateFile;
	}
	
	/**
	 * Both temp files are created before any stream is opened. The output streams are closed in
	 * finally blocks in reverse order of opening.
	 */
	private void initStateFiles(IProgressMonitor monitor) throws IOException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		TempFileStore store = TempFileStore.getPatchStore();
		File beforeFile = store.createFile();
		File afterFile = store.createFile();
		FileOutputStream beforeOutputStream = new FileOutputStream(beforeFile);
		try {
			FileOutputStream afterOutputStream = new FileOutputStream(afterFile);
			try {
				InputStreamUtil.write(beforeOutputStream, beforeStream, progress.newChild(50));
				InputStreamUtil.write(afterOutputStream, afterStream, progress.newChild(50));
				// The old providers are disposed only after their content has been copied, then
				// replaced with providers reading the new temp files.
				disposeStream(beforeStream);
				disposeStream(afterStream);
				beforeStream = new FileInputStreamProvider(beforeFile);
				afterStream = new FileInputStreamProvider(afterFile);
			} finally {
				afterOutputStream.close();
			}
		} finally {
			beforeOutputStream.close();
		}
		
		// Names are recorded only after both copies succeed and both streams are closed. If
		// copying throws, the names stay null and the next save copies again into new files.
		beforeStateFile = store.getRelativeName(beforeFile);
		afterStateFile = store.getRelativeName(afterFile);
	}

	@Override
	public StateId getBeforeState() {
		return beforeState;
	}
	@Override
	public StateId getAfterState() {
		return afterState;
	}
	public IInputStreamProvider getBeforeContents() {
		return beforeStream;
	}
	public String getBeforeCharset() {
		return beforeCharset;
	}
	public IInputStreamProvider getAfterContents() {
		return afterStream;
	}
	public String getAfterCharset() {
		return afterCharset;
	}

	/**
	 * A missing name means no temp file was recorded, so that deletion is skipped. The providers
	 * are disposed in either case.
	 */
	@Override
	public void delete(IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		TempFileStore store = TempFileStore.getPatchStore();
		if (beforeStateFile != null) {
			File beforeFile = store.getFile(beforeStateFile);
			beforeFile.delete();
		}
		progress.worked(50);
		if(afterStateFile != null) {
			File afterFile = store.getFile(afterStateFile);
			afterFile.delete();
		}
		disposeStream(beforeStream);
		disposeStream(afterStream);
		progress.worked(50);
		super.delete(monitor);
	}

	/**
	 * Only DisposableInputStreamProvider instances are disposed, and any other provider is left as
	 * it is. A dispose failure is logged and not rethrown, so delete and initStateFiles keep
	 * going.
	 */
	private void disposeStream(IInputStreamProvider provider) {
		if (provider instanceof DisposableInputStreamProvider) {
			DisposableInputStreamProvider prov = (DisposableInputStreamProvider) provider;
			try {
				prov.dispose();
			} catch (IOException e) {
				// a failed dispose is only logged
				StatusUtil.log(this, e);
			}
		}
	}

	/**
	 * The monitor-taking accessors do no work and return the same fields as the plain getters.
	 */
	@Override
	public String getAfterCharset(IProgressMonitor monitor) throws TeamRepositoryException {
		return afterCharset;
	}

	@Override
	public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		return afterStream;
	}

	@Override
	public String getBeforeCharset(IProgressMonitor monitor) throws TeamRepositoryException {
		return beforeCharset;
	}

	@Override
	public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		return beforeStream;
	}

}
