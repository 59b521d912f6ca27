/*
 * Keeps an in-memory copy of the scheduled tasks stored in a JFS storage area: a map from id to
 * task, and an index list kept sorted so that due tasks can be read from its front. On first use,
 * initialize runs a SPARQL query for the task resources, fetches each one, parses its RDF and
 * computes its next run time. Create, modify and delete write to storage first, then update the
 * map and index under the write lock, and readers get clones. Each storage write also saves a
 * sync-point resource and records a timestamp, which later queries pass as their index time. New
 * ids come from a counter resource in the same area.
 */
package com.ibm.rational.datacollection.service.internal.schedule;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.rational.datacollection.common.exception.GeneralException;
import com.ibm.rational.datacollection.common.serialization.rdf.RdfSerializer;
import com.ibm.rational.datacollection.service.exception.ServiceException;
import com.ibm.rational.datacollection.service.internal.sparql.TemplateRegistry;
import com.ibm.rational.datacollection.service.internal.util.JfsClient;
import com.ibm.rational.datacollection.service.internal.util.URIConverter;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.common.ResourceNotFoundException;
import com.ibm.team.jfs.sdk.query.DefaultSparqlCollector;
import com.ibm.team.jfs.sdk.query.ISparqlBinding;
import com.ibm.team.jfs.sdk.query.ISparqlQuery;
import com.ibm.team.jfs.sdk.query.ISparqlQueryService;
import com.ibm.team.jfs.sdk.query.ISparqlSelectResult;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.IOUtils;

public final class ScheduledTaskService
{
	/**
	 * Single shared instance; the constructor is private, so every caller works on this one cache.
	 */
	public static final ScheduledTaskService INSTANCE = new ScheduledTaskService();
	
	/**
	 * Both names are resource ids in the same storage area as the tasks, which is why
	 * deleteScheduledTask refuses them.
	 */
	private static final String SYNC_POINT = "SCHEDULES_SYNC_POINT"; 
	private static final String COUNTER = "COUNTER";
	/**
	 * getQuerySyncPoint stores this exact object when the sync-point resource cannot be fetched,
	 * and getScheduledTaskUriFromName detects that case by identity with ==.
	 */
	private static final Timestamp INVALID_STAMP = new Timestamp(0);
	
	private ScheduledTaskService() {}
	
