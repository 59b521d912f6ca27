package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.preferences.RecursivePreferenceListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;
import com.ibm.team.repository.rcp.ui.workingcopy.AbstractWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.IPreferencesWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.SaveConflictException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Working copy obtained from a preferences node.
 * <p>
 * Edits are made on a separate copy of the preferences and are copied back to the
 * original node and flushed when the working copy is saved.
 */
@SuppressWarnings("restriction")
final public class PreferencesWorkingCopy extends AbstractWorkingCopy implements IPreferencesWorkingCopy {

	private IEclipsePreferences original;
	private IEclipsePreferences workingCopy;
	private RecursivePreferenceListener modifiedListener;
	private volatile boolean modified;
	private RecursivePreferenceListener dirtyListener;
	private String name;
	private ISaveParticipant participant;

	/**
	 * Callback for saves of the preferences.
	 */
	public interface ISaveParticipant {
		
		/**
		 * Save was called and is now complete.
		 * @param prefs - the original preferences node.
		 * @param monitor - an IProgressMonitor, may be null
		 */
		public void saved(IEclipsePreferences prefs, IProgressMonitor monitor);
	}
	
	/**
	 * Creates a working copy.
	 * 
	 * @param original - Original preferences resource
	 * @throws BackingStoreException
	 */
	public PreferencesWorkingCopy(String name, IEclipsePreferences original, ISaveParticipant participant) throws BackingStoreException {
		this.original = original;
		this.participant = participant;
		workingCopy = PreferencesUtil.createPreferences();
		// The copy is made before dirtyListener is attached, so it does not mark the working copy
		// dirty.
		PreferencesUtil.copyTree(workingCopy, original, null);
		modifiedListener = new RecursivePreferenceListener(new IEclipsePreferences.IPreferenceChangeListener() {
			@Override
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				modified = true;
			}
		});
		modifiedListener.attachTo(original);
		
		dirtyListener = new RecursivePreferenceListener(new IEclipsePreferences.IPreferenceChangeListener() {
			@Override
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				setDirty(true);
			}
		});
		dirtyListener.attachTo(workingCopy);
		
		this.name = name;
	}
	
	/**
	 * Creates a working copy.
	 * 
	 * @param original - Original preferences resource.
	 * @throws BackingStoreException
	 */
	public PreferencesWorkingCopy(String name, IEclipsePreferences original) throws BackingStoreException {
		this(name, original, null);
	}
	
	/**
	 * Flushes the given preferences and notifies the save participant, if any.
	 * @param prefs
	 * @param monitor
	 * @throws BackingStoreException
	 */
	protected void savePreferences(IEclipsePreferences prefs, IProgressMonitor monitor) throws BackingStoreException {
		// Flushes first, so the participant is notified only after the original has been written.
		prefs.flush();
		if (participant != null) {
			participant.saved(prefs, monitor);
		}
	}
	
	@Override
	public IEclipsePreferences getPreferences() {
		return workingCopy;
	}

	@Override
	public void save(IProgressMonitor progress) throws CoreException, SaveConflictException {
		// While invalid, save returns without writing and leaves the dirty state unchanged.
		if (!isValid()) {
			return;
		}
		// Progress is split into 10 units for the copy and 90 for the flush and participant.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		try {
			PreferencesUtil.copyTree(this.original, this.workingCopy, monitor.newChild(10));
			savePreferences(this.original, monitor.newChild(90));
		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
		// Reached only after the copy and flush succeeded. A BackingStoreException leaves the
		// working copy dirty.
		modified = false;
		setDirty(false);
	}
	
	@Override
	public void dispose() {
		try {
			modifiedListener.detachFrom(original);
			dirtyListener.detachFrom(workingCopy);
			// Removes the separate working-copy tree. A failure is only logged, so dispose never
			// throws.
			workingCopy.removeNode();
		} catch (BackingStoreException e) {
			RepositoryUiPlugin.log(e);
		}
	}
	
	@Override
	public ImageDescriptor getImage() {
		return null;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getToolTipText() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public void setValid(boolean isValid) {
		// Callers use this to gate save: while invalid, save does nothing.
		super.setValid(isValid);
	}

	@Override
	public void revert(IProgressMonitor progress) throws CoreException {
		try {
			PreferencesUtil.copyTree(this.workingCopy, this.original, progress);
		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
		modified = false;
		// The copy fires dirtyListener and can set dirty, so dirty is cleared after the copy, not
		// before.
		setDirty(false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void saveAndOverwrite(IProgressMonitor progress) throws CoreException {
		try {
			SubMonitor monitor = SubMonitor.convert(progress, 100);
			PreferencesUtil.copyTree(this.original, this.workingCopy, monitor.newChild(90));
			savePreferences(this.original, monitor.newChild(90));
		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
		modified = false;
		setDirty(false);
	}
}
