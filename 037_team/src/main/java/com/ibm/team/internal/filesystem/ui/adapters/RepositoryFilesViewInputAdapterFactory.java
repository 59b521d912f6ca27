/*
 * Opens the repository files view on a snapshot: any object WrapperUtil can take a snapshot from
 * adapts to a view input for it, whatever type is requested, and any other object to null.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;

public class RepositoryFilesViewInputAdapterFactory extends EclipseAdapterFactory {

	public Object getAdapter(final Object adaptableObject, final Class adapterType) {		
		SnapshotId snapshot = WrapperUtil.getSnapshotFromWrapper(adaptableObject);
		if (snapshot != null) {
			return new RepositoryFilesViewInput(snapshot);
		}
		
		return null; 
	}	
}
