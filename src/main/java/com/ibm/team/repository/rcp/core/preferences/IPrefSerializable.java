package com.ibm.team.repository.rcp.core.preferences;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for policy objects that can be serialized to {@link SerializationContext}.
 * Implementors of this interface must provide a 
 * {@link #save(SerializationContext, IProgressMonitor)} method
 * and a constructor with the following method signature: <code>(SerializationContext c, IProgressMonitor monitor)</code>.
 */
public interface IPrefSerializable {
	/**
	 * Serialize instance to preferences.
	 * @param prefs preference store to write to.
	 * @param monitor monitor to report progress to
	 * @throws CoreException if operation fails
	 */
	public void save(SerializationContext prefs, IProgressMonitor monitor) throws CoreException;
}
