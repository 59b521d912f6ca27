/*
 * Wraps a BIRT report engine for rendering reports whose designs and resources come either from a
 * plugin bundle or from a report service. Every constructor first runs a one-time static platform
 * startup, then builds an engine from a fresh configuration with an instance-specific resource
 * locator. Callers open a design from a stream and then create parameter or run-and-render tasks
 * for it. Resources the default locator cannot find are looked up in the bundle or served lazily
 * through a custom URL that reads them from the service.
 */
package com.ibm.team.reports.service.birt.internal;

import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.service.IInternalReportService;
import com.ibm.team.reports.service.birt.internal.nls.Messages;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.framework.PlatformServletContext;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.HTMLActionHandler;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.HTMLServerImageHandler;
import org.eclipse.birt.report.engine.api.IGetParameterDefinitionTask;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.model.api.DefaultResourceLocator;
import org.eclipse.birt.report.model.api.IResourceLocator;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public class ReportEngine {

    private static final Log LOG = LogFactory.getLog("com.ibm.team.reports"); //$NON-NLS-1$
    
    /**
     * Guarded by the class lock in init; once true, later engines skip platform startup.
     */
    private static boolean inited = false;
    /**
     * Shared by all instances and tried first for every resource lookup.
     */
    private static IResourceLocator defaultResourceLocator = new DefaultResourceLocator();

    /**
     * Only one of bundle or service and report is set, depending on which public constructor was
     * used.
     */
    private final Bundle bundle;
	private final IInternalReportService service;
	private final IReportDescriptor report;
	private final IReportEngine engine;

	public ReportEngine(Bundle bundle, ServletContext servletContext) {
	    this(bundle, null, null, servletContext);
	}
	
	public ReportEngine(IInternalReportService service,
            IReportDescriptor report, ServletContext servletContext) {
	    this(null, service, report, servletContext);
	}
	
	private ReportEngine(Bundle bundle, IInternalReportService service,
	        IReportDescriptor report, ServletContext servletContext) {
	    this.bundle = bundle;
        this.service = service;
        this.report = report;
        
        // Platform startup must happen before the factory lookup below, so init runs first.
        init();
        final EngineConfig config = createEngineConfig();
        // Replaces the locator on a config built by the shared helper, so only this engine's
        // lookups use this instance's bundle or report.
        config.setResourceLocator(new ResourceLocator());
        // Without a servlet context the engine runs with the config's default platform context.
        if (servletContext != null) {
            config.setPlatformContext(new PlatformServletContext(servletContext));
        }
        
        final IReportEngineFactory factory= (IReportEngineFactory) Platform.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY);
        engine = factory.createReportEngine(config);
        // Engine logging is turned off here as well as in the config.
        engine.changeLogLevel(Level.OFF);
    }

	/**
	 * Only the first locale of the enumeration is applied, and the enumeration is advanced by one.
	 * An empty enumeration leaves the task's locale unset.
	 */
	public synchronized IGetParameterDefinitionTask createGetParameterDefinitionTask(IReportRunnable design, Enumeration<Locale> locales) {
        IGetParameterDefinitionTask task = engine.createGetParameterDefinitionTask(design);
        if (locales.hasMoreElements()) {
            task.setLocale(locales.nextElement());
        }
        return task;
    }

	/**
	 * Uses the same locale rule as the parameter task: the first locale or none.
	 */
	public synchronized IRunAndRenderTask createRunAndRenderTask(IReportRunnable design, Enumeration<Locale> locales) {
        IRunAndRenderTask task = engine.createRunAndRenderTask(design);
        if (locales.hasMoreElements()) {
            task.setLocale(locales.nextElement());
        }
        return task;
    }

	/**
	 * Synchronized on this instance like the task factories, so calls on one engine are
	 * serialized.
	 */
	public synchronized IReportRunnable openReportDesign(InputStream reportStream) throws EngineException {
        return engine.openReportDesign(reportStream);
    }
    
	private static synchronized void init() {
        if (inited) {
            return;
        }
        // The flag is set before the work below, so a failed startup is logged but not retried.
        inited = true;
        
        // Failures to create graphics are logged and startup continues.
        try {
            // Load AWT/SWING graphics.
            BufferedImage bi = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            bi.getGraphics();
        } catch (UnsatisfiedLinkError e) {
    	    LOG.error(Messages.getString("ReportEngine.1"), e); //$NON-NLS-1$
       } catch (Error e) {
    	    LOG.error(Messages.getString("ReportEngine.2"), e); //$NON-NLS-1$
        }

        // Built separately from any instance's config, so the platform starts without an instance
        // resource locator or servlet context.
        final EngineConfig config = createEngineConfig();
        try {
            Platform.startup(config);
        } catch (BirtException e) {
            LOG.error(e.getMessage(), e);
        }
    }

	/**
	 * Builds the settings shared by platform startup and each engine: logging off, an empty engine
	 * home, no row limit per query and HTML output with server image handling.
	 */
	@SuppressWarnings("unchecked")
    private static EngineConfig createEngineConfig() {
        final EngineConfig config = new EngineConfig();
        config.setLogConfig(null, Level.OFF);
        config.setEngineHome(""); //$NON-NLS-1$
        
        //HACK: allows rendering of large reports.
        config.setProperty("maxRowsPerQuery", Integer.MAX_VALUE); //$NON-NLS-1$

        final HTMLRenderOption renderOption = new HTMLRenderOption();
        renderOption.setActionHandler(new HTMLActionHandler());
        renderOption.setImageHandler(new HTMLServerImageHandler());

        // Registers the HTML options under the html emitter key.
        config.getEmitterConfigs().put("html", renderOption); //$NON-NLS-1$

        // Use the plugin's class loader as BIRT's parent class loader.
        final Bundle bundle = org.eclipse.core.runtime.Platform.getBundle("com.ibm.team.reports.service.birt"); //$NON-NLS-1$
        ClassLoader classLoader = new ReportsClassLoader(bundle);
        // BIRT reads the parent class loader from the app context under the PARENT_CLASSLOADER
        // key.
        HashMap contextMap = new HashMap();
        contextMap.put("PARENT_CLASSLOADER", classLoader); //$NON-NLS-1$
    
        config.setAppContext(contextMap);
        return config;
    }

    /**
     * Inner class, so lookups can read the enclosing engine's bundle, service and report.
     */
    private class ResourceLocator implements IResourceLocator {
        /**
         * The extra map argument is ignored and the call delegates to the three-argument lookup.
         */
        public URL findResource(ModuleHandle moduleHandle, String fileName, int type, Map map) {
            return findResource(moduleHandle, fileName, type);
        }

        public URL findResource(ModuleHandle moduleHandle, final String path, int type) {
            // The default locator wins whenever it returns a URL.
            URL url = defaultResourceLocator.findResource(moduleHandle, path, type);
            if (url != null) {
                return url;
            }
            // A type value of 1 is not resolved beyond the default locator.
            if (type == 1) {
                return null;
            }
            // A null report means the engine was built from a bundle.
            if (report == null) {
                // Reports are embedded in a plugin
                if (bundle == null) {
                    return null;
                }

                try {
                    // The bundle result is returned even when it is null. Only an exception falls
                    // through to the content URL below.
                    return FileLocator.find(bundle, new Path(path), null);
                } catch (Exception e) {
                    // that's ok, we are going to try something else
                }
            }

            try {
                // Builds a URL whose path is the resource name. Nothing is fetched until a caller
                // asks for its input stream.
                return new URL("jazzcontent", "", -1, path, //$NON-NLS-1$ //$NON-NLS-2$
                        new URLStreamHandler() {
                            protected URLConnection openConnection(URL u)
                                    throws IOException {
                                // connect does nothing, so all work happens in getInputStream.
                                return new URLConnection(u) {
                                    public void connect() throws IOException {
                                    }

                                    public InputStream getInputStream()
                                            throws IOException {
                                        try {
                                            // Each stream request calls the service again with the
                                            // same report and path.
                                            return service.openReportResource(report, path);
                                        } catch (TeamRepositoryException e) {
                                            // Only the message is kept when the repository
                                            // exception is turned into an IOException.
                                            throw new IOException(e
                                                    .getMessage());
                                        }
                                    }
                                };
                            }
                        });
            } catch (Exception e) {
                // If the URL cannot be built, the resource is reported as not found.
                return null;
            }
        }
	}
}
