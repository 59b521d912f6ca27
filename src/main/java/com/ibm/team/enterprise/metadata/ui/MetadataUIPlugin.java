/*
 * Activator for the metadata UI plug-in. The constructor records the single instance that the
 * static helpers reach through getDefault. The static log methods wrap messages and exceptions in
 * ERROR statuses and send them to FoundationLog, while logError writes to this plug-in's own log.
 * Images are cached per path in the plug-in's image registry, or allocated through a lazily
 * created resource manager that stop disposes. runInUI runs a progress runnable on the UI thread
 * and turns its exceptions into statuses.
 */
package com.ibm.team.enterprise.metadata.ui;

import com.ibm.team.enterprise.metadata.ui.query.QueryUISettings;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.JazzResources;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.BundleContext;

/**
 * The UI Plug-in part of the metadata (com.ibm.team.enterprise.metadata.ui)
 *
 */
@SuppressWarnings("nls")
public class MetadataUIPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.team.enterprise.metadata.ui";

	/**
	 * Color key that getMidShadow looks up in the current theme's color registry.
	 */
	private static final String MID_SHADOW = "com.ibm.team.workitem.ide.ui.MID_SHADOW"; //$NON-NLS-1$
    
    //The shared instance.
	private static MetadataUIPlugin plugin;
	
	//Initialized lazily using getUISettings
	private QueryUISettings uiSettings;
	
	/**
	 * Created on first use by getResourceManager and disposed in stop; images from
	 * getImage(ImageDescriptor) are allocated through it.
	 */
	private ResourceManager fResourceManager;
	
	public static final int INTERNAL_ERROR = 120;

	/**
	 * The constructor.
	 */
	public MetadataUIPlugin() {
		plugin = this;
	}

	/**
	 * Gets the instance of this plugin
	 * 
	 * @return the instance of this plugin
	 */
	public static MetadataUIPlugin getDefault() {
		return plugin;
	}
	
	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	public static void log(Throwable exception) {
		String message = exception.getMessage();
		// A null message becomes an empty string so the status always has text; the throwable is
		// kept as the status exception.
		if (message == null) {
			message = "";
		}
		log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR,
				message, exception));
	}
    
    public static void log(String message) {
        if (message == null) {
            message = "";
        }
        log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR,
                message, null));
        
    }
    
    public static void log(IStatus status) {
        // Log to the FoundationLog instead of this plugin's log.
        FoundationLog.log(status);
    }
    
    /**
     * Unlike the other static log overloads, this one uses IStatus.OK as the status code while
     * keeping ERROR severity, and it passes the message through unchanged.
     */
    public static void log(String message, Throwable exception) {
        log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message,
                exception));
    }
    
    public void logError(String message) {
		logError(message, null);
	}
	
	/**
	 * Writes to this plug-in's own log rather than FoundationLog, through the shared instance.
	 */
	public void logError(String message, Exception exception) {
		plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, exception));
	}

	/**
	 * Built once from the plug-in's dialog settings and reused on later calls.
	 */
	public QueryUISettings getUISettings() {
		if (uiSettings == null) {
			uiSettings = new QueryUISettings(getDialogSettings());
		}
		return uiSettings;
	}

    /**
     * The path is both the registry key and the location inside this plug-in's bundle. The first
     * call for a path registers a descriptor and lets the registry create the image, and later
     * calls return that same cached image.
     */
    public static Image getImage(String path) {
        ImageRegistry imageRegistry = getDefault().getImageRegistry();
        Image image = imageRegistry.get(path);
        if (image == null) {
            ImageDescriptor descriptor = imageDescriptorFromPlugin(getUniqueIdentifier(), path);
            imageRegistry.put(path, descriptor);
            image = imageRegistry.get(path);
        }
        return image;
    }

    /**
     * Same caching as getImage(String), but it returns the descriptor without creating an image.
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        ImageRegistry imageRegistry = getDefault().getImageRegistry();
        ImageDescriptor descriptor = imageRegistry.getDescriptor(path);
        if (descriptor == null) {
            descriptor = imageDescriptorFromPlugin(getUniqueIdentifier(), path);
            imageRegistry.put(path, descriptor);
        }
        return descriptor;
    }
	
	private ResourceManager getResourceManager() {
        if (fResourceManager == null) {
            fResourceManager = new LocalResourceManager(JFaceResources.getResources());
        }
        return fResourceManager;
    }
	
	/**
	 * The image is owned by the plug-in's resource manager, so it stays valid until stop disposes
	 * that manager.
	 */
	public static Image getImage(ImageDescriptor imageDesc) {
        return JazzResources.getImageWithDefault(getDefault().getResourceManager(), imageDesc);
    }

    public Color getMidShadow() {
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry()
            .get(MID_SHADOW);
    }

    /**
     * On the UI thread the runnable runs at once and its status is returned. From any other thread
     * it is scheduled as a system UI job and OK is returned immediately, so the caller does not
     * see the runnable's own result.
     */
    public static IStatus runInUI(final String name, final IRunnableWithProgress runnable, IProgressMonitor monitor) {
        if(Display.getCurrent() != null) {
            return run(name, runnable, monitor);
        }
        UIJob job = new FoundationUIJob(name) {

            public IStatus runProtectedInUI(IProgressMonitor monitor) {
                return MetadataUIPlugin.run(name, runnable, monitor);
            }
        };
        job.setSystem(true);
        job.schedule();
        return Status.OK_STATUS;
    }

    /**
     * Runs the runnable on the calling thread and maps its failures to statuses.
     * InvocationTargetException becomes ERROR and InterruptedException becomes CANCEL, each with
     * name bound into its message; a normal return gives OK.
     */
    public static IStatus run(String name, IRunnableWithProgress runnable, IProgressMonitor monitor) {
        try {
            runnable.run(monitor);
        } catch (InvocationTargetException x) {
            return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, NLS.bind(Messages.MetadataUIPlugin_EXCEPTION_EXECUTING, name), x);
        } catch (InterruptedException x) {
            return new Status(IStatus.CANCEL, PLUGIN_ID, IStatus.CANCEL, NLS.bind(Messages.MetadataUIPlugin_INTERRUPTED_EXECUTING, name), x);
        }
        return Status.OK_STATUS;
    }

    /**
     * This method is called upon plug-in deactivation
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // The finally block ensures super.stop runs even if disposing the resource manager or
        // cancelling jobs throws.
        try {
            if (fResourceManager != null) {
                fResourceManager.dispose();
                fResourceManager = null;
            }
            // Cancels every job that reports this plug-in instance as its family.
            Job.getJobManager().cancel(plugin);
        } finally {
            super.stop(context);
        }
    }
}
