/*
 * Supplies history pages for files whose project's repository provider adapts to this page source,
 * and for objects adaptable to AbstractHistoryViewInput. createPage hosts a HistoryView in a
 * HistoryPageHost for either kind.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.ui.history.HistoryPageSource;
import org.eclipse.team.ui.history.IHistoryPageSource;
import org.eclipse.ui.part.Page;

public class FilesystemHistoryPageSource extends HistoryPageSource {

    private static FilesystemHistoryPageSource instance;

    public static FilesystemHistoryPageSource getInstance() {
        // One shared instance, created on the first call.
        if (instance == null)
            instance = new FilesystemHistoryPageSource();
        return instance;
    }

    protected FilesystemHistoryPageSource() {
        // just hidden
    }

    public boolean canShowHistoryFor(Object object) {
        if (object instanceof IAdaptable) {
            // An adaptable object is replaced by its IResource when it has one, so the checks
            // below see the resource.
            IResource resource = (IResource)((IAdaptable)object).getAdapter(IResource.class);
            if (resource != null)
                object = resource;
        }

        if (object instanceof IFile) {
            final IFile file = (IFile)object;
            RepositoryProvider provider = RepositoryProvider.getProvider(file.getProject());
            Object hps = Adapters.getAdapter(provider, IHistoryPageSource.class);
            // A file qualifies only when its project's provider adapts to this class, so files
            // under other providers are declined.
            if (hps instanceof FilesystemHistoryPageSource) {
                return true;
            }
            return false;
        } else if (Adapters.hasAdapter(object, AbstractHistoryViewInput.class)) {
            return true;
        }
        return false;
    }

    public Page createPage(Object object) {
        AbstractHistoryViewInput input = (AbstractHistoryViewInput)Adapters.getAdapter(object, AbstractHistoryViewInput.class);
        // Without a history input adapter, the object is passed to the page host as given.
        if (input != null) {
            object = input;
        }
        return new HistoryPageHost(new PartFactory(HistoryView.class), object, this);
    }

}
