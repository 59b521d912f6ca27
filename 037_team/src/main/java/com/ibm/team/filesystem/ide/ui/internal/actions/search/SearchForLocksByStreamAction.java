/*
 * Runs a lock search for one stream without showing a wizard. It acts only when the first selected
 * element adapts to AbstractPlaceWrapper. The criteria use that wrapper's repository and
 * workspace, three null criteria and the configured maximum result count. The results open in
 * LockSearchView.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.search;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchView;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Collections;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SearchForLocksByStreamAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		Object object = selection.getFirstElement();
		
		// The null check keeps hasAdapter from seeing an empty selection; any other element
		// silently does nothing.
		if (object != null && Adapters.hasAdapter(object, AbstractPlaceWrapper.class)) {
			AbstractPlaceWrapper streamWrapper = (AbstractPlaceWrapper)Adapters.getAdapter(object, AbstractPlaceWrapper.class);
			LockSearchCriteria lockSearchCriteria = new LockSearchCriteria(streamWrapper.getRepository(),
					Collections.singleton(streamWrapper.getWorkspace()),
					null, null, null,
					LockSearchCriteriaPart.getLockSearchMaxResults());
			// Borrows the lock image from SearchForLocksAction.ARGS. openSearch reruns the query
			// in an existing view that already shows equal criteria.
			AbstractSearchAction.openSearch(getContext(), SearchForLocksAction.ARGS.searchViewImage, lockSearchCriteria,
					LockSearchView.class);
		}
	}

}
