/*
 * Gives client code access to a remote query service that stores metadata queries and custom
 * attributes. Most operations wrap their work in a runnable and pass it through
 * callCancelableService, which hands it to the client library context together with the progress
 * monitor. Inside the runnable, getService supplies the service, RdfXmlConverter2 turns queries or
 * attributes into RDF/XML, and the matching service method is called. Reads go the other way:
 * getMetadataQuery stores the fetched text in the content field and converts it back, while
 * getQueryNames and getCustomAttributes run SPARQL on the service and parse the returned feed.
 * saveCustomAttributes, getQueryNames, getCustomAttributes and getMaxReturnedResults call the
 * service directly rather than through a runnable.
 */
package com.ibm.team.enterprise.internal.metadata.query.client;

import com.ibm.team.enterprise.metadata.common.query.util.RdfXmlConverter2;
import com.ibm.team.enterprise.internal.metadata.query.common.Util;
import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.service.IQueryService;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class MetadataQueryClient implements IMetadataQueryClient
{
    /**
     * Context given by MetadataQueryClientLibraryFactory; it supplies the service interface and
     * the repository, and runs cancelable calls.
     */
    private IClientLibraryContext context;
    /**
     * Last query text fetched by fetchtContentInBackground. A worker thread writes it and
     * getMetadataQuery reads it after join. If the service call throws, the field is not updated.
     */
    private String content;
    
    private String getContent() {
    	return this.content;
    }
    
    private void setContent(String content) {
    	this.content = content;
    }

    public MetadataQueryClient(IClientLibraryContext context) {
    	this.context = context;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient#getMetadataQuery(com.ibm.team.process.common.IProjectAreaHandle, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public IMetadataQuery getMetadataQuery(final IProjectAreaHandle projectArea, final String name, IProgressMonitor progressMonitor) throws TeamRepositoryException 
    {
    	
        // callCancelableService returns Object, hence the cast to IMetadataQuery.
        return (IMetadataQuery)callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<IMetadataQuery>() {
			@Override
			public IMetadataQuery run(IProgressMonitor monitor) throws TeamRepositoryException {
				if (monitor == null) 
					monitor = new NullProgressMonitor();
		    	
		    	// Blocks until the worker thread ends, so getContent on the next line sees the
		    	// text that thread stored. The project area's item UUID string is the key sent to
		    	// the service.
		    	fetchtContentInBackground(projectArea.getItemId().getUuidValue(), name);
		    	// Parses the fetched RDF/XML back into an IMetadataQuery. What comes back for null
		    	// or stale text depends on the converter.
		    	return RdfXmlConverter2.toMetadataQuery(getContent());
			}
        	
        });
    }
    
    /**
     * Runs getQuery on a new thread and waits for it with join, so the caller sees a blocking
     * call, and the result reaches the content field through setContent. A TeamRepositoryException
     * from the service and an interrupt during join are both printed and swallowed, so no
     * exception reaches the caller. After an interrupt, join returns early and content may not yet
     * hold the new text.
     */
    protected void fetchtContentInBackground(final String uuidValue, final String name) {
		Thread thread = new Thread() {
			public void run() {
				try {			
					setContent(getService().getQuery(uuidValue, name));
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
			}		
		};
		
		// start must come before join; joining a thread that was never started returns at once and
		// reads nothing new.
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient#saveMetadataQuery(com.ibm.team.enterprise.metadata.query.common.IMetadataQuery, boolean, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void saveMetadataQuery(final IMetadataQuery query, final boolean overwrite, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        // The value returned by saveQuery passes back through the runnable, but this void method
        // drops it.
        callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<Object>() {
			@Override
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				if (monitor == null) 
					monitor = new NullProgressMonitor();
				
				// The service takes the query's RDF/XML text, not the object. overwrite is passed
				// to saveQuery unchanged.
				String rdfxml = RdfXmlConverter2.toRdfXml(query);
				return getService().saveQuery(rdfxml, overwrite);
			}
        });
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient#modifyMetadataQuery(com.ibm.team.enterprise.metadata.query.common.IMetadataQuery, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void modifyMetadataQuery(final IMetadataQuery query, final String oldName, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<Object>() {
			@Override
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				if (monitor == null) 
					monitor = new NullProgressMonitor();
				
				// The conversion is the same as in saveMetadataQuery; only the service call
				// differs, and it is given oldName.
				String rdfxml = RdfXmlConverter2.toRdfXml(query);
				return getService().modifyQuery(rdfxml, oldName);
			}
        });
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient#duplicateMetadataQuery(com.ibm.team.process.common.IProjectAreaHandle, java.lang.String, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IMetadataQuery duplicateMetadataQuery(final IProjectAreaHandle projectArea, final String oldName, final String newName, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        // Loads the stored query named oldName and returns a copy renamed to newName. Nothing is
        // written to the service here, so the caller has to save the result for it to persist.
        return (IMetadataQuery) callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<IMetadataQuery> () {
			@Override
			public IMetadataQuery run(IProgressMonitor monitor) throws TeamRepositoryException {
				if (monitor == null) 
					monitor = new NullProgressMonitor();
								
				// getMetadataQuery runs through callCancelableService itself, so this is a
				// cancelable call nested inside another one, sharing the monitor.
				IMetadataQuery query = getMetadataQuery(projectArea, oldName, monitor);
				
				// Turns a missing query into a TeamRepositoryException that wraps a
				// NullPointerException, rather than failing on newMetadataQuery below.
				if (query == null)
					throw new TeamRepositoryException(new NullPointerException());
				
				// The new name goes on the object from newMetadataQuery, not on the query that was
				// loaded.
				IMetadataQuery renamedQuery = query.newMetadataQuery();
				renamedQuery.setName(newName);return renamedQuery;
			}
        });
		

	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient#saveCopy(com.ibm.team.enterprise.metadata.query.common.IMetadataQuery, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IMetadataQuery saveCopy(final IMetadataQuery query, final String newName, IProgressMonitor progressMonitor) throws TeamRepositoryException {
		// Builds a query from newMetadataQuery, names it newName, saves it with overwrite false
		// and returns it. The service decides what happens when newName already exists.
		return (IMetadataQuery) callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<IMetadataQuery> () {
			@Override
			public IMetadataQuery run(IProgressMonitor monitor) throws TeamRepositoryException {
				if (monitor == null) 
					monitor = new NullProgressMonitor();
				
				IMetadataQuery newQuery = query.newMetadataQuery();
				newQuery.setName(newName);
				// This is another nested cancelable call, sharing the same monitor.
				saveMetadataQuery(newQuery, false, monitor);
				
				return newQuery;
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient#deleteMetadataQuery(com.ibm.team.process.common.IProjectAreaHandle, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void deleteMetadataQuery(final IProjectAreaHandle projectArea, final String name, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<Object>() {
			@Override
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				if (monitor == null) 
					monitor = new NullProgressMonitor();
			
				IQueryService service = getService();
				// The project area is keyed by its item UUID string, as in getMetadataQuery.
				service.deleteQuery(projectArea.getItemId().getUuidValue(), name);
				return null;
			}
        });

	}

	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient#deleteMetadataQueries(com.ibm.team.process.common.IProjectAreaHandle, java.lang.String[], org.eclipse.core.runtime.IProgressMonitor)
	 */
    public void deleteMetadataQueries(final IProjectAreaHandle projectArea, final String[] names, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        // Sends the whole names array in one service call instead of calling deleteQuery once per
        // name.
        callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<Object>() {
			@Override
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				if (monitor == null) 
					monitor = new NullProgressMonitor();
			
				getService().deleteQueries(projectArea.getItemId().getUuidValue(), names);
				return null;
			}
        });

	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient#renameMetadataQuery(com.ibm.team.process.common.IProjectAreaHandle, java.lang.String, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void renameMetadataQuery(final IProjectAreaHandle projectArea, final String name, final String newName, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<Object>() {
			@Override
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				if (monitor == null)
					monitor = new NullProgressMonitor();
			
				IQueryService service = getService();
				// The service is given the project area UUID, the current name and the new name in
				// that order.
				service.renameQuery(projectArea.getItemId().getUuidValue(), name, newName);
				return null;
			}
        });

	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient#getQueryNames(com.ibm.team.process.common.IProjectAreaHandle)
	 */
	@Override
	public List<String> getQueryNames(IProjectAreaHandle projectArea) throws TeamRepositoryException {
		// Builds a SPARQL query for the project area's UUID through Util, runs it on the service
		// and parses the text reply as a select-result feed. It collects the value of each binding
		// named queryName across all result rows, in feed order; duplicates are kept, and an empty
		// feed gives an empty list. No monitor is used here.
		List<String> queryNames = new ArrayList<String>();
		
		try {
			SelectResultFeedParser parser = new SelectResultFeedParser();
			// The reply is re-encoded as UTF-8 bytes because the parser reads from a stream, not
			// from a string.
			List<SelectResult> results = parser.parse(new ByteArrayInputStream(
					getService().runQuery(Util.getQueryNameSparql(projectArea.getItemId().getUuidValue())).getBytes("UTF-8")));
			List<Binding> bindings = null;
			
			for(SelectResult result : results) {
				bindings = result.getBindings();
				
				for(Binding binding : bindings) {
					// Bindings with any other name are skipped.
					if(binding.getName().equals("queryName")) {
						queryNames.add(binding.getValue());
					}
				}
			}
		} catch (Exception exception) {
			// Also catches TeamRepositoryException from getService, so such errors arrive nested
			// inside a new TeamRepositoryException.
			throw new TeamRepositoryException(exception);
		}
        
		return queryNames;

		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient#getCustomAttributes(com.ibm.team.repository.client.ITeamRepository)
	 */
	public List<IAttribute> getCustomAttributes(ITeamRepository repository) throws TeamRepositoryException {
		// Pauses for 500 ms, runs the attribute SPARQL from Util, then passes the parsed rows and
		// the given repository's URI to Util.parseAttributes. Every failure, including encoding
		// and parse errors, is wrapped in a TeamRepositoryException.
		try {
			sleep(500);
			
			SelectResultFeedParser parser = new SelectResultFeedParser();
			List<SelectResult> results = parser.parse(
					new ByteArrayInputStream(
						getService().runQuery(
								Util.getAttributeSparql()).getBytes("UTF-8")));
			
			// The URI comes from the repository argument, not from the context's repository.
			return Util.parseAttributes(results, repository.getRepositoryURI());
			
		} catch (Exception exception) {
			throw new TeamRepositoryException(exception);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient#saveCustomAttribute(com.ibm.team.enterprise.metadata.query.common.IAttribute, boolean, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void saveCustomAttribute(final IAttribute attribute, final boolean overwrite, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<Object>() {
			@Override
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				if (monitor == null) 
					monitor = new NullProgressMonitor();
				
				// The label comes from the message bundle with the attribute's display name filled
				// in. The null replacement above stops setTaskName from failing when no monitor is
				// given.
				monitor.setTaskName(Messages.bind(Messages.MetadataQueryClient_saveCustomAttributeProgressLabel, attribute.getDisplayName()));
				
				String rdfxml = RdfXmlConverter2.toRdfXml(attribute);
				getService().saveAttribute(rdfxml, overwrite);
				return null;
			}
        });
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient#saveCustomAttributes(java.util.List, boolean, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void saveCustomAttributes(List<IAttribute> attributes, boolean overwrite, IProgressMonitor progressMonitor) throws TeamRepositoryException {
		// Runs directly on the calling thread, not through callCancelableService; the monitor only
		// receives the task name. All attributes are converted first, then sent in one
		// saveAttributes call, so a failed conversion sends nothing. An empty list sends an empty
		// array.
		if (progressMonitor == null)
			progressMonitor = new NullProgressMonitor();
		
		progressMonitor.setTaskName(Messages.MetadataQueryClient_saveCustomAttributesProgressLabel);
				
		// The array is sized from the list, and index fills it in iteration order.
		String[] rdfxml = new String[attributes.size()];
		int index = 0;
		for (IAttribute attribute : attributes) {
			rdfxml[index++] = RdfXmlConverter2.toRdfXml(attribute);
		}
		getService().saveAttributes(rdfxml, overwrite);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient#modifyCustomAttribute(com.ibm.team.enterprise.metadata.query.common.IAttribute, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void modifyCustomAttribute(final IAttribute attribute, final String oldId, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<Object>() {
			@Override
			public Object run	(IProgressMonitor monitor) throws TeamRepositoryException {
				if (monitor == null) 
					monitor = new NullProgressMonitor();
				
				// Uses the same progress label as saving a single attribute.
				monitor.setTaskName(Messages.bind(Messages.MetadataQueryClient_saveCustomAttributeProgressLabel, attribute.getDisplayName()));

				String rdfxml = RdfXmlConverter2.toRdfXml(attribute);
				getService().modifyAttribute(rdfxml, oldId);
				return null;
			}
        });
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient#deleteCustomAttribute(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void deleteCustomAttribute(final String id, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<Object>() {
			@Override
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				if (monitor == null) 
					monitor = new NullProgressMonitor();
				
				// The label is the plural delete label, shared with deleteCustomAttributes.
				monitor.setTaskName(Messages.MetadataQueryClient_deleteCustomAttributesProgressLabel);
			
				getService().deleteAttribute(id);
			
				return null;
			}
        });
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient#deleteCustomAttributes(java.lang.String[], org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void deleteCustomAttributes(final String[] ids, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<Object>() {
			@Override
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				if (monitor == null) 
					monitor = new NullProgressMonitor();
				
				monitor.setTaskName(Messages.MetadataQueryClient_deleteCustomAttributesProgressLabel);
			
				// The whole ids array goes to the service in one call.
				getService().deleteAttributes(ids);
			
				return null;
			}
        });

	}
		
	/**
	 * Returns the repository held by the context.
	 */
	protected ITeamRepository getRepository() {
		return this.context.teamRepository();
	}
	
	/**
	 * Looks up the service from the context on every call, with no caching. A null lookup becomes
	 * a TeamRepositoryException with a fixed message, so callers can use the result without a null
	 * check.
	 */
	protected IQueryService getService() throws TeamRepositoryException {
		IQueryService service = (IQueryService) this.context.getServiceInterface(IQueryService.class);
		
		if (service == null) throw new TeamRepositoryException("Unable to get IQueryService");
		
		return service;
	}
	
	/**
	 * Passes the SPARQL straight to the service and returns its text reply unparsed.
	 */
	protected String runQuery(String sparql) throws TeamRepositoryException {
		return getService().runQuery(sparql);
	}
	
	/**
	 * Swaps the argument order for the context's method and returns the runnable's result as
	 * Object, which is why call sites cast.
	 */
	protected Object callCancelableService(IProgressMonitor progressMonitor, IClientLibraryContext.IServiceRunnable<?> serviceRunnable) throws TeamRepositoryException {
		return context.callCancelableService(serviceRunnable, progressMonitor);
	}
	
	/**
	 * An interrupt ends the pause early; it is swallowed and the thread's interrupt flag is not
	 * restored.
	 */
	private void sleep(int milliSeconds) {
		try {
			Thread.sleep(milliSeconds);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Returns -1 when getting the service or calling it throws TeamRepositoryException, so callers
	 * get -1 instead of an exception and must check for it.
	 */
	@Override
	public int getMaxReturnedResults() {
		try {
			return getService().getMaxReturnedResults();
		} catch (TeamRepositoryException e) {
			return -1;
		}
	}
}
