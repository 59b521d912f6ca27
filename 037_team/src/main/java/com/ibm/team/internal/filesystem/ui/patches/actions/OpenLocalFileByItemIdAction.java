/*
 * Finds local shareables for every selected FileChange by its siloed item id instead of by path.
 * Each change with an id contributes all shareables found for it, and the results are joined into
 * one collection. Elements that are not FileChanges, and changes without an id, add nothing, so an
 * empty collection is returned when none qualify.
 */
package com.ibm.team.internal.filesystem.ui.patches.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.ide.ui.internal.actions.AbstractOpenLocalFileAction;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class OpenLocalFileByItemIdAction extends AbstractOpenLocalFileAction {

	protected Collection<IShareable> getShareablesFor(IStructuredSelection selection, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		@SuppressWarnings("unchecked")
		Iterator<Object> elements = selection.iterator();
		Collection<IShareable> result = new ArrayList<IShareable>();
		while (elements.hasNext()) {
			Object selected = elements.next();
			SiloedItemId<IVersionable> siloedItemId = null;
			if (selected instanceof FileChange) {
				FileChange change = (FileChange)selected;
				siloedItemId = change.getSiloedItemId();
				if (siloedItemId != null) {
					// Every lookup receives the same monitor. Results are appended without
					// removing duplicates, so two changes that map to the same shareable list it
					// twice.
					result.addAll(CoreShareablesUtil.findShareables(siloedItemId,monitor));
				}
			}
		}
		return result;
	}
}
