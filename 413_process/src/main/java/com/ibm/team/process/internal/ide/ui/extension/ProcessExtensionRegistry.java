/*
 * Collects process extensions from two sources and merges them. Client extensions come from three
 * extension points in the Eclipse extension registry and are loaded once into a static list that
 * every registry instance shares. Server extensions are fetched per instance through the process
 * client library, either synchronously or by a background job. Each query method triggers loading
 * and then lets a server extension take the place of an equal client one. Server schema and
 * category description files are downloaded into a local state-directory cache, and recoverable
 * download failures are recorded per extension id and retried when schema location information is
 * recomputed by a background job that notifies registered listeners.
 */
package com.ibm.team.process.internal.ide.ui.extension;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.internal.client.InternalProcessClient;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.process.internal.common.advice.AdvicePackage;
import com.ibm.team.process.internal.common.service.IProcessExtensionData;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.transport.client.AuthenticationException;
import com.ibm.team.repository.transport.client.NoResponseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * The process extension registry provides access to all client-defined IProcessExtension 
 * extensions and server-defined process extensions. Server-defined extensions include 
 * configuration points and governance extensions. Server-defined extensions
 * may be computed lazily.
 */
public class ProcessExtensionRegistry implements IProcessExtensionRegistry {

    /**
     * Attribute of a configuration element that holds the bundle-relative schema path; read by
     * getSchemaURI.
     */
    private static final String ATTR_SCHEMA = "schema"; //$NON-NLS-1$
    
    /**
     * Client extensions, static so they are loaded once per runtime and shared by all registries;
     * null until the first load, guarded by CLIENT_LOCK with double-checked locking, which is why
     * it is volatile.
     */
    private static volatile List fgClientProcessExtensions;
    /**
     * Server extensions for this repository; null until a load finishes with data, and assigned
     * under the instance lock so unsynchronized readers see either null or a complete list.
     */
    private volatile List fServerProcessExtensions;
    /**
     * Running background load job, or null; reset to null by the job's done listener so a later
     * failed load can be retried.
     */
    private Job fServerProcessExtensionsJob;
    private final ProcessClientService fClientLibrary;
    /**
     * Cached namespace/URI pair string returned by computeSchemaLocationInformation; null until
     * the first computation finishes.
     */
    private String fSchemaLocationInformation;
    /**
     * Listeners waiting for the schema location computation; cleared after each computation job
     * runs.
     */
    private ListenerList fSchemaLocationListeners;
    /**
     * Running schema location job, or null; the done listener resets it, so at most one job is
     * started while one is running.
     */
    private Job fSchemaLocationInformationJob;
    private static final String SCHEMA_CONTENT_CACHEDIR = "schemacache"; //$NON-NLS-1$
    
    /**
     * Lazily created directory under the plugin state location that holds downloaded schema and
     * description files.
     */
    private File fSchemaContentCacheDir;
    /**
     * Extension id to the last recoverable BundleFileDownloadException for that id; a non-empty
     * map keeps schema location information marked as needing recomputation and drives the
     * retries.
     */
    private Map fRecoverableDownloadErrorMap = 
        new HashMap();
    /**
     * Set while a retry pass runs so concurrent computations skip a second pass.
     */
    private boolean fDownloadRetryInProgress = false;
    /**
     * Category id to its resolved description URI, or RETRY_FLAG after a recoverable download
     * failure; both null and RETRY_FLAG cause the URI to be resolved again.
     */
    private Map fCategoryDescriptionUris = 
    	new HashMap();
    /**
     * Sentinel compared by identity (==) in getCategoryDescriptionURI, never by value.
     */
    private static final URI RETRY_FLAG = URI.create("");   //$NON-NLS-1$
    
    // Lock for client extensions
    private static final Object CLIENT_LOCK= new Object();
    
    /**
     * A null repository is rejected up front because the client library is resolved from it and
     * every server load and download goes through that library.
     */
    public ProcessExtensionRegistry(ITeamRepository repository) {
        if (repository == null) {
            throw new IllegalArgumentException(Messages.ProcessExtensionRegistry_3);
        }
        
        fClientLibrary = (ProcessClientService) repository.getClientLibrary(IProcessClientService.class);
        fSchemaLocationListeners = new ListenerList();
        
        // Simply eContents() the package so we can properly find a link used by the schema locations
        AdvicePackage.eINSTANCE.eContents();
    }    
    
    /**
     * Leaves the client library null and creates no listener list, so a subclass using this
     * constructor must not reach server loading, downloads or schema location listeners.
     */
    protected ProcessExtensionRegistry() {
        fClientLibrary = null;
    }
    
    @Override
    public IProcessExtension[] getProcessExtensions() {
        // Never blocks for the server: if the server extensions are not loaded yet, only client
        // extensions are returned and a background load is started.
        return getProcessExtensions(false, null);
    }


    /**
     * The monitor is split so that loading gets 500 of 1000 ticks; with waitForServer true the
     * server load runs in this thread or joins the running job, so the result includes server
     * extensions whenever that load succeeds.
     */
    public IProcessExtension[] getProcessExtensions(boolean waitForServer, IProgressMonitor monitor) {
        try {
        if (monitor == null) {
            monitor= new NullProgressMonitor();
        }
        monitor.beginTask(null, 1000);
        loadProcessExtensions(waitForServer, new SubProgressMonitor(monitor, 500));
        // Client extensions first, in registration order; the set drops duplicates, so equal
        // client extensions appear only once.
        LinkedHashSet extensions= new LinkedHashSet(fgClientProcessExtensions);
        // Read once into a local so a concurrent load cannot swap the list mid-loop.
        List serverExtensions= fServerProcessExtensions;
        if (serverExtensions != null) {
            for (Iterator iterator= serverExtensions.iterator(); iterator.hasNext();) {
                IProcessExtension serverExtension= (IProcessExtension) iterator.next();
                // Removing before adding makes the server instance replace an equal client
                // instance, since add alone keeps the existing element. The server instance also
                // moves to the end of the order. For example, client [A, B] plus server [B'] equal
                // to B gives [A, B'].
                extensions.remove(serverExtension);
                extensions.add(serverExtension);
            }
        }
        return (IProcessExtension[]) extensions.toArray(new IProcessExtension[extensions.size()]);
        } finally {
            monitor.done();
        }
    }

