/*
 * Adapts build engines to a history page source, so the history view can show their change history
 * through a BuildEngineHistoryPage. Any other object or adapter type gets null. Each successful
 * request builds a new source.
 */
package com.ibm.team.build.internal.ui.history;

import com.ibm.team.build.common.model.IBuildEngine;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.team.ui.history.HistoryPageSource;
import org.eclipse.team.ui.history.IHistoryPageSource;
import org.eclipse.ui.part.Page;

public class BuildEngineAdapterFactory implements IAdapterFactory {
    private static class BuildEngineHistoryPageSource extends HistoryPageSource {
        public Page createPage(Object object) {
            return new BuildEngineHistoryPage();
        }
        
        public boolean canShowHistoryFor(Object object) {
            return object instanceof IBuildEngine;
        }
    }

    public Object getAdapter(Object adaptable, Class adapterType) {
        // Serves only the history page source type, the single type declared in getAdapterList.
        if (adapterType == IHistoryPageSource.class) {
            BuildEngineHistoryPageSource source = new BuildEngineHistoryPageSource();
            if (source.canShowHistoryFor(adaptable)) {
                return source;
            }
        }
        return null;
    }

    public Class[] getAdapterList() {
        return new Class[] { IHistoryPageSource.class };
    }
}
