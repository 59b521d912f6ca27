/*
 * Resolves a contributor's 32x32 avatar into an SWT image: the descriptor lookup runs on the
 * calling thread with the given monitor, and only the image creation is handed to the display's UI
 * thread. Images come from the supplied resource manager, so they are disposed along with that
 * manager.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.internal.ide.core.util.Resolver;
import com.ibm.team.collaboration.ui.CollaborationUI;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public final class ContributorImageResolver extends Resolver<Image> {

    private static final Point IMAGE_SIZE = new Point(32, 32);

    private final Display fDisplay;
    private final IContributorHandle fHandle;
    private final LocalResourceManager fResourceManager;

    public ContributorImageResolver(Display display, LocalResourceManager resourceManager, IContributorHandle handle) {
        super();
        
        Assert.isNotNull(display);
        Assert.isNotNull(resourceManager);
        Assert.isNotNull(handle);
        
        fDisplay = display;
        fResourceManager = resourceManager;
        fHandle = handle;
    }
    
    @Override
    public Image resolve(IProgressMonitor monitor) throws TeamRepositoryException {
        // This lookup can block or throw TeamRepositoryException before any UI work is queued.
        final ImageDescriptor descriptor = CollaborationUI.getImageDescriptor(fHandle, IMAGE_SIZE.x, IMAGE_SIZE.y, monitor);
        // A one-element array lets the anonymous Runnable hand its image back, since it can only
        // capture effectively final locals.
        final Image[] result = new Image[1];
        // syncExec waits until run() finishes, so result[0] is filled in before the return reads
        // it.
        fDisplay.syncExec(new Runnable() {
            @Override
            public void run() {
                result[0] = fResourceManager.createImage(descriptor);
            }});
        return result[0];
    }
}