	/**
	 * Client extensions are loaded once per runtime. Server extensions are loaded per instance, in
	 * one of two ways: synchronously, if waitForServer is set (or by joining a running job), or
	 * otherwise by scheduling a background job unless one is already running or a list is already
	 * loaded.
	 */
	private void loadProcessExtensions(boolean waitForServer, IProgressMonitor monitor) {
		if (fgClientProcessExtensions == null) {
        	synchronized (CLIENT_LOCK) {
        		if (fgClientProcessExtensions == null) {
	                loadClientProcessExtensions();	
	            }
        	}
        }
        // The server list stays null after a load that got no data or failed, so the next call
        // starts another load.
        if (fServerProcessExtensions == null) {
        	if (waitForServer) {
        		Job jobToJoin= null;
                synchronized (this) {
					if (fServerProcessExtensions == null) {
						if (fServerProcessExtensionsJob == null) {
                			// Runs in the caller's thread while holding the instance lock, so
                			// other waiting callers block on the lock until the list is assigned.
                			loadServerProcessExtensions(fClientLibrary.getTeamRepository(), monitor);
                        } else {
							jobToJoin = fServerProcessExtensionsJob;
                        }
                    }
				}
				if (jobToJoin != null) {
					try {
						// Joined outside the lock so the job can take the instance lock when it
						// assigns the list; an interrupt ends the wait early and the server list
						// may still be null.
						jobToJoin.join();
					} catch (InterruptedException e) {
						// ignore
					}
				}
			} else {
                synchronized (this) {
        			// Both checks are repeated under the lock so concurrent callers schedule at
        			// most one job.
        			if (fServerProcessExtensions == null && fServerProcessExtensionsJob == null) {
                        fServerProcessExtensionsJob = startLoadingServerProcessExtensions(fClientLibrary.getTeamRepository());
                    }
                }
        	}
        }
	}
    
    @Override
    public IConfigurationPointExtension[] getConfigurationPoints() {
    	// Does not wait for the server, so the first call may return only client configuration
    	// points.
    	loadProcessExtensions(false, null);
        LinkedHashSet configurationPoints= new LinkedHashSet();
        for (Iterator iterator= fgClientProcessExtensions.iterator(); iterator.hasNext();) {
            IProcessExtension extension= (IProcessExtension) iterator.next();
            if (extension instanceof IConfigurationPointExtension) {
                configurationPoints.add(extension);
            }
        }
        List serverExtensions= fServerProcessExtensions;
        if (serverExtensions != null) {
            for (Iterator iterator= serverExtensions.iterator(); iterator.hasNext();) {
                IProcessExtension extension= (IProcessExtension) iterator.next();
                if (extension instanceof IConfigurationPointExtension) {
                    // Same replace-and-move-to-end rule as getProcessExtensions, restricted to
                    // configuration points.
                    configurationPoints.remove(extension);
                    configurationPoints.add(extension);
                }
            }
        }
        return (IConfigurationPointExtension[]) configurationPoints.toArray(new IConfigurationPointExtension[configurationPoints.size()]);
    }

    @Override
    public CategoryExtension[] getConfigurationPointCategories() {
        // Categories are configuration points whose element name is category; see
        // createConfigurationPointExtension.
        loadProcessExtensions(false, null);
        LinkedHashSet categories= new LinkedHashSet();
        for (Iterator iterator= fgClientProcessExtensions.iterator(); iterator.hasNext();) {
            IProcessExtension extension= (IProcessExtension) iterator.next();
            if (extension instanceof CategoryExtension) {
            	categories.add(extension);
            }
        }
        List serverExtensions= fServerProcessExtensions;
        if (serverExtensions != null) {
            for (Iterator iterator= serverExtensions.iterator(); iterator.hasNext();) {
                IProcessExtension extension= (IProcessExtension) iterator.next();
                if (extension instanceof CategoryExtension) {
                    // A server category replaces an equal client category, which keeps the
                    // server's description URI.
                    categories.remove(extension);
                    categories.add(extension);
                }
            }
        }
        return (CategoryExtension[]) categories.toArray(
        		new CategoryExtension[categories.size()]);
    }
    
    @Override
    public IEventHandlerExtension[] getEventHandlerExtensions() {
    	// Only server extensions are scanned because the client load never reads the eventHandlers
    	// point; before the server load finishes, the result is empty.
    	loadProcessExtensions(false, null);
    	ArrayList configurationPoints = new  ArrayList();
    	List serverExtensions= fServerProcessExtensions;
    	if (serverExtensions != null) {
    		for (Iterator iterator= serverExtensions.iterator(); iterator.hasNext();) {
    			IProcessExtension extension= (IProcessExtension) iterator.next();
    			// A list with a contains check keeps the first of any equal handlers and preserves
    			// server order.
    			if (extension instanceof IEventHandlerExtension && !configurationPoints.contains(extension)) {
    				configurationPoints.add(extension);
    			}
    		}
    	}
    	return (IEventHandlerExtension[]) configurationPoints.toArray(new IEventHandlerExtension[configurationPoints.size()]);
    }
    

