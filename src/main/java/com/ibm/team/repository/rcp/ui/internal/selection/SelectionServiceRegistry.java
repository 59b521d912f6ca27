/*
 * Hands out one PageTypedSelectionService per workbench page, creating it on the first request and
 * keeping it in a weak-keyed map for later calls.
 */
package com.ibm.team.repository.rcp.ui.internal.selection;

import java.util.WeakHashMap;

import org.eclipse.ui.IWorkbenchPage;

public final class SelectionServiceRegistry {

    private static WeakHashMap mapPageToSelectionService = new WeakHashMap();

    public static ITypedSelectionService getService(IWorkbenchPage page) {
	PageTypedSelectionService service = (PageTypedSelectionService) mapPageToSelectionService.get(page);
	if (service == null) {
	    service = new PageTypedSelectionService(page);
	    mapPageToSelectionService.put(page, service);
	}
	return service;
    }
}
