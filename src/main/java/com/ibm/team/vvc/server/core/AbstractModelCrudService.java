package com.ibm.team.vvc.server.core;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.SetupService;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.rdb.RdbService;
import com.ibm.team.vvc.server.core.services.internal.SecurityService;
import com.ibm.team.vvc.server.core.util.LifetimeMetrics;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.AbstractModel;
import com.ibm.team.vvc.shared.core.models.ModelInfo;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extended and specialized in order to update, delete, read and create
 * AbstractModels. This contains convenience methods to create and update
 * Collections of the associated AbstractModel POJO type.
 * 
 * The abstract base class assumes that there is one instance of the class
 * extending it per thread, and that there is a RequestContext available
 * for operations.
 */
public abstract class AbstractModelCrudService<T extends AbstractModel> implements UsesRequestContext, SetupService {
	/**
	 * Logger is named after the concrete subclass, not this base class.
	 */
	protected final ServerLog LOG = ServerLog.getLog(this.getClass());
	
	/**
	 * Set per request; every storage, security and listener call below reads it, so it must be set
	 * before any operation runs.
	 */
	protected RequestContext context;
	@Override
	public void setRequestContext(RequestContext context) {
		this.context = context;
	}

	private Class<T> pojoClass;
	private String frontingName;
	
	private static final boolean DEBUGGING = false;
	
	/**
	 * Create a collection of AbstractModels in the given securityContext.
	 * 
	 * @param objects
	 *            The objects to create.
	 */
	public final void create(String securityContext, boolean postListenerNotification, Collection<T> objects) {
		doCreate(securityContext, postListenerNotification, objects);
	}
	
	public final void create(String securityContext, Collection<T> objects) {
		doCreate(securityContext, objects);
	}
	
	/**
	 * Create one or more AbstractModels.
	 * 
	 * @param objects
	 *            The objects to create.
	 */
	public final void create(String securityContext, @SuppressWarnings("unchecked") T ... objects) {
		doCreate(securityContext, Arrays.asList(objects));
	}

	protected void doCreate(String securityContext, Collection<T> objects) {
		doCreate(securityContext, true, objects);
	}
	
	/**
	 * When postListenerNotification is false, both preCreate and postCreate are skipped. An empty
	 * collection is a no-op, with no notification, metrics or storage call. preCreate listeners
	 * run before metrics and storage, so they see the objects before they are stored.
	 */
	protected void doCreate(String securityContext, boolean postListenerNotification, Collection<T> objects) {
		if(objects.isEmpty())
			return;
		if(postListenerNotification)
			notify("preCreate", objects, context);
		LifetimeMetrics.getInstance().onCreate(objects);
		
		RdbService.instance.create(context, getFrontingName(), securityContext, objects);
		if(postListenerNotification)
			notify("postCreate", objects, context);
	}

	/**
	 * See {@link #get(Collection)}. Returns the result of get as a single
	 * value.
	 * 
	 * @param uri
	 *            The URI of the resource to fetch.
	 * @return The resource requested.
	 */
	public T load(String uri) {
		return get(uri).get(0);
	}

	/**
	 * @see {@link #load(String)}.
	 * 
	 * @param uris
	 *            The URIs of the resources to fetch.
	 * @return The resources requested.
	 */
	public List<T> load(Collection<String> uris) {
		return get(uris.toArray(new String[uris.size()]));
	}

	@SuppressWarnings("unchecked")
	public <MODEL extends AbstractModel, SERVICE extends AbstractModelCrudService<MODEL>> MODEL load(String uri, Class<SERVICE> service) {
		return (MODEL) ((SERVICE)context.getService(service)).load(uri);
	}

	@SuppressWarnings("unchecked")
	public <MODEL extends AbstractModel, SERVICE extends AbstractModelCrudService<MODEL>> List<MODEL> load(Collection<String> uris,  Class<SERVICE> service) {
		return ((SERVICE)context.getService(service)).load(uris);
	}
	/**
	 * Given a set of fronting URIs return a list of objects. The objects are
	 * ordered as in the fronting URIs collection.
	 * 
	 * Throws an exception if there is a problem accessing the data.
	 * 
	 * @param frontingUris
	 *            the URIs to load
	 * @return The list of objects.
	 * @throws ServerRuntimeException
	 */
	public final List<T> get(Collection<String> frontingUris) throws ServerRuntimeException {
		if(frontingUris.isEmpty())
			return Collections.emptyList();
		return get(frontingUris.toArray(new String[frontingUris.size()]));
	}

