package com.ibm.team.connector.ccbridge.ide.ui;

import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Proxy Class used for invoking service for an user defined task provider class,
 * which is loaded through TaskProviderFactory.
 */
public class TaskProviderCallbackProxy {

	public static final String EMPTY_STR = ""; //$NON-NLS-1$
	
	/**
	 * Given a list of supported object selectors, this method invokes the task provider
	 * API ITaskProviderCallback#getTaskProviderNames to query the names of the so-called
	 * task providers used for finding or creating the corresponding tasks for these 
	 * object selectors. The names of task providers returned from the callback are
	 * optional in that they may be null if the corresponding objects are to use the
	 * default task provider. Task providers may service one or more object selectors
	 * (and vice versa), i.e., the list of task provider names are not guaranteed to
	 * be distinct.
	 * 
	 * @param objects - the list of supported object selectors
	 * @return a list of task provider names associated with the object selectors
	 * @throws Exception - thrown if there is any reflection related error
	 */
	@SuppressWarnings("unchecked") //$NON-NLS-1$
	public static List<String> getTaskProviderNames(List<String> objects) throws Exception {

		// Null is returned when there is no factory, no callback, or the callback has no
		// getTaskProviderNames method.
		List<String> result = null;
		
		// Get the TaskProviderFactory used for getting the task provider callback object.
		// Task provider callback is optional in that if it is not defined, we shall send
		// an null indicating that the objects are to use the default task provider.
		TaskProviderFactory taskProviderFactory = TaskProviderFactory.getFactory();
		if (taskProviderFactory != null) {
			try {
				Object callback = taskProviderFactory.getAssociationCallback();
				if (callback != null) {
					
					// Invoke ITaskProviderCallback#getTaskProviderNames through reflection
					Method getMethod = 
						callback.getClass().getMethod("getTaskProviderNames", List.class); //$NON-NLS-1$
		
					Object[] args = new Object[1];
					args[0] = objects;
					result = (List<String>) getMethod.invoke(callback, args);
					// The names list must line up index by index with objects, so a length
					// mismatch is an error rather than a partial result.
					if (result != null && result.size() != objects.size()) {
						throw new IllegalStateException(
								NLS.bind("ITaskProviderCallback#getTaskProviderNames() is invoked with {0} arguments, but returns {1} Strings", //$NON-NLS-1$
								Integer.valueOf(objects.size()), Integer.valueOf(result.size())));						
					}
				}
			} catch (NoSuchMethodException e) {
				// For backward compatibility, ignore this error: older task
				// providers may not implement getTaskProviderNames.
			}
		}

		return result;
	}
	
	/**
	 * Given a list of supported object selectors, group them based on the task provider name
	 * returned from getTaskProviderNames
	 * @param objects - the list of objects
	 * @return a map that maps a task provider name into a list of object selectors that
	 * all requires the a distinct task provider
	 * @throws Exception
	 */
	private static Map<String, List<String>> getObjectsByProvider(List<String> objects) 
	throws Exception {

		Map<String, List<String>> objectsByProvider = new HashMap<String, List<String>>();
		List<String> providerNames = getTaskProviderNames(objects);
		if (providerNames != null) {
			// Null names join the EMPTY_STR group. For objects [a, b, c] and names [p, null, p]
			// the map is {p: [a, c], EMPTY_STR: [b]}.
			for (int i = 0; i < objects.size(); i++) {
				String name = providerNames.get(i);
				name = (name != null) ? name : ""; //$NON-NLS-1$
				List<String> objectsForAProvider = objectsByProvider.get(name);
				if (objectsForAProvider == null) {
					objectsForAProvider = new ArrayList<String>();
					objectsByProvider.put(name, objectsForAProvider);
				}
				objectsForAProvider.add(objects.get(i));
			}
		} else {
			// null means getTaskProviderNames is not defined,
			// assume all objects use a single task provider for callback
			objectsByProvider.put(EMPTY_STR, objects);
		}
		
		return objectsByProvider;
	}
	
	/**
	 * Given a list of object selectors and a list of work item handles, invoke the ITaskProviderCallback
	 * API implemented outside to establish task association between the object selectors
	 * and the work items.
	 *
	 * @param objects - the list of addressable object selectors from SCMs
	 * @param workItems - the list of work item handles
	 * @param monitor - progress monitor
	 * @throws Exception - the exceptions thrown by the callback
	 */
	@SuppressWarnings("unchecked") //$NON-NLS-1$
	public static void addTaskAssociations(List<String> objects, List<IWorkItemHandle> workItems, IProgressMonitor monitor) 
	throws Exception {

		// Get the TaskProviderFactory used for getting the task provider callback object
		TaskProviderFactory taskProviderFactory = TaskProviderFactory.getFactory();
		if (taskProviderFactory == null)
			return;
		
		Object callback = taskProviderFactory.getAssociationCallback();
		// Unlike getTaskProviderNames, a missing addTaskAssociations method is not caught, and
		// NoSuchMethodException reaches the caller.
		if (callback != null) {

			// Invoke ITaskProviderCallback#addTaskAssociations through reflection 
			Method addMethod = 
				callback.getClass().getMethod("addTaskAssociations", List.class, List.class); //$NON-NLS-1$

			// Group the object selectors based on task provider names
			Map<String, List<String>> objectsByProvider = getObjectsByProvider(objects);

			// Convert work item handles into task strings and URLs
			List<String> taskUrls = new ArrayList<String>();
			List<String> taskIDs = new ArrayList<String>();
			
			// Two units per work item, one for the URI and one for the ID, so three work items
			// give a total of six.
			monitor.beginTask(EMPTY_STR, workItems.size() * 2);
			try {
				for (IWorkItemHandle handle : workItems) {
					taskUrls.add(ClearCaseWorkItemOps.getWorkItemURI(handle, 
							new SubProgressMonitor(monitor, 1)).toString());
					taskIDs.add(ClearCaseWorkItemOps.getWorkItemID(handle, 
							new SubProgressMonitor(monitor, 1)));
				}
			} finally {
				monitor.done();
			}

			// Now for each distinct task provider name, invoke the callback API
			for (String provider : objectsByProvider.keySet()) {	

				// The callback runs once per distinct provider, in HashMap order. A named provider
				// gets "id@provider" strings, so ID 42 with provider p gives "42@p". The EMPTY_STR
				// group gets the work item URLs. A null ID becomes "null".
				List<String> tasks = null;
				if (!EMPTY_STR.equals(provider)) {
					tasks = new ArrayList<String>(taskIDs.size());
					for (String id : taskIDs) {
						tasks.add(new StringBuilder(String.valueOf(id)).append('@').append(provider).toString());
					}
				} else {
					tasks = taskUrls;
				}

				Object[] args = new Object[2];				
				args[0] = objectsByProvider.get(provider);
				args[1] = tasks;
				addMethod.invoke(callback, args);
			}
		}
	}