	/**
	 * Null means not read yet. It is static and shared, and is set either lazily from storage or
	 * by each setQuerySyncPoint.
	 */
	private static Timestamp querySyncTimestamp = null;
	/**
	 * Keyed by the id taken from the task URI by URIConverter.getIdFromUri, not by the full URI.
	 */
	private Map<String, ScheduledTask> cache = null;
	/**
	 * Holds only tasks that have a schedule and a next time above -1. getScheduledTasks stops at
	 * the first entry that is not due, so it relies on this order.
	 */
	private List<ScheduledTask> index = null;
	/**
	 * Guards cache and index. It is reentrant, so updateNextTime can take the write lock again
	 * while its caller already holds it.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	public void initialize(JfsClient jfsClient) throws GeneralException
	{
		// Loading happens once. After both collections exist, every later call returns at once,
		// even if the first load stopped early.
		if (cache != null && index != null)
			return;
		
		cache = new HashMap<String, ScheduledTask>();
		index = new ArrayList<ScheduledTask>();
		
		ISparqlQueryService sparqlService = (ISparqlQueryService) jfsClient.getService(ISparqlQueryService.class);
		IStorageService storageService = (IStorageService) jfsClient.getService(IStorageService.class);
		IJPIMappingService mappingService = jfsClient.getURIConverter().getMappingService();
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		try
		{
			// The query template expects the storage area in JPI form, so the front-side URL is
			// mapped first. A mapping failure surfaces as a ServiceException.
			parameters.put("storageAreaUri",
				mappingService.urlToJpi(jfsClient.getScheduleFrontSideURL()));
		}
		catch (TeamRepositoryException e)
		{
			throw new ServiceException(e);
		}
		
		lock.writeLock().lock();
		try
		{
			String queryStr = TemplateRegistry.getInstance().getQuery(
				"DCC_SERVICE_QUERIES",
				"GET_ALL_SCHEDULED_TASKS",
				parameters);
			ISparqlQuery query = sparqlService.newQuery(queryStr);
			// Using the sync point as index time makes the query reflect writes up to the last
			// recorded save.
			query.setIndexTime(getQuerySyncPoint(jfsClient));
			query.setRetryFrequency(500, 3000);
			
			UriCollector uriCollector = new UriCollector(mappingService);
			sparqlService.execute(query, uriCollector);
			
			long now = System.currentTimeMillis();
			// The collector returns URL-form URIs, so each one is mapped back to JPI form before
			// the id is taken and the RDF content is fetched and loaded.
			for (String uri : uriCollector.uris)
			{
				uri = mappingService.urlToJpi(uri);
				String id = URIConverter.getIdFromUri(uri);
				IResource resource = storageService.fetch("com.ibm.rational.datacollection.schedule", id);				
				Model model = ModelFactory.createDefaultModel();
				model.read(resource.getContent(), null);
				
				ScheduledTask task = (ScheduledTask) RdfSerializer.load(model, uri, ScheduledTask.class);
				
				cache.put(id, task);
				// All tasks are computed against the same now, so their relative order in the
				// index is consistent.
				updateNextTime(jfsClient, id, now); 
			}
		}
		catch (Exception e)
		{
			// Only GeneralException propagates. Any other exception ends the loop, and the tasks
			// loaded before it stay cached.
			if (e instanceof GeneralException)
				throw (GeneralException) e;
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * Returns a clone, so callers cannot change cached state. An unknown id raises
	 * ResourceNotFoundException.
	 */
	public ScheduledTask getScheduledTask(JfsClient jfsClient, String id)
		throws JfsException, GeneralException
	{	
		initialize(jfsClient);
		
		lock.readLock().lock();
		try
		{
			ScheduledTask scheduledTask = cache.get(id);
			if (scheduledTask == null)
				throw new ResourceNotFoundException();
			return scheduledTask.clone();
		}
		finally
		{
			lock.readLock().unlock();
		}
	}
	
	/**
     * Return the URIs of the scheduled task resources with the given name.
     * The list may contain more than one URI when several resources carry
     * the same name.
     * 
     * @param name
     * @return A uri or a collection of uris to a scheduled task definition
     * @throws GeneralException
     */
    public List<String> getScheduledTaskUriFromName(JfsClient jfsClient, String name)
    	throws GeneralException
    {
		// If the sync-point resource could not be fetched, no query is sent and an empty list is
		// returned.
		if (getQuerySyncPoint(jfsClient) == INVALID_STAMP)
			return Collections.emptyList();
		
    	ISparqlQueryService sparqlService = (ISparqlQueryService) jfsClient.getService(ISparqlQueryService.class);
    	IJPIMappingService mappingService = jfsClient.getURIConverter().getMappingService();
    	
    	Map<String, Object> parameters = new HashMap<String, Object>();
    	parameters.put("name", name);
    	try
    	{
			parameters.put("storageAreaUri",
				mappingService.urlToJpi(jfsClient.getScheduleFrontSideURL()));
		}
		catch (TeamRepositoryException e)
		{
			throw new ServiceException(e);
		}
    	
    	try
    	{    	
    		String queryStr = TemplateRegistry.getInstance().getQuery(
    			"DCC_SERVICE_QUERIES",
    			"GET_RESOURCE_FOR_NAME",
    			parameters);
    		
	    	ISparqlQuery query = sparqlService.newQuery(queryStr);
	    	query.setIndexTime(getQuerySyncPoint(jfsClient));
	    	query.setRetryFrequency(500, 30000);
	    	
	        UriCollector uriCollector = new UriCollector(mappingService);
	        sparqlService.execute(query, uriCollector);
	        
	        return uriCollector.uris;
    	}
    	catch (JfsException e)
    	{
    		// A failed query yields null rather than an empty list, so callers must handle both.
    		return null;
    	}
    }
	