	/**
	 * 
	 * @see {@link #get(Collection)} 
	 */
	public final List<T> get(String ... frontingUris) throws ServerRuntimeException {
		List<T> result = doGet(frontingUris);
		// Read access is checked unless the BYPASS_SECURITY_CHECK property holds Boolean.TRUE. A
		// missing property means the check runs.
		if(context.getProperties().get("BYPASS_SECURITY_CHECK") != Boolean.TRUE) {
			SecurityService security = (SecurityService) context.getService(SecurityService.class);
			security.assertReadAccess(result);
		}
		return result;
	}
	
	/**
	 * Override to add additional behavior.
	 * 
	 * Throws an exception if there is an error.
	 * 
	 * @param frontingUris
	 *            the URIs to load
	 * @return The list of objects.
	 * @throws ServerRuntimeException
	 */
	protected List<T> doGet(String ... frontingUris) throws ServerRuntimeException {
		// Overrides bypass nothing in get(): the read-access check in get() still applies to
		// whatever is returned here.
		return RdbService.instance.load(context, getPojoClass(), frontingUris);
	}
	
	/**
	 * Load the objects given their IDs.
	 * 
	 * @param ids
	 * @return
	 * @throws ServerRuntimeException
	 */
	public final List<T> getFromId(String ... ids) throws ServerRuntimeException {
		return doGetFromId(ids);
	}
	
	/**
	 * Each id is turned into a full URI under this service's fronting URI and loaded through
	 * get(), so the read-access check applies.
	 */
	protected List<T> doGetFromId(String ... ids) throws ServerRuntimeException {
		List<String> frontingUris = new ArrayList<String>(ids.length);
		
		for(String id : ids)
			frontingUris.add(getFrontingUri(id));
		
		return get(frontingUris.toArray(new String[frontingUris.size()]));
	}
	
	/**
	 * Replace the objects in the collection, pointed to by the URIs, with the
	 * new object versions.
	 * 
	 * @param object
	 *            The objects.
	 */
	public final void update(String securityContext, @SuppressWarnings("unchecked") T ... object) {
		update(securityContext, true, object);
	}
	
	public final void update(String securityContext, boolean postListenerNotification, @SuppressWarnings("unchecked") T ... object) {
		doUpdate(securityContext, postListenerNotification, Arrays.asList(object));
	}
	
	/**
	 * Hook for subclasses. It runs only when listener notification is on, after previous versions
	 * are collected and before preUpdate is sent.
	 */
	protected void doPreUpdate(String securityContext, boolean sendListenerNotification, Collection<T> objects, Map<String, T> previousObjects) {
	}

	protected void doUpdate(String securityContext, boolean sendListenerNotification, Collection<T> objects) {
		if(objects.isEmpty())
			return;
		
		// Metrics are recorded even when listener notification is off.
		LifetimeMetrics.getInstance().onUpdate(objects);
		
		Map<String, T> previousObjects = null;
		if(sendListenerNotification) {
			// Previous versions must be collected before the storage update. Afterward, loading by
			// URI would return the new state.
			previousObjects = getPreviousObjects(objects);
			doPreUpdate(securityContext, sendListenerNotification, objects, previousObjects);
			// preUpdate listeners receive the previous versions, not the incoming objects.
			notify("preUpdate", previousObjects.values(), context);
		}

		RdbService.instance.update(context, securityContext, objects);
		
		if(sendListenerNotification) {
			List<JfsHttpService.UpdatedObject<T>> updatedObjects = new ArrayList<JfsHttpService.UpdatedObject<T>>();
			for(T newObject : objects) {
				// May be null when a previous version was not found. Without a delta listener this
				// is the same instance as newObject.
				T previousObject = previousObjects.get(newObject.getUri());
				updatedObjects.add(new JfsHttpService.UpdatedObject<T>(previousObject, newObject));
			}
			
			notifyPostUpdate(updatedObjects, context);
		}
	}