    @Override
    public IParticipantExtension[] getParticipantExtensions() {
    	loadProcessExtensions(false, null);
        // Participants come from the operationParticipants point on the client and server sides.
        LinkedHashSet participants= new LinkedHashSet();
        for (Iterator iterator= fgClientProcessExtensions.iterator(); iterator.hasNext();) {
            IProcessExtension extension= (IProcessExtension) iterator.next();
            if (extension instanceof IParticipantExtension) {
                participants.add(extension);
            }
        }
        List serverExtensions= fServerProcessExtensions;
        if (serverExtensions != null) {
            for (Iterator iterator= serverExtensions.iterator(); iterator.hasNext();) {
                IProcessExtension extension= (IProcessExtension) iterator.next();
                if (extension instanceof IParticipantExtension) {
                    // Server participant overrides an equal client participant.
                    participants.remove(extension);
                    participants.add(extension);
                }
            }
        }
        return (IParticipantExtension[]) participants.toArray(new IParticipantExtension[participants.size()]);
    }

    @Override
    public IAdvisorExtension[] getAdvisorExtensions() {
    	loadProcessExtensions(false, null);
        // Advisors come from the operationAdvisors point on both sides.
        LinkedHashSet advisors= new LinkedHashSet();
        for (Iterator iterator= fgClientProcessExtensions.iterator(); iterator.hasNext();) {
            IProcessExtension extension= (IProcessExtension) iterator.next();
            if (extension instanceof IAdvisorExtension) {
                advisors.add(extension);
            }
        }
        List serverExtensions= fServerProcessExtensions;
        if (serverExtensions != null) {
            for (Iterator iterator= serverExtensions.iterator(); iterator.hasNext();) {
                IProcessExtension extension= (IProcessExtension) iterator.next();
                if (extension instanceof IAdvisorExtension) {
                    // Server advisor overrides an equal client advisor.
                    advisors.remove(extension);
                    advisors.add(extension);
                }
            }
        }
        return (IAdvisorExtension[]) advisors.toArray(new IAdvisorExtension[advisors.size()]);
    }
    
    /**
     * Called only under CLIENT_LOCK. Client schema URIs resolve to local bundle files, so no
     * monitor is needed and null is passed.
     */
    private void loadClientProcessExtensions() {
        // Assigned before it is filled, so only the lock and the null check keep other threads
        // from seeing a partial list.
        fgClientProcessExtensions= new ArrayList();
        IConfigurationElement[] configurationElements= Platform.getExtensionRegistry()
		.getConfigurationElementsFor("com.ibm.team.process.client", "configurationPoints"); //$NON-NLS-1$ //$NON-NLS-2$
        addExtensions(fgClientProcessExtensions, "configurationPoints", Arrays.asList(configurationElements), true, null); //$NON-NLS-1$
        
        configurationElements= Platform.getExtensionRegistry()
		.getConfigurationElementsFor("com.ibm.team.process.client", "operationParticipants"); //$NON-NLS-1$ //$NON-NLS-2$
        addExtensions(fgClientProcessExtensions, "operationParticipants", Arrays.asList(configurationElements), true, null); //$NON-NLS-1$
        
        configurationElements= Platform.getExtensionRegistry()
		.getConfigurationElementsFor("com.ibm.team.process.client", "operationAdvisors"); //$NON-NLS-1$ //$NON-NLS-2$
        addExtensions(fgClientProcessExtensions, "operationAdvisors", Arrays.asList(configurationElements), true, null); //$NON-NLS-1$
    }

    /**
     * Elements without both an id and a name are skipped, and so are elements whose kind
     * createExtension does not map; the order of the elements is kept.
     */
    private void addExtensions(List processExtensions, String extensionPoint, List configurationElements, boolean isClientDefined, IProgressMonitor monitor) {
		for (Iterator iterator= configurationElements.iterator(); iterator.hasNext();) {
            IConfigurationElement element= (IConfigurationElement) iterator.next();
            if (isValidProcessConfiguration(element)) {
                ProcessExtension extension= createExtension(extensionPoint, element, isClientDefined, monitor);
                if (extension != null) {
                    processExtensions.add(extension);
                }
            }
        }
	}
    
