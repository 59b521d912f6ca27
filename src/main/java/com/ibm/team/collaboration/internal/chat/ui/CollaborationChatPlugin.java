/*
 * Plug-in activator for the chat UI, which also offers static helpers. The constructor records the
 * instance for getInstance, and stop clears it and disposes the shared image registry. Images and
 * descriptors are cached lazily in one static ImageRegistry keyed by plug-in-relative path.
 * selectTeamRepository picks a logged-in repository, asking the user only when more than one is
 * logged in.
 */
package com.ibm.team.collaboration.internal.chat.ui;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 * 
 */
public final class CollaborationChatPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.ibm.team.collaboration.chat.rcp.ui"; //$NON-NLS-1$

    private static CollaborationChatPlugin fgPlugin;

    /**
     * Created on first use by getImage or getImageDescriptor, which therefore need the workbench
     * display; disposing it in stop also disposes the images it created.
     */
    private static ImageRegistry fgRegistry;

    public static Image getImage(String key) {
        if (fgRegistry == null)
            fgRegistry = new ImageRegistry(PlatformUI.getWorkbench().getDisplay());
        // On a cache miss the descriptor is loaded from this plug-in's bundle and registered, then
        // fetched again so the registry creates and owns the Image; callers must not dispose it.
        Image image = fgRegistry.get(key);
        if (image == null) {
            ImageDescriptor id = imageDescriptorFromPlugin(PLUGIN_ID, key);
            fgRegistry.put(key, id);
            image = fgRegistry.get(key);
        }
        return image;
    }

    public static ImageDescriptor getImageDescriptor(String key) {
        if (fgRegistry == null)
            fgRegistry = new ImageRegistry(PlatformUI.getWorkbench().getDisplay());
        // Shares the cache with getImage, so a key registered here later yields its Image from
        // getImage.
        ImageDescriptor id = fgRegistry.getDescriptor(key);
        if (id == null) {
            id = imageDescriptorFromPlugin(PLUGIN_ID, key);
            fgRegistry.put(key, id);
        }
        return id;
    }

    public static CollaborationChatPlugin getInstance() {
        return fgPlugin;
    }

    public static ITeamRepository selectTeamRepository(final Shell shell) {
        Assert.isNotNull(shell);
        final ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        final Collection<ITeamRepository> loggedIn = new ArrayList<ITeamRepository>(repositories.length);
        for (final ITeamRepository repository : repositories) {
            if (repository.loggedIn()) {
                loggedIn.add(repository);
            }
        }
        // Exactly one logged-in repository is returned without a dialog; with none, the method
        // falls through and returns null.
        if (loggedIn.size() == 1) {
            return loggedIn.iterator().next();
        } else if (!loggedIn.isEmpty()) {
            //Ask user for which repository to use.
            final ListDialog dialog = new ListDialog(shell);
            dialog.setTitle(ChatMessages.CollaborationChatPlugin_0);
            dialog.setMessage(ChatMessages.CollaborationChatPlugin_1);
            dialog.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
            dialog.setContentProvider(new ArrayContentProvider());
            final Object[] elements = loggedIn.toArray();
            dialog.setInput(elements);
            // The first logged-in repository is preselected, in the order the repository service
            // returned them.
            dialog.setInitialSelections(new Object[] {
                elements[0]
            });
            if (dialog.open() == Window.OK) {
                final Object[] result = dialog.getResult();
                // Cancelling, or confirming with nothing selected, returns null; only the first
                // selected element is used.
                if (result != null && result.length > 0) {
                    return (ITeamRepository) result[0];
                }
            }
        }
        return null;
    }

    public CollaborationChatPlugin() {
        // Set when the framework creates the activator, so getInstance returns null before that
        // and after stop.
        fgPlugin = this;
    }

    public void log(IStatus status) {
        getLog().log(status);
    }

    public void log(String message) {
        // Plain messages are logged as errors with the plug-in-specific code 10001.
        log(new Status(IStatus.ERROR, PLUGIN_ID, 10001, message, null));
    }

    public void log(Throwable e) {
        // The throwable is kept as the status exception so its stack trace reaches the log.
        log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "Internal Error", e)); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // super.stop runs first, and the shared registry is disposed afterwards.
        if (fgRegistry != null) {
            fgRegistry.dispose();
        }
        fgPlugin = null;
    }

}