	/**
	 * Determine the previous versions of the objects for the update listeners.
	 * 
	 * If a listener wants update deltas, the originals are taken from the
	 * ORIGINAL_RESOURCES map when present, and the rest are loaded from the
	 * server. Otherwise the given objects themselves are used. All returned
	 * objects are fully loaded.
	 * 
	 * @param objects are the objects that are about to be updated
	 * @return A map of the original objects by URI.
	 */
	@SuppressWarnings("unchecked")
	private Map<String,T> getPreviousObjects(Collection<T> objects) {
		// Check to see if we need to load to previous versions of the objects.
		// We only need them if there is a listener that wants update-deltas
		// If there are no listeners that want update delta's then we can skip
		// loading the previous versions of the objects.
		List<JfsHttpService.Listener<?>> list = listeners.get(getClass());
		boolean shouldNotifyUpdateDeltas = false;
		
		if(list != null) {
			for(JfsHttpService.Listener<?> listener : list) {
				if(listener.shouldNotifyUpdateDeltas()) {
					shouldNotifyUpdateDeltas = true;
					break;
				}
			}
		}

		// Optional request property mapping URI to an original object. Matching entries are used
		// instead of a storage read.
		Map<String,T> originalObjects = (Map<String,T>)context.getProperties().get("ORIGINAL_RESOURCES");
		Map<String,T> retMap = new HashMap<String,T>();
		List<T> resourceList = null;
		if(shouldNotifyUpdateDeltas) {
			List<String> resources = new ArrayList<String>();

			for(T t : objects) {
				T origObject = null;
				if(originalObjects != null)
					origObject = originalObjects.get(t.getUri());
				
				if(origObject != null) {
					// Fully loaded so listeners comparing old and new see every field, not a
					// partial object.
					origObject.fullyLoad();
					retMap.put(t.getUri(), origObject);
				} else {
					resources.add(t.getUri());
				}
			}

			// Every original came from ORIGINAL_RESOURCES, so nothing needs loading.
			if(resources.isEmpty())
				return retMap;
			
			// Loaded through get(), so the read-access check also applies to the previous
			// versions.
			resourceList = get(resources.toArray(new String[resources.size()]));
		} else {
			resourceList = new ArrayList<T>(objects);
		}
		
		for(T oldObject : resourceList) {
			oldObject.fullyLoad();
			retMap.put(oldObject.getUri(), oldObject);
		}
			
		return retMap;			
	}
	
	/**
	 * Remove the objects, pointed to by the URIs, from the repository.
	 * 
	 * Listeners are not notified. To notify listeners, call
	 * {@link #delete(AbstractModel...)}.
	 * 
	 * @param frontingUris
	 *            the URIs to delete
	 * @throws ServerRuntimeException
	 */
	public final void delete(String ... frontingUris) throws ServerRuntimeException {
		// Deletes by URI straight in storage, with no listener notification and no metrics. Use
		// delete(T...) for those.
		RdbService.instance.delete(context, getPojoClass(), frontingUris);
	}

	/**
	 * Remove the objects from the repository.
	 * 
	 * @param objects
	 *            The AbstractModels to remove.
	 */
	public final void delete(@SuppressWarnings("unchecked") T ... objects) {
		doDelete(Arrays.asList(objects));
	}
	
	/**
	 * Remove the objects from the repository.
	 * 
	 * @param objects
	 *            The AbstractModel's to remove.
	 */
	protected void doDelete(Collection<T> objects) {
		if(objects.isEmpty())
			return;
		// preDelete runs while the objects still exist in storage. postDelete runs after removal
		// with the same collection.
		notify("preDelete", objects, context);
		
		LifetimeMetrics.getInstance().onDelete(objects);
		
		RdbService.instance.delete(context, objects);
		notify("postDelete", objects, context);
	}
	
	/**
	 * Does the fronting URI exist in the collection?.
	 * 
	 * @param frontingUri The fronting URI to test.
	 * @return True if the fronting URi exist.
	 */
	public final boolean exists(String frontingUri) {
		return doExists(frontingUri);
	}

	/**
	 * Does the fronting URI exist in the collection?.
	 * 
	 * Override to add additional behavior.
	 * 
	 * @param frontingUri The fronting URI to test.
	 * @return True if the fronting URi exist.
	 */
	protected boolean doExists(String frontingUri) {
		return RdbService.instance.exists(context, getPojoClass(), frontingUri);
	}
	
	/**
	 * Get the fronting URI. This is the URI given to the the client on GET.
	 * 
	 * @return the fronting URI
	 */
	public String getFrontingUri() {
		// The application's front-side URL with the fronting name appended as one URL segment.
		return UrlUtils.appendSegmentToUrl(context.getConfigService().getAppFrontSideUrl(), getFrontingName());
	}