    /**
     * Both attributes must be present and non-empty; a missing or empty value for either rejects
     * the element.
     */
    private boolean isValidProcessConfiguration(IConfigurationElement element) {
        String name= element.getAttribute("name"); //$NON-NLS-1$
        String id= element.getAttribute("id"); //$NON-NLS-1$
        if (id != null && id.length() > 0 && name != null && name.length() > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Without a schema attribute the URI is null. For a client extension it is a file URI inside
     * the installed bundle. For a server extension it is the local cache file downloaded from the
     * server, or null if the download fails.
     */
    private URI getSchemaURI(IConfigurationElement element, boolean isClientExtension, IProgressMonitor monitor) {
        URI uri= null;
        String pluginRelativePath= element.getAttribute(ATTR_SCHEMA);
        if (pluginRelativePath != null && pluginRelativePath.length() > 0) {
            final String bundleId= element.getNamespaceIdentifier();
            
            if (isClientExtension) {
                uri= createClientBundleFileURI(bundleId, pluginRelativePath);
            } else {
                // The extension id keys the recoverable-error map and prefixes the cached file
                // name.
                final String extensionId= element.getAttribute("id");//$NON-NLS-1$
                final URI serverURI= createServerBundleFileURI(bundleId, pluginRelativePath);
                if (serverURI != null) {
                    uri= createLocalServerExtensionSchemaURI(extensionId, serverURI, monitor);
                }
            }
        }
        return uri;
    }	
    
    /**
     * Resolves the htmlDescriptionFile attribute like a schema path, but caches the result per
     * category id, so each category is resolved once unless the cached value is null or
     * RETRY_FLAG.
     */
    private URI getCategoryDescriptionURI(IConfigurationElement element, boolean isClientExtension, IProgressMonitor monitor) {
    	URI uri= null;
        String pluginRelativePath= element.getAttribute("htmlDescriptionFile"); //$NON-NLS-1$
        if (pluginRelativePath != null && pluginRelativePath.length() > 0) {
        	String categoryId= element.getAttribute("id"); //$NON-NLS-1$
        	// The lock covers the lookup, download and store, so two threads do not download the
        	// same description at the same time.
        	synchronized(fCategoryDescriptionUris) {
        		uri= (URI) fCategoryDescriptionUris.get(categoryId);
        		if (uri == null || uri == RETRY_FLAG) {
        			uri= null;
	        		String bundleId= element.getNamespaceIdentifier();	    	            
		            if (isClientExtension) {
		                uri= createClientBundleFileURI(bundleId, pluginRelativePath);
		            } else {
		                URI serverURI= createServerBundleFileURI(bundleId, pluginRelativePath);
		                if (serverURI != null) {
		                    uri= createLocalServerCategoryDescriptionURI(categoryId, serverURI, monitor);
		                }
		            }
	        		// Stores the result even when it is null; a null entry is resolved again on
	        		// the next call.
	        		fCategoryDescriptionUris.put(categoryId, uri);
        		}
        	}
        }
        return uri;
    }
    
	/**
	 * Download failures never propagate: the URI is null and the error is logged or recorded by
	 * handleSchemaDownloadException.
	 */
	private URI createLocalServerExtensionSchemaURI(String extensionId, URI serverURI, IProgressMonitor monitor) 
	{
		URI localURI= null;
		// beginTask is called on the monitor that addExtensions received, once for each server
		// schema.
		monitor.beginTask(NLS.bind(Messages.ProcessExtensionRegistry_14, extensionId), 1000);
	    try {
	        localURI= downloadBundleFile(extensionId, ".xsd", serverURI, monitor); //$NON-NLS-1$
	    } catch (BundleFileDownloadException e) {
	        handleSchemaDownloadException(extensionId, e);
	    }
	    return localURI;
	}	

    /**
     * The downloaded file gets a .html suffix; the schema path uses .xsd.
     */
    private URI createLocalServerCategoryDescriptionURI(String categoryId, URI serverURI, IProgressMonitor monitor) 
    {
    	URI localURI= null;
    	monitor.beginTask(NLS.bind(Messages.ProcessExtensionRegistry_2, categoryId), 1000);
	    try {
	        localURI= downloadBundleFile(categoryId, ".html", serverURI, monitor); //$NON-NLS-1$
	    } catch (BundleFileDownloadException e) {
	        if (e.isRecoverable()) {
	        	// We need to log only the first occurrence of a recoverable error
	    		// There is currently no way to distinguish a pairing of server and client
	    		// in this case, so our solution is to update the map with the
	    		// RETRY_FLAG value to ensure only the first occurrence is logged once
	    		fCategoryDescriptionUris.put(categoryId, RETRY_FLAG);
	        } else {
	        	// We record all unrecoverable errors
	        	ProcessIdeUIPlugin.getDefault().log(e);
	        }
	    }
	    return localURI;
	}
	
	/**
	 * Recoverable errors are logged only when they differ from the last one recorded for the id,
	 * using BundleFileDownloadException.equals (same recoverability, same cause class and cause
	 * message). For example, two connection failures with the same cause message are logged once.
	 * Recorded errors stay in the map for retryExtensionDownloadForRecoverableErrors.
	 */
	private void handleSchemaDownloadException(String extensionId, BundleFileDownloadException exception) {
	    BundleFileDownloadException previousException=
	        (BundleFileDownloadException)fRecoverableDownloadErrorMap.get(extensionId);
	    if (exception.isRecoverable()) {
	        // We need to log only the first occurrence of a recoverable error
	        if (!exception.equals(previousException)) {
	            InternalProcessClient.log(exception);
	            // Recording the error keeps locationInformationNeedsComputing true, so a later
	            // computation retries this download.
	            fRecoverableDownloadErrorMap.put(extensionId, exception);
	        }
	    } else {
	        // We log all unrecoverable errors
	        InternalProcessClient.log(exception);
	        // An unrecoverable error ends the retries for this id, because retries only visit ids
	        // that are still in the map.
	        if (previousException != null) {
	        	// Remove the old recoverable error for this extension id, if it exists.
	        	fRecoverableDownloadErrorMap.remove(extensionId);
	        }
	    }
	}
	
	/**
	 * Builds a platform:/plugin URI that names the file on the server side; it is used only as a
	 * key for the download. For example, bundle a.b with path schema/x.xsd or /schema/x.xsd both
	 * give platform:/plugin/a.b/schema/x.xsd.
	 */
	private URI createServerBundleFileURI(String bundleId,
			String pluginRelativePath) {
		URI schemaURI= null;
		if (pluginRelativePath == null || pluginRelativePath.length() == 0) {
			return schemaURI;
		}

		StringBuffer buffer= new StringBuffer("platform:/plugin/").append(bundleId); //$NON-NLS-1$
		// Adds a separator only when the path lacks one, so no double slash is produced.
		if (pluginRelativePath.charAt(0) != '/') {
			buffer.append('/');
		}
		buffer.append(pluginRelativePath);
		try {
			schemaURI= new URI(buffer.toString());
		} catch (URISyntaxException e) {
			// A malformed path is logged and yields null, so no download is attempted.
			InternalProcessClient.log(e);
		}
		return schemaURI;
	}
	
	/**
	 * Resolves the entry in the installed bundle and converts it to a file URL with
	 * FileLocator.toFileURL, which can extract the entry to disk when the bundle is packed. A
	 * missing entry is logged and yields null.
	 */
	private URI createClientBundleFileURI(String bundleId,
			String pluginRelativePath) {
		URI schemaURI= null;
		Bundle bundle= Platform.getBundle(bundleId);
		try {
		    URL entry = bundle.getEntry(pluginRelativePath);
		    if (entry != null) {
		        URL url= FileLocator.toFileURL(entry);
		        if (url != null) {
		            try {
		            	// File URLs can contain raw spaces, which the URI constructor rejects;
		            	// replacing them is the only escaping done here.
		            	String encodedURL = encodeForURI(url.toExternalForm());
		                schemaURI= new URI(encodedURL);
		            } catch (URISyntaxException e) {
		                InternalProcessClient.log(e);
		            }
		        }
		    } else {
		        InternalProcessClient.log(NLS.bind(Messages.ProcessExtensionRegistry_4, pluginRelativePath, bundle.getSymbolicName()));
		    }
		} catch (IOException e) {
		    InternalProcessClient.log(e);
		}
		return schemaURI;
	}
	
    /**
     * Only spaces are escaped, for example "my dir" becomes "my%20dir"; any other character that
     * is illegal in a URI still makes the URI constructor fail.
     */
    private String encodeForURI(String url) {
    	return url.replace(" ", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * The job always reports OK, because loadServerProcessExtensions handles and logs its own
     * failures.
     */
    private Job startLoadingServerProcessExtensions(final ITeamRepository repo) {
        Job job= new Job(Messages.ProcessExtensionRegistry_7) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                loadServerProcessExtensions(repo, monitor);
                return Status.OK_STATUS;
            }
            
        };
        job.addJobChangeListener(new JobChangeAdapter() {

            @Override
            public void done(IJobChangeEvent event) {
                // Clearing the field on completion lets loadProcessExtensions schedule a fresh job
                // if this run left the list null.
                fServerProcessExtensionsJob= null;
            }
            
        });
        job.schedule();
        return job;
    }
    
    /**
     * Fetching gets 250 of 1000 ticks and each of the four extension points gets 250 more, which
     * adds up to 1250. Schema downloads happen during addExtensions, so a slow server makes this
     * step slow.
     */
    private void loadServerProcessExtensions(final ITeamRepository repo, IProgressMonitor monitor) {
        if (monitor == null) {
            monitor= new NullProgressMonitor();
        }
        List serverExtensions= null;
        IProcessExtensionData extensionData= null;
    	monitor.beginTask(Messages.ProcessExtensionRegistry_8, 1000);
    	try {
	        extensionData= fClientLibrary.getProcessExtensions(new SubProgressMonitor(monitor, 250));
	        // A null response leaves the list null, which counts as not loaded and triggers
	        // another load on the next request.
	        if (extensionData != null) {
	            serverExtensions= new ArrayList();
	            
	            List configurationElements= extensionData.getConfigurationElements("configurationPoints"); //$NON-NLS-1$
	            addExtensions(serverExtensions, "configurationPoints", configurationElements, false, new SubProgressMonitor(monitor, 250)); //$NON-NLS-1$
	            
	            configurationElements= extensionData.getConfigurationElements("operationParticipants"); //$NON-NLS-1$
	            addExtensions(serverExtensions, "operationParticipants", configurationElements, false, new SubProgressMonitor(monitor, 250)); //$NON-NLS-1$

	            configurationElements= extensionData.getConfigurationElements("operationAdvisors"); //$NON-NLS-1$
	            addExtensions(serverExtensions, "operationAdvisors", configurationElements, false, new SubProgressMonitor(monitor, 250)); //$NON-NLS-1$
	            
	            configurationElements= extensionData.getConfigurationElements("eventHandlers"); //$NON-NLS-1$
	            // Event handlers are read only from the server data.
	            addExtensions(serverExtensions, "eventHandlers", configurationElements, false, new SubProgressMonitor(monitor, 250)); //$NON-NLS-1$

	            // Runs after all four points are read so that every server extension can borrow a
	            // missing schema URI from an equal client extension.
	            handleSchemaInformationForDuplicates(serverExtensions);
	        }
    	} catch (TeamRepositoryException e) {
    		InternalProcessClient.log(e);
    	} finally {
	        synchronized (this) {
	        	// Assigned in finally so an exception still publishes the result (null), and under
	        	// the lock to match the checks in loadProcessExtensions.
	        	fServerProcessExtensions= serverExtensions;
	        }
	        monitor.done();
    	}
    }

    /*
     * In the case of a server extension being a duplicate of a client extension
     * it will not have any schema information sent. In this case the client schema information
     * is used in the merged extension.
     */
	private void handleSchemaInformationForDuplicates(
            List serverExtensions) {
		// Relies on the client list being loaded first, which loadProcessExtensions ensures;
		// indexOf matches by equals.
		for (Iterator iterator= serverExtensions.iterator(); iterator.hasNext();) {
	        ProcessExtension extension= (ProcessExtension) iterator.next();
	        int index= fgClientProcessExtensions.indexOf(extension);
			if (index != -1 && extension.getSchemaURI() == null) {
	            IProcessExtension clientExtension= (IProcessExtension) fgClientProcessExtensions.get(index);
	            if (clientExtension.getSchemaURI() != null) {
	                extension.setSchemaURI(clientExtension.getSchemaURI());
	            }
	        }
	    }
	}

	/**
	 * Returns at once with the cached string, which may be null or outdated. When recomputation is
	 * needed, the listener is registered and one job is started, and the listener is told when new
	 * information is ready.
	 */
	@Override
	public String computeSchemaLocationInformation(SchemaLocationInformationListener listener) 
	{
		if(locationInformationNeedsComputing()) 
		{
			synchronized (this) {
				// Checked again under the lock so that concurrent callers start a single job;
				// listeners that arrive while a job is running still join its notification.
				if(locationInformationNeedsComputing()) 
				{
					addSchemaLocationListener(listener);
					if(fSchemaLocationInformationJob == null) 
					{
						fSchemaLocationInformationJob= startSchemaLocationInformationJob();
					}
				}
			}
		}
		return fSchemaLocationInformation;
	}

	/**
	 * Recomputation is needed when no string exists yet, when the server list has not loaded, or
	 * when recorded recoverable errors might now succeed.
	 */
	private boolean locationInformationNeedsComputing() {
		if(fSchemaLocationInformation == null ||
		   fServerProcessExtensions == null || 
		   !fRecoverableDownloadErrorMap.isEmpty())
		{
			return true;
		}
		return false;
	}

    private Job startSchemaLocationInformationJob() {
        Job job= new Job(Messages.ProcessExtensionRegistry_9) {
            
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Listeners are notified only when a new string was built; if the retry found
				// nothing new, they are dropped without notification.
				if (internalComputeSchemaLocationInformation(monitor)) {
				    notifySchemaLocationListeners();
				}
				// Listeners are dropped after each run, so a caller has to register again on its
				// next call.
				synchronized(this) {
				    fSchemaLocationListeners.clear();
				}
				return Status.OK_STATUS;
			}
            
        };
        job.addJobChangeListener(new JobChangeAdapter() {

            @Override
            public void done(IJobChangeEvent event) {
                fSchemaLocationInformationJob= null;
            }
            
        });
        job.schedule();
        return job;
    }

	/**
	 * Callbacks run on the job thread; ListenerList.getListeners returns a snapshot, so listeners
	 * added meanwhile are not called in this round.
	 */
	private void notifySchemaLocationListeners() 
	{
		Object listeners[] = fSchemaLocationListeners.getListeners();
		for(int i = 0; i < listeners.length; ++i) {
			SchemaLocationInformationListener listener = (SchemaLocationInformationListener)listeners[i];
			listener.informationAvailable();
		}
	}
	
	/**
	 * On the first computation, or while the server list is missing, it builds the string
	 * unconditionally. Otherwise it rebuilds only if a retry downloaded at least one schema.
	 * Returns whether the string was rebuilt.
	 */
	private boolean internalComputeSchemaLocationInformation(IProgressMonitor monitor) 
	{
		boolean shouldCompute = true;
		
        StringBuffer locations= new StringBuffer();
        monitor.beginTask("", 1000);  //$NON-NLS-1$
        try {
	        if(fSchemaLocationInformation != null && fServerProcessExtensions != null) {
	        	shouldCompute = retryExtensionDownloadForRecoverableErrors(new SubProgressMonitor(monitor, 400));
	        }
	        if(shouldCompute) {
                // Waits for the server load so that server schemas are included; the merged order
                // and override rule match getProcessExtensions.
                IProcessExtension[] extensions = getProcessExtensions(true, new SubProgressMonitor(monitor, 400));
				for(int i = 0; i < extensions.length; ++i) 
                {
                    IProcessExtension extension = extensions[i];
                    String schemaNamespace = extension.getSchemaNamespace();
                    if(schemaNamespace != null) 
                    {
                        // Builds space-separated namespace and URI pairs, each preceded by a
                        // space. For example, namespaces n1 and n2 with URIs u1 and u2 give " n1
                        // u1 n2 u2". Extensions without a namespace are left out.
                        locations.append(" ");//$NON-NLS-1$
                        locations.append(schemaNamespace);
                        locations.append(" ");//$NON-NLS-1$
                        locations.append(extension.getSchemaURI());
                    }
                }
                fSchemaLocationInformation = locations.toString();
                return true;
	        }
	        return false;
        } finally {
            monitor.done();
        }
	}
	
    /**
     * Null listeners are ignored, so callers can start a computation without being notified.
     */
    private void addSchemaLocationListener(SchemaLocationInformationListener listener) {
    	if (listener != null) {
    		fSchemaLocationListeners.add(listener);
    	}
    }
    
    /**
     * Downloads a bundle file from the server to a local file under the plugin state directory.
     * 
     * @param filePrefix prefix of the local file name
     * @param fileSuffix suffix of the local file name
     * @param fileURI used to download
     * @param monitor progress monitor
     */
    private URI downloadBundleFile(String filePrefix, String fileSuffix, URI fileURI, IProgressMonitor monitor) 
    throws BundleFileDownloadException 
    {
        // Files already on the local file system, and null URIs, are not downloaded; the result is
        // then null, which callers treat the same way as a failed download.
        URI downloadedSchemaURI = null;
    	if (fileURI != null && !"file".equals(fileURI.getScheme())) //$NON-NLS-1$
        {
        	OutputStream outputStream= null;
        	InputStream inputStream= null;
            try {

                File cacheFile= null;
                try {
                    // The temp file name is the prefix, a generated unique part and the suffix,
                    // created in the cache directory; File.createTempFile requires a prefix of at
                    // least three characters.
                    cacheFile= File.createTempFile(filePrefix, fileSuffix, getContentCacheDirectory());
                } catch (IOException e) {
                	throw new BundleFileDownloadException(fileURI, createDownloadErrorMsg(fileURI), true, e);
                }
                if (cacheFile != null && cacheFile.exists())
                {
                    // Downloaded files are removed when the JVM exits, so the cache does not
                    // persist between sessions.
                    cacheFile.deleteOnExit();
                    TeamContent tc= null;
                    try {
                        tc = fClientLibrary.getExtensionSchemaContent(fileURI.toString(), new SubProgressMonitor(monitor, 1000));
                    } 
                    catch (TeamRepositoryException e) {
                    	// Connection, authentication and no-response failures count as recoverable
                    	// and are retried later. Any other repository exception is unrecoverable
                    	// when it has a cause, and the cause is wrapped; without a cause it is
                    	// recoverable.
                    	if (e instanceof ConnectionException || e instanceof AuthenticationException || e instanceof NoResponseException) {
                    	    throw new BundleFileDownloadException(fileURI, createDownloadErrorMsg(fileURI), true, e);
                    	} else {
                    	    Throwable cause= e.getCause();
                            if (cause == null) {
                                throw new BundleFileDownloadException(fileURI, createDownloadErrorMsg(fileURI), true, e);
                            }
                            throw new BundleFileDownloadException(fileURI, createDownloadErrorMsg(fileURI), false, cause);
                    	}
                    }
                    
                    if (tc != null) 
                    {
                    	try {
	                        inputStream= tc.getInputStream();
	                        outputStream= new FileOutputStream(cacheFile);
	                        // Copies in 32 KB chunks until read returns -1; the stream size is
	                        // never known in advance.
	                        final byte[] bytes= new byte[32768];
	                        for (int length= inputStream.read(bytes); length > -1; length= inputStream.read(bytes)) {
	                            outputStream.write(bytes, 0, length);
	                        }
	                        outputStream.flush();
	                        // The URI is set only after the whole content is written and flushed,
	                        // so a failed copy never returns a partial file's URI.
	                        downloadedSchemaURI= cacheFile.toURI();
                    	} catch (IOException e) {
                        	throw new BundleFileDownloadException(fileURI, createDownloadErrorMsg(fileURI), true, e);
                    	}
                    } else {
                    	// Null content means the server has no such file: the empty temp file is
                    	// deleted and the error is unrecoverable, so it is not retried.
                    	cacheFile.delete();
                    	throw new BundleFileDownloadException(fileURI, createDownloadErrorMsg(fileURI), false, null);
                    }
                }
            }
            finally {
            	// Streams are closed even on failure, and close errors are ignored so they do not
            	// hide the original exception.
            	try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
				} catch (IOException e) {
					// Ignore
				}
            	monitor.done();
            }
        }
        return downloadedSchemaURI;
    }

