/*
 * Adapts an object to an IHistoryPageSource only when ProcessHistoryPage accepts it, so the
 * history view offers a ProcessHistoryPage just for such objects. Each request builds a fresh page
 * source, and any other adapter type or unsupported object yields null.
 */
package com.ibm.team.process.internal.ide.ui.history;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.team.ui.history.HistoryPageSource;
import org.eclipse.team.ui.history.IHistoryPageSource;
import org.eclipse.ui.part.Page;

public class HistoryAdapterFactory implements IAdapterFactory {

	private static class ProcessHistoryPageSource extends HistoryPageSource {

		public Page createPage(Object object) {
			return new ProcessHistoryPage();
		}

		public boolean canShowHistoryFor(Object object) {
			return ProcessHistoryPage.canShowHistoryFor(object);
		}

	}

	public Object getAdapter(Object adaptable, Class adapterType) {
		if (adapterType == IHistoryPageSource.class) {
			ProcessHistoryPageSource pageSource = new ProcessHistoryPageSource();
			if (pageSource.canShowHistoryFor(adaptable)) {
				return pageSource;
			}
		}
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { IHistoryPageSource.class };
	}

}
