/*
 * Resolves work-item property variables found in wiki text, either at once from items the item
 * manager already holds or by fetching them from the repository. When a value is not known
 * locally, the resolver either fetches it on the caller's thread (Blocking) or queues a Request on
 * one background job and returns an HTML span placeholder carrying a fresh id. The job fetches the
 * queued items and posts a replaceAll script, pairing each id with its value, onto the
 * ScriptExecutor. Handles of fetched items go into a static bounded cache, so later calls for the
 * same location can be answered synchronously. In CollectedDispatch mode, resolve() must be called
 * after the variables are requested, or the queued requests never run.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.common.util.Html;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.ScriptExecutor;
import com.ibm.team.apt.internal.ide.ui.util.JS;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.wiki.transformer.IItemReferenceDetector;
import com.ibm.team.workitem.common.internal.wiki.transformer.Token;
import com.ibm.team.workitem.common.internal.wiki.transformer.WorkItemVariableResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Resolves the requested information within the wiki-notation.
 */
public class DeferredVariableResolver extends WorkItemVariableResolver {

	/**
	 * Static, so every resolver instance shares it. It maps a location to the item handle learned
	 * from a fetch, which lets syncHandleRequest find items whose Location carries no handle. It
	 * holds at most 123 entries.
	 */
	private static Cache<Location, IItemHandle> fCache= new Cache<Location, IItemHandle>(123);
	
	/**
	 * Operation Mode
	 */
	public static enum Mode {
		/**
		 * Blocks the current thread until the variable is resolved.
		 * No dispatching in background.
		 */
		Blocking,
		
		/**
		 * Do not block, dispatch the job for each request.
		 */
		SingleDispatch,
		
		/**
		 * Do not block, but collect requests and delegate the query of all collected variables
		 * to the job once {@link DeferredVariableResolver#resolve()} is called.
		 */
		CollectedDispatch
	}
	
	/**
	 * Encapsulates a request 
	 */
	public class Request {
		/**
		 * Equals the id attribute of the placeholder span returned by resolveWorkItemProperty, and
		 * is passed with the value into the posted script.
		 */
		public final long id;
		public final String property;
		public final Location location;
		
		public Request(long id, String property, Location location) {
			super();
			this.id = id;
			this.property = property;
			this.location = location;
		}
	}
	
	/**
	 * One job per resolver. Requests are appended on the caller's thread and drained here in
	 * runProtected; the list is synchronized because both threads touch it.
	 */
	private class ResolveHelper extends FoundationJob {
		private List<Request> fRequests= Collections.synchronizedList(new ArrayList());
		
		public ResolveHelper() {
			super(""); //$NON-NLS-1$
			// As a system job it is kept out of the normal progress UI; interactive priority makes
			// it run ahead of ordinary background jobs.
			setSystem(true);
			setPriority(Job.INTERACTIVE);
		}
		
		protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
			// If the job is scheduled with nothing queued, for example by resolve() with no prior
			// requests, no script is posted.
			if (!fRequests.isEmpty()) {
				String script;
				// A lone request goes through the single-item fetch; two or more are fetched in
				// one batch call.
				if (fRequests.size() == 1) {
					Request request= fRequests.remove(0);
					Object value= resolveVariable(request, monitor);
					script= script(new Long[] { request.id }, new Object[] { value });
					fScripts.post(script);
				} else {
					script= resolveVariablesAndCreateScripts(fRequests, monitor);
					// Cleared only after the batch method has read every request.
					fRequests.clear();
					fScripts.post(script);
				}	
			}
			return Status.OK_STATUS;
		}
		