    /**
     * Uses the repository name, or its URI when no name is set, together with the path of the
     * requested file.
     */
    private String createDownloadErrorMsg(URI fileURI) {
        String repoIdentifier= fClientLibrary.getTeamRepository().getName() != null ?
                fClientLibrary.getTeamRepository().getName() : fClientLibrary.getTeamRepository().getRepositoryURI();
        return NLS.bind(Messages.ProcessExtensionRegistry_16, fileURI.getPath(), repoIdentifier );
    }
    
    /**
     * Created on first download; this is not synchronized, so concurrent first calls may each
     * create it, and mkdirs tolerates that.
     */
    private File getContentCacheDirectory() {
        if (fSchemaContentCacheDir == null) {
            fSchemaContentCacheDir = createSchemaContentCache();
        }
        return fSchemaContentCacheDir;
    }

    private File createSchemaContentCache() {
        // The directory lives under the UI plugin's state location in the schemacache subfolder.
        IPath cacheLocation = Platform.getStateLocation(ProcessIdeUIPlugin.getDefault().getBundle()).append(SCHEMA_CONTENT_CACHEDIR);
        File cachedir = cacheLocation.toFile();
        if (!cachedir.exists()) {
            cachedir.mkdirs();
        }
        return cachedir;
    }
    /**
     * Dispatches on the extension point name; a point that is not listed yields null, and
     * addExtensions then skips the element.
     */
    private ProcessExtension createExtension(String extensionPoint, IConfigurationElement element, boolean isClientDefined, IProgressMonitor monitor) {
        if (extensionPoint.equals("operationParticipants")) { //$NON-NLS-1$
            return new ParticipantExtension(element, getSchemaURI(element, isClientDefined, monitor), isClientDefined);
        }
        if (extensionPoint.equals("operationAdvisors")) { //$NON-NLS-1$
            return new AdvisorExtension(element, getSchemaURI(element, isClientDefined, monitor), isClientDefined);
        }
        if (extensionPoint.equals("configurationPoints")) { //$NON-NLS-1$
            return createConfigurationPointExtension(element, isClientDefined, monitor);
        }
        if (extensionPoint.equals("eventHandlers")) { //$NON-NLS-1$
            return createEventHandlerExtension(element, isClientDefined, monitor);
        }
        return null;
    }

