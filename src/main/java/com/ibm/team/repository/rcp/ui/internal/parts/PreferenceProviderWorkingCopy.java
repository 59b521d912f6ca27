package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.preferences.RecursivePreferenceListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;
import com.ibm.team.repository.rcp.ui.workingcopy.AbstractWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.IPreferencesWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.SaveConflictException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Edits an object which has its configuration saved using {@link IEclipsePreferences}.
 */
@SuppressWarnings("restriction")
final public class PreferenceProviderWorkingCopy extends AbstractWorkingCopy implements IPreferencesWorkingCopy {

	// Eclipse IPreferences containing the last persisted version of the preferences.
	// This may be null if the preferences have not yet been saved.
	private IEclipsePreferences original;
	
	// Preferences object which is edited on-screen.  It logically represents a copy of
	// the persisted preferences.
	private IEclipsePreferences workingCopy;
	
	// listener on the original preferences which detects external changes to them
	private RecursivePreferenceListener modifiedListener = new RecursivePreferenceListener(new IEclipsePreferences.IPreferenceChangeListener() {
		@Override
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			// Writes this class makes to the original during revert or save raise ignoreConflicts.
			// Only outside changes mark a conflict.
			if (!ignoreConflicts) {
				setConflict(true);
			}
		}
	});

	// Listener on the working copy preferences to detect new changes.
	private RecursivePreferenceListener dirtyListener;
	
	// Factory which created this object.  Used to save state back to the factory.
	private PreferenceProviderInputFactory factory;
	
	// true indicates to ignore modifications of the preference object
	private boolean ignoreConflicts = false;
	
	/**
	 * Create a working copy which saves all of its data to the given factory.<br>
	 * 
	 * If the factory element which was used to create this value is null, then this is adding a new element. 
	 * When the editor is saved the factory will acquire the newly created element.
	 * 
	 * @param factory - creating factory.
	 * @throws BackingStoreException if an error occurs creating the working copy.
	 */
	public PreferenceProviderWorkingCopy(PreferenceProviderInputFactory factory) throws BackingStoreException {
		this.factory = factory;
		
		// we are a new object or an existing object
		this.workingCopy = PreferencesUtil.createPreferences();
		
		// A new object has no original yet. saveAndOverwrite obtains it and attaches
		// modifiedListener on the first save.
		if (factory.toEdit != null ) {
			// we are an existing object, so copy the factory's current persisted state.
			this.original = factory.preferenceProvider.getState(factory.toEdit);
			PreferencesUtil.copyTree(this.workingCopy, this.original, null);
			
			// Listen for changes on the original
			modifiedListener.attachTo(this.original);
		} 
		
		// listen for modifications to the working copy.
		dirtyListener = new RecursivePreferenceListener(new IEclipsePreferences.IPreferenceChangeListener() {
			@Override
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				if (!ignoreConflicts) {
					setDirty(true);
				}
			}
		});
		// Attached after the initial copy, so filling the working copy does not mark it dirty.
		dirtyListener.attachTo(this.workingCopy);
	}

	@Override
	public IEclipsePreferences getPreferences() {
		return workingCopy;
	}
	
	@Override
	public void save(IProgressMonitor progress) throws CoreException, SaveConflictException {
		// Refuses to overwrite changes made outside this editor. saveAndOverwrite bypasses this
		// check.
		if (hasConflict()) {
			throw new SaveConflictException();
		}
		//save the content of the working copy into the original.
		saveAndOverwrite(progress);
	}
	
	@Override
	public void dispose() {
		try {
			modifiedListener.detachFrom(original);
			dirtyListener.detachFrom(workingCopy);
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
		return factory.name;
	}
	
	@Override
	public String getToolTipText() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public void revert(IProgressMonitor progress) throws CoreException {
		try {
			// Copying into the working copy fires dirtyListener. The flag suppresses that, and the
			// finally block clears it even when the copy fails.
			ignoreConflicts = true;
			if (this.original == null) {
				//tree for a new element, revert to a blank tree.
				PreferencesUtil.copyTree(this.workingCopy, PreferencesUtil.getEmptyPreferences(), progress);
			} else {
				PreferencesUtil.copyTree(this.workingCopy, this.original, progress);
			}
		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		} finally {
			ignoreConflicts = false;
		}
		// Reached only when the copy succeeded; a failed revert leaves the conflict and dirty
		// flags unchanged.
		setConflict(false);
		setDirty(false);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void saveAndOverwrite(IProgressMonitor progress) throws CoreException {
		try {
			ignoreConflicts = true;
			// After this branch the factory refers to the created object, so later saves take the
			// existing-object path.
			if(factory.toEdit == null) {  // this is a new object

				//by saving the state we obtain its new handle
				factory.toEdit = factory.sharedObjectStore.createInstance(this.workingCopy);
				
				//obtain a new handle for the new object and keep track of it.
				factory.preferenceProvider = (IPreferenceProvider) Adapters.getAdapter(factory.toEdit, IPreferenceProvider.class);
				this.original = factory.preferenceProvider.getState(factory.toEdit);
				// Attached while ignoreConflicts is still true, so events from creating the object
				// do not count as a conflict.
				modifiedListener.attachTo(this.original);
				
			} else {  // this is an existing object

				// copy and flush to the existing object's original preferences.
				PreferencesUtil.copyTree(this.original, this.workingCopy, progress);
				// The copy alone only changes the in-memory node; flush writes it to the backing
				// store.
				this.original.flush();
			}
		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		} finally {
			ignoreConflicts = false;
		}
		
		setConflict(false);
		setDirty(false);
	}
}