		protected String resolveVariablesAndCreateScripts(List<Request> requests, IProgressMonitor monitor) {
			String jsScript = null;
			List<Location> locations= new ArrayList(requests.size());
			Set<String> properties= new HashSet();
			Map<Long, Object> result= new HashMap();
			for (Request request : requests) {
				locations.add(request.location);
				properties.add(request.property);
				// Every id starts with the variable written back in wiki notation (start token,
				// property name, end token), so items that fail or are missing still get a value
				// in the script.
				result.put(request.id, new StringBuilder(String.valueOf(Token.VAR_START.wiki)).append(request.property).append(Token.VAR_END.wiki).toString());
			}
			
			try {
				// One repository call covers all locations. The property set is the union of the
				// requested names, so an item may come back with more properties than its own
				// request needs.
				List<IItem> items= fManager.fetchPartialItemsByLocation(locations, 0, properties,  monitor);
				for (ListIterator<IItem> iter= items.listIterator(); iter.hasNext();) {
					IItem next= iter.next();
					// A null entry is skipped, so its id keeps the wiki placeholder.
					if (next == null) {
						continue;
					}
					// The position in the returned list is used as the position of the matching
					// request. After next(), nextIndex() is one past the element just read; e.g.
					// reading the item at index 2 gives 3, so the index is 2.
					int index= iter.nextIndex() - 1;
					Request request= requests.get(index);
					long id= request.id;
					Object value= request.property;
					try {
						value= ((com.ibm.team.repository.common.model.Item) next).getPropertyValue(request.property);
						result.put(id, value);
					} catch (IllegalArgumentException ignore) {
						;
					}
					fCache.put(request.location, next.getItemHandle());
				}
			} catch (ItemNotFoundException ignore) {
				;
			} catch (IllegalArgumentException e) {
				;
			} catch (TeamRepositoryException e) {
				;
			} finally {
				// Runs in finally, so when one of the caught fetch exceptions ends the loop, the
				// script still carries every id, with placeholders for the unfetched ones. keySet
				// and values of the same unmodified HashMap iterate in matching order, so ids[i]
				// pairs with values[i].
				jsScript= script(result.keySet().toArray(new Long[0]), result.values().toArray());
			}
			return jsScript;
		}

		protected Object resolveVariable(Request request, IProgressMonitor monitor) {
			// Returned unchanged if the fetch throws one of the caught exceptions or the property
			// name is rejected.
			Object value= new StringBuilder(String.valueOf(Token.VAR_START.wiki)).append(request.property).append(Token.VAR_END.wiki).toString();
			try {
				IItem item= fManager.fetchPartialItem(request.location, 0, Arrays.asList(request.property), monitor);
				// Cached before the property is read, so the handle is kept even if the property
				// lookup fails.
				fCache.put(request.location, item.getItemHandle());
				value= ((com.ibm.team.repository.common.model.Item) item).getPropertyValue(request.property);
				return value;
			} catch (ItemNotFoundException ignore) {
				;
			} catch (IllegalArgumentException e) {
				;
			} catch (TeamRepositoryException e) {
				;
			} 
			return value;
		}
		
		/**
		 * Makes no fetch: it returns a value only when the item is already in the manager's shared
		 * items and has the property set. A null result sends the caller to the mode-specific
		 * route.
		 */
		protected String syncHandleRequest(Location location, String property) {
			// The handle carried by the location comes first; the cache is used only when the
			// location has none.
			IItemHandle handle= location.getItemHandle();
			if (handle == null) {
				handle= fCache.get(location);
				if (handle == null) {
					return null;
				}
			}
			IItem item= fManager.getSharedItemIfKnown(handle);
			if (item != null) {
				if (isPropertySet(item, property)) {
					Object object= ((com.ibm.team.repository.common.model.Item) item).getPropertyValue(property);
					// String.valueOf turns a set but null value into the text "null".
					return String.valueOf(object);
				}
			}
			return null;
		}
		
