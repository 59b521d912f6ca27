/*
 * Adapts ISimpleFile objects to either a history page source or a navigator menu operation target,
 * and returns null for any other adaptable or adapter type. One static history source is shared by
 * every file, while each menu target request builds a new target.
 */
package com.ibm.team.process.internal.ide.ui.simplefile;

import com.ibm.team.process.common.ISimpleFile;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.team.ui.history.HistoryPageSource;
import org.eclipse.team.ui.history.IHistoryPageSource;
import org.eclipse.ui.part.Page;

public class SimpleFileAdapterFactory implements IAdapterFactory {
	
	/**
	 * createPage builds a fresh SimpleFileHistoryPage on each call, so pages share no state
	 * through this source.
	 */
	private static HistoryPageSource fgHistorySource= new HistoryPageSource() {
		@Override
                public Page createPage(Object object) {
			return new SimpleFileHistoryPage();
		}
		
		@Override
                public boolean canShowHistoryFor(Object object) {
			return object instanceof ISimpleFile;
		}
	};

	public Object getAdapter(Object adaptable, Class adapterType) {
		if (adapterType == IHistoryPageSource.class && adaptable instanceof ISimpleFile) {
			return fgHistorySource;
		}
		if (adapterType == IMenuOperationTarget.class && adaptable instanceof ISimpleFile) {
			return new SimpleFileMenuOperationTarget();
		}
		return null;
	}

	/**
	 * Lists the same two adapter types that getAdapter checks.
	 */
	public Class[] getAdapterList() {
		return new Class[] {IHistoryPageSource.class, IMenuOperationTarget.class};
	}

}