	/**
	 * Atomic modification of the scheduled task
	 * @param jfsClient
	 * @param scheduledTask
	 * @throws JfsException
	 * @throws IOException 
	 * @throws GeneralException 
	 */
	public void modifyScheduledTask(JfsClient jfsClient, ScheduledTask scheduledTask)
		throws JfsException, IOException, GeneralException
	{
		initialize(jfsClient);
		lock.writeLock().lock();
		try
		{
			// The previous entry must be cached: otherwise ResourceNotFoundException is thrown and
			// nothing changes. It is taken out of both the cache and the index before the new copy
			// is stored.
			String id = URIConverter.getIdFromUri(scheduledTask.id);
			ScheduledTask previous = cache.remove(id);
			if (previous == null)
				throw new ResourceNotFoundException();
			
			index.remove(previous);
			
			// deep copy
			scheduledTask = scheduledTask.clone();
			
			// Storing a clone means later edits to the caller's object do not reach the cache.
			save(jfsClient, scheduledTask);
			cache.put(id, scheduledTask);
			updateNextTime(jfsClient, id, System.currentTimeMillis());
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * Recompute the next run time of the cached task and reposition it
	 * in the time-ordered index
	 *  
	 * @param id
	 * @param time
	 */
	void updateNextTime(JfsClient jfsClient, String id, long time) 
	{
		lock.writeLock().lock();
		try
		{
			// The old position is removed first because a new nextTime can move the task. A task
			// without a schedule stays in the cache but out of the index, so getScheduledTasks
			// never returns it.
			ScheduledTask oldScheduledTask = cache.get(id);
			index.remove(oldScheduledTask); // remove old instance
			
			if (oldScheduledTask.schedule == null)
			{
				return;
			}
				
			// A next time of -1 or below leaves the task out of the index.
			oldScheduledTask.nextTime = oldScheduledTask.schedule.getNextTime(time);
			if (oldScheduledTask.nextTime > -1) // requires readd to index
			{
				// binary search the place to insert
			    int idx = Collections.binarySearch(index, oldScheduledTask);
			    // binarySearch returns -(insertion point)-1 when no equal element exists. For
			    // example, a result of -2 gives -(-2)-1 = 1, so the task goes in at position 1. On
			    // a match, it is inserted at the matching position.
			    if (idx < 0)
			    	index.add(-idx-1, oldScheduledTask);
			    else
			    	index.add(idx, oldScheduledTask);
			}
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}
	
	public void createScheduledTask(JfsClient jfsClient, ScheduledTask scheduledTask)
		throws JfsException, NumberFormatException, IOException, GeneralException
	{		
		initialize(jfsClient);
		
		Schedule oldSchedule = null;
		// An existing cached task with this id is deleted and its schedule is kept. That schedule
		// then replaces whatever schedule the caller passed. An id not in the cache is treated as
		// a new task.
		if (scheduledTask.id != null)
		{
			String id = URIConverter.getIdFromUri(scheduledTask.id);
			try
			{
				ScheduledTask oldScheduledTask = getScheduledTask(jfsClient, id);
				if (oldScheduledTask != null)
				{
					oldSchedule = oldScheduledTask.schedule;
					deleteScheduledTask(jfsClient, id);
				}
			}
			catch (ResourceNotFoundException e)
			{}
		}

		lock.writeLock().lock();
		try
		{
			// The id is set on the caller's object before cloning, so the caller sees the
			// generated URL. For example, counter value 7 gives the front-side URL followed by
			// "/7".
			if (scheduledTask.id == null)
				scheduledTask.id = jfsClient.getScheduleFrontSideURL() + "/" + generateId(jfsClient);
			
			String id = URIConverter.getIdFromUri(scheduledTask.id);
			scheduledTask = scheduledTask.clone();
			if (oldSchedule != null)
				scheduledTask.schedule = oldSchedule;
			save(jfsClient, scheduledTask);
			cache.put(id, scheduledTask);
			updateNextTime(jfsClient, id, System.currentTimeMillis());
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * Writes one task as an RDF/XML resource named by its id and then moves the sync point.
	 */
	private void save(JfsClient jfsClient, ScheduledTask scheduledTask)
		throws JfsException, NumberFormatException, IOException, GeneralException
	{
		IStorageService storageService =
			(IStorageService) jfsClient.getService(IStorageService.class);
		IJPIMappingService mappingService =
			(IJPIMappingService) jfsClient.getService(IJPIMappingService.class);
		
		if (scheduledTask.id == null)
			scheduledTask.id = jfsClient.getScheduleFrontSideURL() + "/" + generateId(jfsClient);
		
		String savedId = scheduledTask.id;
		try
		{
			// The id is switched to JPI form only while the task is serialized, so the stored RDF
			// uses JPI URIs. The finally block restores the URL form that the cache keys and
			// callers use.
			scheduledTask.id = mappingService.urlToJpi(scheduledTask.id);
			IResource resource = storageService.newResource(
				"com.ibm.rational.datacollection.schedule",
				URIConverter.getIdFromUri(scheduledTask.id));
			
			Model rdfModel = RdfSerializer.serialize(scheduledTask);        
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			// initialize reads this content back with Jena's default reader, which expects
			// RDF/XML, so the two formats must stay in step.
			rdfModel.write(baos, "RDF/XML");
			byte[] content = baos.toByteArray();
			resource.setContent(new ByteArrayInputStream(content));
			resource.setContentLength(content.length);
			resource.setContentType("application/rdf+xml");
			resource.setCharacterEncoding("UTF-8");
			resource.setContextUri("_PUBLIC_CONTEXT");
			resource.setRevisionId("\"\"\"\"lastest\"\"\"");
			storageService.save(resource);	
			
			// Runs only after a successful save, so a failed write leaves the previous sync time
			// in place.
			setQuerySyncPoint(jfsClient);
		}
		catch (TeamRepositoryException e)
		{
			throw new ServiceException(e);
		}
		finally
		{
			scheduledTask.id = savedId;
		}
	}
	
	public void deleteScheduledTask(JfsClient jfsClient, String id)
		throws JfsException, GeneralException
	{
		// These two ids name internal resources rather than tasks.
		if (SYNC_POINT.equals(id) || COUNTER.equals(id))
			throw new ServiceException("ScheduledTask_ERROR_CannotDeleteInternalResource");

		lock.writeLock().lock();
		try
		{
			// Storage is touched only when the id is cached, so an unknown id does nothing.
			ScheduledTask scheduledTask = cache.remove(id);
			if (scheduledTask != null)
			{
				index.remove(scheduledTask);
				IStorageService storageService = (IStorageService) jfsClient.getService(IStorageService.class);
				IResource resource = storageService.fetch("com.ibm.rational.datacollection.schedule", id);
				storageService.delete(resource);
				setQuerySyncPoint(jfsClient);
			}
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * Return copies of the tasks whose next run time is before the given time
	 * 
	 * @param time
	 * @return
	 * @throws GeneralException 
	 */
	List<ScheduledTask> getScheduledTasks(JfsClient jfsClient, long time)
		throws GeneralException
	{
		initialize(jfsClient);
		lock.readLock().lock();
		try
		{
			List<ScheduledTask> tasks = new ArrayList<ScheduledTask>();
			
			// Scans from the front of the sorted index and stops at the first entry whose nextTime
			// is not positive or not before time. For example, next times 100, 200, 500 with time
			// 300 return clones of the first two.
			for ( int i=0; i < index.size() && index.get(i).nextTime > 0 &&
				index.get(i).nextTime < time; i++ )
			{
				tasks.add(index.get(i).clone());
			}
			
			return tasks;
		}
		finally
		{
			lock.readLock().unlock();
		}
	}
	
	/**
	 * Save a JFS resource that has the latest revision to the workspace.
	 * This resource is used as the sync point for future query from JFS.
	 * @param jfsClient
	 * @throws JfsException 
	 */
	private void setQuerySyncPoint(JfsClient jfsClient) throws JfsException
	{	
		// The resource has empty content; only the fact that it was saved matters.
		IStorageService storageService =
    		(IStorageService) jfsClient.getService(IStorageService.class);
		
    	IResource resource = storageService.newResource(
    		"com.ibm.rational.datacollection.schedule",
    		SYNC_POINT
    	);
    	resource.setContent(new ByteArrayInputStream(new byte[0]));
    	resource.setContentLength(0);
    	resource.setContentType("text/plain;charset=UTF-8");
    	resource.setCharacterEncoding("UTF-8");
    	resource.setContextUri("_PUBLIC_CONTEXT");
    	resource.setRevisionId("\"\"\"\"lastest\"\"\"");
    	storageService.save(resource);
    	
    	// the sync point is the time when this resource is saved
    	querySyncTimestamp = new Timestamp(System.currentTimeMillis());
	}
	
	/**
	 * Get the JFS resource if it exists and use it as the sync point for future query
	 * @param jfsClient
	 * @return
	 */
	private Timestamp getQuerySyncPoint(JfsClient jfsClient)
	{		
		// A failed fetch stores INVALID_STAMP, and that value stays until the next
		// setQuerySyncPoint replaces it.
		if (querySyncTimestamp == null)
		{
	    	IStorageService storageService =
	    		(IStorageService) jfsClient.getService(IStorageService.class);
	    		
			try
			{
				IResource resource = storageService.fetch(
					"com.ibm.rational.datacollection.schedule",
					SYNC_POINT);
				querySyncTimestamp = (Timestamp) resource.getModified();
			}
			catch (JfsException e)
			{
				querySyncTimestamp = INVALID_STAMP;
			}
		}
		
		return querySyncTimestamp;
	}
	
	/**
	 * Reads the stored counter, adds one, writes it back and returns the new value. When the
	 * counter resource does not exist yet, it starts from 0, so the first id is 1.
	 */
	private long generateId(JfsClient jfsClient)
		throws JfsException, NumberFormatException, IOException
	{
		IStorageService storageService =
    		(IStorageService) jfsClient.getService(IStorageService.class);
		
		IResource resource;
		long counter;
		try
		{
			resource = storageService.fetch("com.ibm.rational.datacollection.schedule", COUNTER);
			// Content that is not a decimal number makes Long.parseLong throw
			// NumberFormatException to the caller.
			counter = Long.parseLong(IOUtils.toString(resource.getContent())); 
		}
		catch (JfsException e)
		{
			resource = storageService.newResource("com.ibm.rational.datacollection.schedule", COUNTER);
			resource.setContentType("text/plain;charset=UTF-8");
			resource.setCharacterEncoding("UTF-8");
			resource.setContextUri("_PUBLIC_CONTEXT");
			counter = 0;
		}
		
		counter++;
		
		byte[] content = String.valueOf(counter).getBytes("UTF-8");
		resource.setContentLength(content.length);
		resource.setContent(new ByteArrayInputStream(content));
		resource.setRevisionId("\"\"\"\"lastest\"\"\"");
		storageService.save(resource); 
		return counter;
	}
	
    /**
     * Get all scheduled tasks from the schedule storage area as a JSON array
     * @param jfsClient JFS client
     * @param type the type of the scheduled task
     * @return an array of scheduled task
     * @throws TeamRepositoryException 
     * @throws GeneralException 
     */
    public JSONArray getAllScheduledTasks(JfsClient jfsClient, String type)
    	throws TeamRepositoryException, GeneralException
    {
		// Queries storage directly instead of the cache, filtered by type. Any exception other
		// than GeneralException is wrapped in TeamRepositoryException.
		try
		{
	    	ISparqlQueryService sparqlService = (ISparqlQueryService) jfsClient.getService(ISparqlQueryService.class);
	    	IJPIMappingService mappingService = jfsClient.getURIConverter().getMappingService();
			Map<String, Object> parameters = new HashMap<String, Object>();
			try
			{
				parameters.put("storageAreaUri",
					mappingService.urlToJpi(jfsClient.getScheduleFrontSideURL()));
			}
			catch (TeamRepositoryException e)
			{
				throw new ServiceException(e);
			}
			parameters.put("type", type);
			String queryStr = TemplateRegistry.getInstance().getQuery(
				"DCC_SERVICE_QUERIES",
				"GET_ALL_SCHEDULED_TASKS_OF_TYPE",
				parameters);
			
			ISparqlQuery query = sparqlService.newQuery(queryStr);
			query.setIndexTime(getQuerySyncPoint(jfsClient));
			query.setRetryFrequency(500, 3000);
	
			AllScheduledTasksCollector collector =
				new AllScheduledTasksCollector(mappingService);
	        sparqlService.execute(query, collector);
			
			return collector.json;
		}
		catch (Exception e)
		{
			if (e instanceof GeneralException)
				throw (GeneralException) e;
			throw new TeamRepositoryException(e);
		}
    }
    
	/**
	 * Handle the return of the SPARQL query result and collect the id and
	 * name of each scheduled task resource into a JSON array
	 */
	private class AllScheduledTasksCollector extends DefaultSparqlCollector
	{
		/**
		 * Each accepted row adds one object such as {"id": idFromUrl, "name": nameLiteral}.
		 */
		JSONArray json = new JSONArray();
		IJPIMappingService service = null;
		
		public AllScheduledTasksCollector(IJPIMappingService mappingService)
		{
			this.service = mappingService;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public boolean acceptResult(ISparqlSelectResult result)
		{
			JSONObject obj = new JSONObject();
			ISparqlBinding binding = result.getBinding("resource");
			
			try
			{
				// The id is taken from the URL form of the bound resource. If mapping fails,
				// acceptResult returns false and the row adds nothing.
				obj.put("id", URIConverter.getIdFromUri(service.jpiToUrl(binding.getURI())));
			}
			catch (TeamRepositoryException e)
			{
				return false;
			}
			binding = result.getBinding("name");
			obj.put("name", binding.getLiteralLexicalForm());
			
			json.add(obj);
			
			return true;
		}
	}
    
    /**
     * Handle the return of the SPARQL query result and return a list of resources
     */
    private class UriCollector extends DefaultSparqlCollector
    {
    	/**
    	 * Holds URL-form URIs, which initialize maps back to JPI form before use.
    	 */
    	List<String> uris = new ArrayList<String>();
    	IJPIMappingService service;
    	
    	public UriCollector(IJPIMappingService mappingService)
    	{
    		this.service = mappingService;
    	}
    	
        @Override
        public boolean acceptResult(ISparqlSelectResult result)
        {
	        // Each row's resource binding is mapped from JPI to URL form. If mapping fails,
	        // acceptResult returns false without adding it.
	        ISparqlBinding binding = result.getBinding("resource");
	        String uri;
	        try
	        {
				uri = service.jpiToUrl(binding.getURI());
			}
			catch (TeamRepositoryException e)
			{
				return false;
			}
	        uris.add(uri);
	        return true;
        }
        
    }
}