    private ProcessExtension createEventHandlerExtension(IConfigurationElement element, boolean isClientDefined, IProgressMonitor monitor) {
        return new EventHandlerExtension(element, getSchemaURI(element, isClientDefined, monitor), isClientDefined);
    }
    
    /**
     * The element name picks the kind of configuration point. Event and projectEvent are accepted
     * only from the server, so client elements of those kinds are dropped. Categories take a
     * description URI instead of a schema URI.
     */
    private ProcessExtension createConfigurationPointExtension(IConfigurationElement element, boolean isClientDefined, IProgressMonitor monitor) {
        String configurationPointType= element.getName();
        if (configurationPointType.equals("operation")) { //$NON-NLS-1$
            return new OperationExtension(element, getSchemaURI(element, isClientDefined, monitor), isClientDefined);
        }
        if (configurationPointType.equals("staticConfigurationData")) { //$NON-NLS-1$
            return new StaticConfigurationDataExtension(element, getSchemaURI(element, isClientDefined, monitor), isClientDefined);
        }
        if (configurationPointType.equals("projectOperation")) { //$NON-NLS-1$
            return new StaticOperationExtension(element, getSchemaURI(element, isClientDefined, monitor), isClientDefined);
        }
        if (!isClientDefined && configurationPointType.equals("event")) { //$NON-NLS-1$
            return new EventExtension(element, getSchemaURI(element, false, monitor));
        }
        if (!isClientDefined && configurationPointType.equals("projectEvent")) { //$NON-NLS-1$
            return new ProjectEventExtension(element, getSchemaURI(element, false, monitor));
        }
        if (configurationPointType.equals("category")) { //$NON-NLS-1$ 
        	return new CategoryExtension(element, getCategoryDescriptionURI(element, isClientDefined, monitor),isClientDefined);
        }
        return null;
    }
    
