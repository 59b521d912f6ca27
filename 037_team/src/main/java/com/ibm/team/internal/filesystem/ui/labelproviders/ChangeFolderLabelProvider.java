/*
 * Labels change folders with a folder image and the path that a PathFunction resolves for each
 * one, using a replaceable path resolver. The function's change notices are forwarded as label
 * change events, and swapping the resolver refreshes every label.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CopyFileAreaPathResolver;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.ChangeFolder;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.PathFunction;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.IDynamicFunction;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.labelproviders.ListeningLabelProvider;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import org.eclipse.jface.viewers.ViewerLabel;

public final class ChangeFolderLabelProvider extends ListeningLabelProvider {

    private IDynamicFunction<ChangeFolder, VersionablePath> pathFunction;
    
    /**
     * Volatile so a resolver set through setPathResolver is seen by the path function on whatever
     * thread it reads it.
     */
    private volatile IPathResolver pathResolver = CopyFileAreaPathResolver.create();

    public ChangeFolderLabelProvider() {
        this(null, new JobRunner(false));
    }

    public ChangeFolderLabelProvider(ISetWithListeners elements, IOperationRunner runner) {
        super(elements);
        // The anonymous function reads pathResolver on each lookup rather than capturing it, so a
        // later setPathResolver applies to all folders.
        this.pathFunction = new PathFunction<ChangeFolder>(getKnownElements(), runner) {
            
            @Override
            protected IPathResolver getResolverFor(ChangeFolder next){
                return pathResolver;
            }

            @Override
            protected SiloedItemId<IVersionable> getUnresolvedPath(ChangeFolder nextFolder) {
                return SiloedItemId.upcast(nextFolder.getPath());
            }
        };
        // pathListener is already set here because field initializers run before the constructor
        // body, even though it is declared below.
        pathFunction.addListener(pathListener);
    }

    private IChangeListener pathListener = new IChangeListener() {

        @Override
        public void changed(Object source, Object property) {
            // The cast requires the property to be the array of changed elements.
            Object[] elements = (Object[]) property;
            fireChangeEvent(elements);
        }
        
    };
    
    @Override
    public void dispose() {
        pathFunction.removeListener(pathListener);
        super.dispose();
    }

    public void setPathResolver(IPathResolver resolver) {
        this.pathResolver = resolver;
        // Every path depends on the resolver, so all labels are refreshed.
        fireAllElementsChangedEvent();
    }
    
    @Override
    public void doUpdateLabel(ViewerLabel label, Object element) {
        ChangeFolder changeFolder = (ChangeFolder) element;
        label.setImage(getImage(UiPlugin.getFileSystemImageDescriptor(null)));

        VersionablePath path = pathFunction.computeResult(changeFolder);
        // A null path, when the function has no result for the folder, shows a localized
        // placeholder message.
        String text = (path == null) ? Messages.ChangeFolderLabelProvider_0 : getPathString(path);
        label.setText(text);
    }

    private String getPathString(VersionablePath path) {
        return path.toString();
    }
}
