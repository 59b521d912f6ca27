/*
 * Gives client-side access to package records kept by a remote package service. Fetch, save,
 * delete and mark-for-deletion run through the library context's cancelable-service wrapper.
 * Queries send a generated query string to the service and parse the returned feed text into
 * SelectResult rows. Packages travel as RDF/XML text, which PackageJFSParser converts in each
 * direction. The handle methods reuse the query methods and turn each complete row into a package
 * holding only two UUIDs and a label.
 */
package com.ibm.team.enterprise.internal.build.client.packaging;

import com.ibm.team.enterprise.build.client.packaging.IPackageJFSClient;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageHandle;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageJFSService;
import com.ibm.team.enterprise.packaging.common.jfs.impl.PackageJFSParser;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class PackageJFSClient extends EventSource implements IPackageJFSClient {

    /**
     * The only state, fixed at construction; every service lookup and cancelable call goes through
     * it.
     */
    private final IClientLibraryContext context;
    
    public PackageJFSClient(IClientLibraryContext context) {
        this.context = context;
    }
    
    @Override
    public void deletePackage(final UUID buildResultUUID, final UUID buildDefinitionUUID) throws TeamRepositoryException {
    	// The wrapper is given a null progress monitor, and the runnable's null return carries no
    	// result.
    	callCancelableService(null, new IClientLibraryContext.IServiceRunnable<Object>() {
    		public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
    	        getService(IPackageJFSService.class).deletePackage(buildResultUUID.getUuidValue(), buildDefinitionUUID.getUuidValue());
    	        return null;
    		}
        });
    }

    @Override
    public IPackage getPackage(final UUID buildResultUUID, final UUID buildDefinitionUUID) throws TeamRepositoryException {
    	return callCancelableService(null, new IClientLibraryContext.IServiceRunnable<IPackage>() {
    		public IPackage run(IProgressMonitor monitor) throws TeamRepositoryException {
    	        String rdfXml = getService(IPackageJFSService.class).getPackage(buildResultUUID.getUuidValue(), buildDefinitionUUID.getUuidValue());
    	        // The service answers with RDF/XML text, which the parser turns back into a
    	        // resource; the cast assumes that resource is a package.
    	        return (IPackage)new PackageJFSParser().toJFSResource(rdfXml);
    		}
        });
    }

    @Override
    public void saveNewPackage(final IPackage pkg) throws TeamRepositoryException {
    	callCancelableService(null, new IClientLibraryContext.IServiceRunnable<Object>() {
    		public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
    	        // The package is serialized to RDF/XML before the service call, so the service
    	        // only ever receives text.
    	        String rdfXml = new PackageJFSParser().toRDFXML(pkg);
    	        getService(IPackageJFSService.class).saveNewPackage(rdfXml);
    	        return null;
    		}
        });
    }

    @Override
    public void markedForDeletion(final UUID buildResultUUID, final UUID buildDefinitionUUID) throws TeamRepositoryException {
    	callCancelableService(null, new IClientLibraryContext.IServiceRunnable<Object>() {
    		public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
    	        getService(IPackageJFSService.class).markedForDeletion(buildResultUUID.getUuidValue(), buildDefinitionUUID.getUuidValue());
    	        return null;
    		}
        });
    }

    @Override
    public List<SelectResult> getPackagesMarkedForDeletion(String buildDefinitionUUID) throws TeamRepositoryException {
    	// Unlike the calls above, queries go straight to the service interface without the
    	// cancelable wrapper, and the raw result is cast to String. Rows from this query carry
    	// location and packageResultUUID bindings.
    	String result = (String) getService(IPackageJFSService.class).runQuery(PackageQueryGenerator.getAllPackagesMarkedForDeletionQuery(buildDefinitionUUID));
        return parseResult(result);
    }

    /**
     * Not limited to one build definition; rows carry label and location bindings.
     */
    public List<SelectResult> getAllPackagesMarkedForDeletion() throws TeamRepositoryException {
    	String result = (String) getService(IPackageJFSService.class).runQuery(PackageQueryGenerator.getAllPackagesMarkedForDeletionQuery());
        return parseResult(result);
    }

    
    @Override
    public List<SelectResult> queryAllPackages(UUID buildDefinitionUUID) throws TeamRepositoryException {
    	// The generated query filters on this definition UUID and on markedForDeletion "false"; a
    	// null argument fails at getUuidValue with a NullPointerException.
    	String result = (String) getService(IPackageJFSService.class).runQuery(PackageQueryGenerator.getAllPackagesQuery(buildDefinitionUUID.getUuidValue()));
        return parseResult(result);
    }
    
    
    public List<SelectResult> queryLastFivePackages(UUID buildDefinitionUUID) throws TeamRepositoryException {
    	// Same filter as queryAllPackages, but the query sorts by label descending and keeps at
    	// most five rows. Labels compare as strings, so "build_9" ranks ahead of "build_10".
    	String result = (String) getService(IPackageJFSService.class).runQuery(PackageQueryGenerator.getLastFivePackagesQuery(buildDefinitionUUID.getUuidValue()));
        return parseResult(result);
    }

    @Override
    public List<IPackageHandle> getAllPackageHandles(UUID buildDefinitionUUID) throws TeamRepositoryException {
    	List<SelectResult> selectResults = queryAllPackages(buildDefinitionUUID);
    	List<IPackageHandle> packageHandles = new ArrayList<IPackageHandle>();
		for (SelectResult selectResult : selectResults) {
			String label = null;
			String packageResultUUID = null;
			String packageDefinitionUUID = null;
			// Unknown binding names are ignored, and a repeated name keeps its last value.
			for (Binding binding : selectResult.getBindings()) {
				String name = binding.getName();
				if (name.equals("label"))
					label = binding.getValue();
				else if (name.equals("packageResultUUID"))
					packageResultUUID = binding.getValue();
				else if (name.equals("packageDefinitionUUID"))
					packageDefinitionUUID = binding.getValue();
			}
			// Rows missing any of the three bindings are skipped without error, so the returned
			// list can be shorter than the query result.
			if (label != null && packageResultUUID != null && packageDefinitionUUID != null) {
				// Only the two UUIDs and the label are set here; the raw List cast below lets the
				// package go into the handle-typed list.
				IPackage pack = new com.ibm.team.enterprise.packaging.common.jfs.impl.Package(UUID.valueOf(packageResultUUID), UUID.valueOf(packageDefinitionUUID));
				pack.setLabel(label);
				((List) packageHandles).add(pack);
			}
		}
    	return packageHandles;
    }
    
    
    @Override
    public List<IPackageHandle> getLastFivePackageHandles(UUID buildDefinitionUUID) throws TeamRepositoryException {
    	// Same row-to-handle conversion as getAllPackageHandles, applied to at most five rows in
    	// descending label order.
    	List<SelectResult> selectResults = queryLastFivePackages(buildDefinitionUUID);
    	List<IPackageHandle> packageHandles = new ArrayList<IPackageHandle>();
		for (SelectResult selectResult : selectResults) {
			String label = null;
			String packageResultUUID = null;
			String packageDefinitionUUID = null;
			for (Binding binding : selectResult.getBindings()) {
				String name = binding.getName();
				if (name.equals("label"))
					label = binding.getValue();
				else if (name.equals("packageResultUUID"))
					packageResultUUID = binding.getValue();
				else if (name.equals("packageDefinitionUUID"))
					packageDefinitionUUID = binding.getValue();
			}
			if (label != null && packageResultUUID != null && packageDefinitionUUID != null) {
				IPackage pack = new com.ibm.team.enterprise.packaging.common.jfs.impl.Package(UUID.valueOf(packageResultUUID), UUID.valueOf(packageDefinitionUUID));
				pack.setLabel(label);
				((List) packageHandles).add(pack);
			}
		}
    	return packageHandles;
    }

    
	/**
	 * Parse the string result from a query 
	 * @param result string result
	 * @return List of SelectResult
	 * @throws TeamRepositoryException
	 */
	private List<SelectResult> parseResult(String result) throws TeamRepositoryException {
		try {
			SelectResultFeedParser parser = new SelectResultFeedParser();
			// The query text is re-encoded as UTF-8 for the feed parser; any failure, including a
			// NullPointerException on a null result, is wrapped in TeamRepositoryException.
			return (List<SelectResult>) parser.parse(new ByteArrayInputStream(result.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	
    protected <T> T getService(Class<T> clazz) {
        // The cast is unchecked and relies on the context returning an implementation of the
        // requested interface.
        return (T) context.getServiceInterface(clazz);
    }
	
    protected <T> T callCancelableService(IProgressMonitor progressMonitor, IClientLibraryContext.IServiceRunnable serviceRunnable) 
    throws TeamRepositoryException {
        // The context method takes the runnable first and the monitor second; the unchecked cast
        // gives whatever result type the caller assigns to.
        return (T) context.callCancelableService(serviceRunnable, progressMonitor);
    }



}