    /**
     * Carries whether a failed download may succeed on retry and the server URI needed to retry
     * it.
     */
    private static class BundleFileDownloadException extends IOException {

        private static final long serialVersionUID = -4395596932543961659L;
        
        final private boolean fIsRecoverable;
        final private URI fServerURI;

        /**
         * The cause may be null, for example when the server returned no content.
         */
        public BundleFileDownloadException(URI serverURI, String msg, boolean isRecoverable, Throwable cause) {
            super(msg);
            fIsRecoverable= isRecoverable;
            fServerURI= serverURI;
            initCause(cause);            
        }
        
        public boolean isRecoverable() {
            return fIsRecoverable;
        }
        
        public URI getServerURI() {
            return fServerURI;
        }
        
        /**
         * Equality ignores the message and the server URI, and compares recoverability and the
         * class and message of the cause. Two exceptions without a cause are equal when their
         * recoverability matches. This is how handleSchemaDownloadException recognizes a repeated
         * failure.
         */
        @Override
        public boolean equals(Object o) {
        	if (o == this) {
				return true;
            }
            if (!(o instanceof BundleFileDownloadException)) {
				return false;
            }
            BundleFileDownloadException e = (BundleFileDownloadException)o;
            if (isRecoverable() != e.isRecoverable()) {
				return false;
            }            
            Throwable eCause = e.getCause();
            Throwable cause = getCause();
            if (cause == null) {
                if (eCause != null) { 
                	return false;
                }
            }
            else {
                if (eCause == null) {
					return false;
                }
            	if (!cause.getClass().equals(eCause.getClass())) {
					return false;
                }
                String causeMsg = cause.getMessage();
                String eCauseMsg = eCause.getMessage();
                if (causeMsg == null ? eCauseMsg != null : !causeMsg.equals(eCauseMsg)) {
					return false;
                }
            }
            return true;
        }
        