	/**
	 * Given a list of object selectors and a map of work items, invoke the ITaskProviderCallback
	 * API implemented outside to destroy task association between the object 
	 * selectors and the work items.
	 * @see addTaskAssociations
	 * @param objects - the list of addressable object selectors from SCMs
	 * @param workItems - a map of work item handles vs. task strings
	 * @param monitor - progress monitor
	 * @throws Exception - the exceptions thrown by the callback
	 */
	@SuppressWarnings("unchecked") //$NON-NLS-1$
	public static void removeTaskAssociations(List<String> objects, Map<IWorkItemHandle, String> workItems, IProgressMonitor monitor) 
	throws Exception {

		TaskProviderFactory taskProviderFactory = TaskProviderFactory.getFactory();
		if (taskProviderFactory == null)
			return;
		
		Object callback = taskProviderFactory.getAssociationCallback();
		if (callback != null) {

			// Invoke ITaskProviderCallback#removeTaskAssociations through reflection 
			Method removeMethod = 
				callback.getClass().getMethod("removeTaskAssociations", List.class, List.class); //$NON-NLS-1$
			
			// Group the object selectors based on task provider names
			Map<String, List<String>> objectsByProvider = getObjectsByProvider(objects);
			
			// Convert work item handles into task strings and URLs
			ArrayList<String> taskUrls = new ArrayList<String>();
			ArrayList<String> taskIDs = new ArrayList<String>();

			monitor.beginTask(EMPTY_STR, workItems.size() * 2);
			try {
				// A handle whose URI can be neither fetched nor built is skipped. taskUrls and
				// taskIDs can then be shorter than workItems, but they stay the same length as
				// each other.
				for (IWorkItemHandle handle : workItems.keySet()) {
					
					URI uri = null;
					
					// first try to get it from the repository
					try {
						// Any failure here falls back to the stored ID, and the exception itself
						// is dropped.
						uri = ClearCaseWorkItemOps.getWorkItemURI(handle, 
								new SubProgressMonitor(monitor, 1));
					} catch (Exception e) {
						// getting the work item from the repository failed, the URI
						// is constructed manually below
					}
					
					// otherwise build the URI from the stored work item ID
					if (uri == null) {
						String id = workItems.get(handle);
						if (id != null && id.length() > 0) {
							// The handle's origin must be an ITeamRepository or the cast fails. As
							// an example of the path rewrite, "/r/itemOid/T/U" with ID 42 becomes
							// "/r/itemName/T/42".
							Location location = Location.itemLocation(handle, ((ITeamRepository)handle.getOrigin()).getRepositoryURI());
								uri =  location.toAbsoluteUri();
								String path = uri.getPath();
								path = path.replace("/itemOid/", "/itemName/"); //$NON-NLS-1$ //$NON-NLS-2$
								// remove old ID
								path = path.substring(0, path.lastIndexOf('/') + 1);
								path = path + id;
								
								try {
									// If the rebuilt URI is rejected, the unmodified item location
									// URI is kept.
									uri = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), path, uri.getQuery(), uri.getFragment());
								} catch (URISyntaxException ue) {
								}	
						}

					}

					if (uri != null) {
						taskUrls.add(uri.toString());
						IPath path = new Path(uri.getPath());
						// The ID is the last segment of the URI path, whichever way the URI was
						// obtained.
						taskIDs.add(path.lastSegment());
					}
				}
			} finally {
				monitor.done();
			}

			// Now for each distinct task provider name, invoke the callback API
			for (String provider : objectsByProvider.keySet()) {	
				
				List<String> tasks = null;
				// For removal a named provider gets every URL followed by every "id@provider"
				// string, so with two work items it receives four tasks. The EMPTY_STR group gets
				// only the URLs.
				if (!EMPTY_STR.equals(provider)) {
					tasks = new ArrayList<String>(taskIDs.size());
					tasks.addAll(taskUrls);
					for (String id : taskIDs) {
						tasks.add(new StringBuilder(String.valueOf(id)).append('@').append(provider).toString());
					}
				} else {
					tasks = taskUrls;
				}
				
				Object[] args = new Object[2];				
				args[0] = objectsByProvider.get(provider);
				args[1] = tasks;
				removeMethod.invoke(callback, args);
			}
		}
	}
}