	/**
	 * Create an empty specialized pojo instance.
	 * 
	 * @return The empty pojo.
	 */
	protected T createEmptyPojo() {
		try {
			Class<T> clazz = getPojoClass();
			return clazz.newInstance();
		} catch (Exception e) {
			throw new ServerRuntimeException(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected synchronized Class<T> getPojoClass() {
		if(pojoClass == null) {
			try {
				ParameterizedType paramType = (ParameterizedType) this.getClass().getGenericSuperclass();
				pojoClass = (Class<T>) paramType.getActualTypeArguments()[0];
			} catch (Exception e) {
				throw new ServerRuntimeException(e);
			}
		}
		return pojoClass;
	}
	
	public String getFrontingName() {
		if(frontingName == null) {
			Class<T> clazz = getPojoClass();
			
			try {
				// Only public fields, including inherited ones, are scanned. The first field
				// annotated with FrontingName supplies the name. field.get(null) requires the
				// field to be static.
				for(Field field : clazz.getFields()) {
					if(field.getAnnotation(AbstractModel.FrontingName.class) != null) {
						frontingName = (String) field.get(null).toString();
						break;
					}
				}
			} catch (Exception e) {
				throw new ServerRuntimeException(e);
			}
	
			// A model type without a FrontingName field cannot be used with this service at all.
			if(frontingName == null)
				throw new ServerRuntimeException("No storage name specified for " + this.getClass().getName());
		}
		
		return frontingName;
	}
	//******************************************************************************************
	// 	Listeners
	//******************************************************************************************
	private static Map<Class<?>, List<JfsHttpService.Listener<?>>> listeners = new HashMap<Class<?>, List<JfsHttpService.Listener<?>>>();

	/**
	 * Notify the listeners of a resource change, creation or deletion.
	 * 
	 * @param operation The operation, e.g. preCreate or postDelete.
	 * @param objects The objects to notify.
	 * @param context The request context
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void notify(String operation, Collection<T> objects, RequestContext context) {
		if(objects.isEmpty())
			return;
		
		List<JfsHttpService.Listener<?>> list = listeners.get(getClass());
		if(list == null)
			return;
		final JfsHttpService service = (JfsHttpService) context.getService(JfsHttpService.class);
		// Listener types are erased so one JfsHttpService entry point serves every model type.
		service.notify((List) list, operation, objects);
	}

	@SuppressWarnings("unchecked")
	protected void notifyPostUpdate(Collection<JfsHttpService.UpdatedObject<T>> objects,RequestContext context) {
		if(objects.isEmpty())
			return;
		
		List<JfsHttpService.Listener<?>> list = listeners.get(getClass());
		if(list == null)
			return;
		final JfsHttpService service = (JfsHttpService) context.getService(JfsHttpService.class);
		@SuppressWarnings("rawtypes")
		List listeners = (List) list;
		service.notify(listeners, "postUpdate", objects);
	}
	
	/**
	 * The storage update happens first. Each listener is then called in list order, and a failure
	 * in one is logged and does not stop the rest or undo the update.
	 */
	protected void updateLinks(String uri, String field, List<String> targets, List<String> removals, T pojo) {
		RdbService.instance.updateLinks(context, getPojoClass(), uri, field, targets, removals, pojo);
		
		List<JfsHttpService.Listener<?>> list = listeners.get(getClass());
		if(list == null)
			return;
		
		for(JfsHttpService.Listener<?> listener : list) {
			try {
				@SuppressWarnings("unchecked")
				JfsHttpService.Listener<T> specificListener = (JfsHttpService.Listener<T>) listener;
				specificListener.postLinkUpdate(context, uri, field, targets, removals);
			} catch(Exception e) {
				LOG.error(e.getMessage());
			}
		}
	}

	/**
	 * Add a listener for this type of object. This is a static type so it will
	 * be called for all instances of this type.
	 * 
	 * @param clazz
	 * @param listener
	 */
	private static void addListener(Class<?> clazz, JfsHttpService.Listener<?> listener) {
		// Duplicates, compared by equals, are ignored. A prioritized listener goes to the front,
		// so the latest prioritized one runs first, e.g. adding A(prioritized) then B(prioritized)
		// yields [B, A].
		List<JfsHttpService.Listener<?>> list = listeners.get(clazz);
		if(list == null) {
			list = new ArrayList<JfsHttpService.Listener<?>>();
			listeners.put(clazz, list);
		} else {
			if(list.contains(listener))
				return;
		}
		if(listener.prioritize())
			list.add(0, listener);
		else
			list.add(listener);
	}

	private static void removeListener(Class<?> clazz, JfsHttpService.Listener<?> listener) {
		List<JfsHttpService.Listener<?>> list = listeners.get(clazz);
		if(list == null) {
			return;
		} 
		list.remove(listener);
	}

	public void addListener(JfsHttpService.Listener<T> listener) {
		addListener(this.getClass(), listener);
	}

	public void removeListener(JfsHttpService.Listener<T> listener) {
		removeListener(this.getClass(), listener);
	}

	/**
	 * Resource URI: the fronting URI with resourceName appended as one more segment.
	 */
	public String getFrontingUri(String resourceName) {
		return UrlUtils.appendSegmentToUrl(getFrontingUri(), resourceName);
	}
	
	public ModelInfo getInfo(String frontingUri) {
		return RdbService.instance.getInfo(context, getPojoClass(), frontingUri);
	}

	@Override
	public void onInit() {
	}
	
	@Override
	public void onSetup() {
	}
}