        /**
         * Combines the message hash with 67 times the cause-message hash. With no message and no
         * cause the result is 0 + 67 × 1 = 67.
         */
        @Override
        public int hashCode() {
            int code = 0;
            int causeCode =1;
            int prime = 67;   // A prime number
            String msg = this.getMessage();
            if (msg != null) {
                code = msg.hashCode();
            }
        	Throwable cause = this.getCause();
            if (cause != null) {
                String causeMsg = cause.getMessage();
                if (causeMsg != null) {
                    causeCode = causeMsg.hashCode();
                }
            }
            return code + prime * causeCode;
        }
    }
    
    /**
     * For each recoverable error, try to download the schema
     * @param monitor 
     */
    protected boolean retryExtensionDownloadForRecoverableErrors(IProgressMonitor monitor) 
    {
    	synchronized (this) {
	        // A concurrent pass returns false at once, and its caller then skips rebuilding the
	        // location string.
	        if (fDownloadRetryInProgress) {
	            return false;
	        }
	        fDownloadRetryInProgress = true;
        }
        Map newSuccesses= new HashMap();
        Map newFailures= new HashMap();
        Set entrySet= fRecoverableDownloadErrorMap.entrySet();
        // Each recorded error gets 1000 ticks; with an empty map the pass does nothing and returns
        // false.
        monitor.beginTask(Messages.ProcessExtensionRegistry_18, 1000*entrySet.size());
        try {
	        for (Iterator iterator=entrySet.iterator(); iterator.hasNext();) 
	        {
	            Map.Entry entry= (Map.Entry)iterator.next();
	            String extensionId= (String)entry.getKey();
	            BundleFileDownloadException e= (BundleFileDownloadException)entry.getValue();
	            try {
	                SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1000);
	            	subMonitor.beginTask(NLS.bind(Messages.ProcessExtensionRegistry_14, extensionId), 1000);
	                URI schemaURI= downloadBundleFile(extensionId, ".xsd", e.getServerURI(), subMonitor); //$NON-NLS-1$
	                if (schemaURI != null) {                
	                    newSuccesses.put(extensionId, schemaURI);
	                    // Removed through the iterator, which is the only safe way to remove from
	                    // the map during the loop; a null result (local file URI) leaves the entry
	                    // in place.
	                    iterator.remove();
	                }
	            }
	            catch (BundleFileDownloadException x) {
	                // Collected rather than handled at once, so the map is not changed while it is
	                // being iterated.
	                newFailures.put(extensionId, x);
	            }
	        }
	        if (!newSuccesses.isEmpty()) {
	        	// Server extensions are matched by identifier, the same id that keys the error
	        	// map.
	        	for (Iterator serverExt= fServerProcessExtensions.iterator(); serverExt.hasNext();) {
	                ProcessExtension extension= (ProcessExtension)serverExt.next();
	                URI newURI= (URI)newSuccesses.get(extension.getIdentifier());
	                if (newURI != null) {
	                    extension.setSchemaURI(newURI);
	                }
	            }
	        }
	        if (!newFailures.isEmpty()) {
	            for (Iterator failures= newFailures.entrySet().iterator(); failures.hasNext();) {
	                Map.Entry entry= (Map.Entry)failures.next();
	                // A repeated recoverable failure is not logged again, and an unrecoverable one
	                // removes the id from further retries.
	                handleSchemaDownloadException((String)entry.getKey(), (BundleFileDownloadException)entry.getValue());
	            }
	        }
	        return !newSuccesses.isEmpty();
        } finally {
        	synchronized (this) {
                // Cleared in finally so an exception cannot block later retry passes.
                fDownloadRetryInProgress = false;
            }
        	monitor.done();
        }
    }

    /**
     * @return <code>true</code> if there are server extensions available, <code>false</code> otherwise
     */
    public boolean hasServerExtensions() {
    	// True once a server load has published a list, even an empty one; false before that and
    	// after loads that got no data or failed.
    	if (fServerProcessExtensions != null) {
    		return true;
    	}
    	return false;
    }
	
}
