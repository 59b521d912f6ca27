/*
 * Builds annotate input from a history entry whose target is a file, whatever adapter type is
 * requested. It uses the target's workspace, file item and full name, and passes the null
 * change-set item. Entries with no target, or with a non-file target, give null.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.ui.changes.AnnotateInput;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.Path;

public class HistoryEntryToAnnotateInputAdapterFactory extends EclipseAdapterFactory {

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	@Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		// The cast throws ClassCastException for anything that is not an IHistoryEntry.
		IHistoryEntry wrapper = (IHistoryEntry) adaptableObject;
		AbstractFileSystemItemWrapper file = wrapper.getTargetItem();
		if (file == null)
			return null;
		
		if (file instanceof FileItemWrapper) {
			FileItemWrapper fileItemWrapper = (FileItemWrapper) file;
			// The path comes from parsing the target's full name as an operating-system path.
			return new AnnotateInput(file.getWorkspace(), ItemId.getNullItem(IChangeSet.ITEM_TYPE), fileItemWrapper.getFileItem(), Path.fromOSString(file.getFQName())); 
		}
		return null;
	}
}
