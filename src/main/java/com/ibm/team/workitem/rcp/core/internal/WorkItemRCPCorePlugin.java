/*
 * Bundle activator for the work item client core. It keeps a static reference to the running
 * instance and installs the activation manager on start. It holds the client model root, which is
 * loaded lazily through EMF from clientdb.xml in the workspace instance location. On stop it
 * uninstalls the manager, marks itself stopped, writes the model back, clears the static reference
 * and disposes ClientModel. Errors are logged to FoundationLog as error statuses under PLUGIN_ID.
 */
package com.ibm.team.workitem.rcp.core.internal;

import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.ClientModelRoot;
import com.ibm.team.workitem.rcp.core.CoreFactory;
import com.ibm.team.workitem.rcp.core.CorePackage;
import com.ibm.team.workitem.rcp.core.internal.activation.WorkItemActivationManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.osgi.framework.BundleContext;

public class WorkItemRCPCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.team.workitem.rcp.core"; //$NON-NLS-1$
	
	/**
	 * Local file name for client model
	 */
	private static final String DB_FILE = "clientdb.xml"; //$NON-NLS-1$
	
	private static final int INTERNAL_ERROR = 1;
	
	private static WorkItemRCPCorePlugin fgDefault;
	
	private ClientModelRoot fClientModelRoot;
	private boolean fIsStopped;
	private Object fStoreMutex = new Object();
		
	/**
	 * Supports the singleton pattern. The instance is created by eclipse and
	 * doesn't need to be accessed otherwise.
	 */
	public static WorkItemRCPCorePlugin getDefault() {
		return fgDefault;
	}

	/**
	 * Constructs the sole instance of WorkItemRCPCorePlugin
	 */
	public WorkItemRCPCorePlugin() {
		// A second construction only logs an exception, and the first instance stays the default.
		if (fgDefault != null) {
			try {
		    	throw new Exception("Constructor of WorkItemRCPCorePlugin is called more than once"); //$NON-NLS-1$
			} catch (Exception e) {
				log(e);
			}
		} else
			fgDefault= this;
    }
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		WorkItemActivationManager.getInstance().install();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		WorkItemActivationManager.getInstance().uninstall();

		// isStopped reports true from here on, while getDefault still returns this instance until
		// after the store.
		fIsStopped = true;

		// The getModelRoot call inside the store loads the model first if it was never loaded, so
		// the file is written even when the model went unused.
		storeClientModel();
		fgDefault = null;
		ClientModel.dispose();
		
		super.stop(context);
	}
	
	public boolean isStopped() {
		return fIsStopped;
	}
	
	/**
	 * Loads once and caches the result. Only wipe and reloadClientModel replace the cached root.
	 */
	public ClientModelRoot getModelRoot() {
		if (fClientModelRoot == null) {
			fClientModelRoot = load(getURI());
		}

		return fClientModelRoot;
	}
	
	/*
	 * (non-Javadoc) Method getURI.
	 * @return URI
	 */
	private URI getURI() {
		return getURI(DB_FILE);
	} 
	
	/**
	 * Appends the file name to the instance location's path, adding a slash when it is missing: a
	 * path of /ws with DB_FILE gives /ws/clientdb.xml. Returns null when there is no location URL.
	 * The multi-argument URI constructor quotes characters such as spaces.
	 */
	public static URI getURI(String fileName) {
		URL location = Platform.getInstanceLocation().getURL();
		try {
			if (location == null)
				return null;
			
			StringBuffer buffer = new StringBuffer(256);
			buffer.append(location.getPath());
			if (buffer.charAt(buffer.length() - 1) != '/')
				buffer.append("/"); //$NON-NLS-1$
			buffer.append(fileName);
			return new URI("file", buffer.toString(), null); //$NON-NLS-1$
		} catch (URISyntaxException x) {
			throw new RuntimeException(x);
		}
	} 

	/**
	 * Loads the ClientModelRoot instance from the given file.
	 * @param uri
	 * @return ClientModelRoot
	 */
	public ClientModelRoot load(URI uri) {
        ClientModelRoot modelRoot = null;
		Assert.isNotNull(CorePackage.eINSTANCE); // ensure the model is registered
        ResourceSet resourceSet = new ResourceSetImpl();
        Resource resource = resourceSet.createResource(org.eclipse.emf.common.util.URI.createURI(uri.toString()));

        // A missing file or a failed read leaves the resource empty, and the code below then
        // creates a new root. Failures other than a missing file are logged.
        try {
			resource.load(null);
		} catch (FileNotFoundException e) {
			// try to create it in store()
		} catch (IOException x) {	
			getDefault().log(x);
		} catch (ClassCastException x) {
			// Log the exception to help debug the problem
			getDefault().log(x);
		}
		List<?> contents = resource.getContents();
		if (contents.size() > 0 && contents.get(0) instanceof ClientModelRoot)
			modelRoot = (ClientModelRoot) contents.get(0);

		CoreFactory factory = CoreFactory.eINSTANCE;
        if (modelRoot == null) {
			modelRoot = factory.createClientModelRoot();
		}
        // Runs for both loaded and new roots, so a file that lacks a child object gets one.
        initialize(factory, modelRoot);
        return modelRoot;
	}

	public void storeClientModel() {
		try {
			// The mutex serializes concurrent stores to the same file.
			synchronized (fStoreMutex) {
				store(getURI(), getModelRoot());
			}
		} catch (IOException e) {
			log("Could not save ClientModel", e); //$NON-NLS-1$
		}
	}

	public void store(URI uri, ClientModelRoot clientModelRoot) throws IOException {
		// Lets the queries manager update the model before serialization, without creating the
		// manager.
		if (ClientModel.isQueriesManagerInitialized()) { 
			ClientModel.getQueriesManager().prepareStore();
		}
		
		ResourceSet resourceSet = new ResourceSetImpl();
		Resource resource = resourceSet.createResource(org.eclipse.emf.common.util.URI.createURI(uri.toString()));
		// Place model root object in the resource.
		Assert.isTrue(clientModelRoot instanceof EObject);
		// After this, the root object belongs to this new resource.
		resource.getContents().add((EObject) clientModelRoot);
		// Save the content with the "UTF-8" character encoding.
		final HashMap<String, String> options =
			(new HashMap<String, String>(1));
		options.put("ENCODING", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		resource.save(options);
	}

	/**
	 * Replaces the ClientModelRoot instance with a new, empty one.
	 */
	public void wipe() {
		// Replaces only the in-memory root. The file keeps its old contents until the next store.
		CoreFactory factory = CoreFactory.eINSTANCE;
		fClientModelRoot = factory.createClientModelRoot();
		initialize(factory, fClientModelRoot);
	}

	/**
	 * Creates the editor history, queries and query views when they are absent, so callers can use
	 * them without null checks.
	 */
	private void initialize(CoreFactory factory, ClientModelRoot modelRoot) {
		if (modelRoot.getWorkItemEditorHistory() == null) {
			modelRoot.setWorkItemEditorHistory(factory.createWorkItemEditorHistory());
		}
		if (modelRoot.getQueries() == null) {
			modelRoot.setQueries(factory.createQueries());
		}
		if (modelRoot.getQueryViews() == null) {
			modelRoot.setQueryViews(factory.createQueryViews());
		}
	}

	/**
	 * Uses code INTERNAL_ERROR; the overload that takes a message uses IStatus.OK as its code.
	 */
	public void log(Throwable x) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, INTERNAL_ERROR, "Internal Error", x)); //$NON-NLS-1$
	}
	
	public void log(IStatus status) {
	    FoundationLog.log(status);
	}

	public void logUnexpected(IStatus status) {
	    FoundationLog.logUnexpected(status);
	}

	public void log(String message, Throwable x) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, x));
	}

    /**
     * Replaces the cached root without storing the current one first.
     */
    public void reloadClientModel(URI uri) {
        fClientModelRoot = load(uri);
    }
	
}
