package com.ibm.team.repository.rcp.ui.workingcopy;

import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A working copy of some object that the user may edit. Working copies
 * allow users to modify local versions of domain objects from the 
 * repository independent of the data model. 
 * 
 * A working copy may be dirty (modified by the user without persisting)
 * or in conflict with the backing data (outdated). A working copy also
 * may be in a valid or invalid state. Validity of a working copy is loosely
 * defined as being able to call save() on that working copy and expect no
 * exceptions to be thrown.
 * 
 * @see SaveConflictException
 */
public interface IWorkingCopy {

	/**
	 * Property keys are distinct plain objects, so listeners must compare them by identity.
	 */
	public static Object PROP_DIRTY = new Object();
	/**
	 * AbstractWorkingCopy never sends this one. Implementations fire it themselves through
	 * notifyListeners.
	 */
	public static Object PROP_APPEARANCE = new Object();
	public static Object PROP_CONFLICT = new Object();
	/**
	 * AbstractWorkingCopy sends this from setValid, and only when validity actually changes.
	 */
	public static Object PROP_VALID = new Object();

	/**
	 * True when save is expected to finish without throwing. AbstractWorkingCopy starts out valid.
	 */
	public boolean isValid();

	
	/**
	 * Answers true if the working copy has unsaved changes.
	 */
	public boolean isDirty();

	
	/**
	 * Installs the given listener. The listener should only be removed
	 * by invoking removeListener. Valid property codes are:
	 * <ul><li>PROP_DIRTY</li><li>PROP_APPEARANCE</li><li>PROP_CONFLICT</li><li>PROP_VALID</li></ul>
	 */
	public void addListener(IChangeListener listener);

	
	/**
	 * Removes the given listener.
	 */
	public void removeListener(IChangeListener listener);

	
	/**
	 * Answers true if this working copy detects a conflict in the
	 * backing data store. 
	 */
	public boolean hasConflict();

	
	/**
	 * Save any changes made to this working copy. If a conflict is detected in the
	 * backing data store, then a SaveConflictException should be thrown to give the 
	 * caller a chance to decide whether to overwrite the newer data.
	 * 
	 * @see IWorkingCopy
	 * @see SaveConflictException
	 */
	public void save(IProgressMonitor monitor) throws CoreException, SaveConflictException;

	
	/**
	 * See save(IProgressMonitor). Assuming no exceptions were thrown, this method
	 * should have no conflicts when completed. 
	 * @see IWorkingCopy
	 */
	public void saveAndOverwrite(IProgressMonitor monitor) throws CoreException;

	
	/**
	 * Revert the working copy to the state where it has not been modified by the user.
	 */
	public void revert(IProgressMonitor monitor) throws CoreException;

	
	/**
	 * UI method only.
	 * 
	 * @return see IWorkbenchPart
	 */
	public String getName();
	/**
	 * UI method only.
	 * 
	 * @return see IWorkbenchWindow
	 */
	public String getToolTipText();

	
	/**
	 * UI method only.
	 * @return see IWorkbenchWindow
	 */
	public ImageDescriptor getImage();

	/**
	 * Called before releasing any references to this working copy. After this method
	 * is called, all methods on the working copy may throw exceptions or return undefined
	 * values.
	 */
	public void dispose();
}