		protected boolean isPropertySet(IItem item, String property) {
			try {
				// A property name the item rejects counts as not set, instead of throwing.
				return item.isPropertySet(property);
			} catch (IllegalArgumentException e) {
				return false;
			}
		}
		
		
	}
	
	private Mode fMode;
	/**
	 * Static and only advanced through the synchronized nextId, so ids are distinct across all
	 * resolver instances.
	 */
	private static long idPool= 0;
	private IItemManager fManager;

	private ScriptExecutor fScripts;
	private ResolveHelper fJob;
	
	
	/**
	 * Creates the resolver with the desired operation mode using the supplied 
	 * {@link IItemManager} to resolve properties on work items. The {@link ScriptExecutor}
	 * processes asynchronously calls taken from the requests when ran in a {@link Mode}
	 *  other than {@link Mode#Blocking}.
	 * 
	 * @param mode the Operation Mode 
	 * @param manager provides access to properties on work items
	 * @param scripts when the asynchronous requests have been processed, the generated 
	 * script is posted onto this executor instance
	 */
	public DeferredVariableResolver(Mode mode, IItemManager manager, ScriptExecutor scripts) {
		fMode= mode;
		fManager= manager;
		fScripts= scripts;
		fJob= new ResolveHelper();
	}
		
	@Override
	public String resolveWorkItemProperty(IItemReferenceDetector.Reference context, String property){
		// With no context or location, null is returned and nothing is queued.
		if (context == null) {
			return null;
		}
		Location location= context.getLocation();
		if (location == null) {
			return null;
		}

		// This synchronous check runs before any mode is considered, so even in the dispatch modes
		// a locally known value is returned directly with no placeholder.
		String result= fJob.syncHandleRequest(location, property);
		if (result != null) {
			// The work item is cached locally, so return the value immediately
			return result;
		}
		// try asynchronous route
		long id= nextId();
		switch (fMode) {
			case Blocking: {
					// Blocks the caller with a no-op monitor; a failed fetch returns the wiki
					// placeholder text instead of a span.
					Object value= fJob.resolveVariable(new Request(id, property, location), new NullProgressMonitor());
					return String.valueOf(value);
				}
			case CollectedDispatch: {
					// Only queued; the job starts when resolve() is called.
					fJob.fRequests.add(new Request(id, property, location));
					break;
				}
			case SingleDispatch:
			default: {
					fJob.fRequests.add(new Request(id, property, location));
					// Scheduling an already waiting job has no extra effect, so requests added
					// before it runs are drained together, in the batch path if there are several.
					fJob.schedule();
					break;
				}
		}
		StringBuilder text= new StringBuilder();
		// The span id is the request id, the same value placed in the ids array of the later
		// script.
		Html.SPAN.open(text, new Html.Attribute[] { new Html.Attribute("id", String.valueOf(id)) }); //$NON-NLS-1$
		Html.append(text, Messages.DeferredVariableResolver_RESOLVING_LABEL);
		Html.SPAN.close(text);
		return text.toString();
	}

	
	/**
	 * In Blocking and SingleDispatch modes this does nothing, since those modes never leave
	 * requests waiting for it.
	 */
	public void resolve() {
		if (fMode == Mode.CollectedDispatch) {
			fJob.schedule();
		}
	}

	private synchronized static long nextId() {
		// Post-increment, so the first id handed out is 0.
		return idPool ++;
	}
	
	/**
	 * Builds a single statement: "replaceAll(" + JS.toArray(ids) + "," + JS.toArray(values) +
	 * ");". Callers pass arrays of equal length where values[i] belongs to ids[i]; e.g. ids {4, 5}
	 * with values {"a", "b"} pair 4 with "a".
	 */
	protected static String script(Long[] ids, Object[] values) {
		StringBuilder script= new StringBuilder();
		script.append("replaceAll("); //$NON-NLS-1$
		script.append(JS.toArray(ids));
		script.append(',');
		script.append(JS.toArray(values));
		script.append(')');
		script.append(';');
		return script.toString();
	}
	
	/**
	 * Uses the default insertion order, so once the size exceeds the limit the earliest inserted
	 * entry is evicted. Reading an entry does not refresh it, and putting an existing key keeps
	 * its old position.
	 */
	private static class Cache<K, V> extends LinkedHashMap<K, V> {
		private static final long serialVersionUID = 1L;
		private int fSize;

		public Cache(int size) {
			super();
			// A size of zero or less fails the assertion and throws.
			Assert.isLegal(size > 0);
			fSize= size;
		}
		
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			if (this.size() > fSize) {
				return true;
			}
			return false;
		}
	}
	
}
