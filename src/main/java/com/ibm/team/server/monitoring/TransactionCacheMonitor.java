/*
 * Monitors transaction caches: one instance is bound per object matched by transactionCache, and
 * after a cache is created the advice names and registers a JMX transaction cache resource, then
 * hands out one rollup per key type on request. Each advised method routes its real work through
 * ErrorHandling's around advice by packing its arguments into a closure whose run calls the
 * matching static body method. Those bodies hold the logic: initialize sets cacheResource, which
 * getRollup and rollup then read, so initialize must run first. The static join point descriptors
 * are built once in the static initializer before any advice uses them.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.rdb.ITransactionStatusSource;
import com.ibm.team.repository.service.internal.rdb.ITransactionalCache;
import com.ibm.team.repository.service.internal.rdb.TransactionalCache;
import com.ibm.team.server.monitoring.error.ErrorHandling;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.management.IResourceManagedMonitor;
import com.ibm.team.server.monitoring.management.ManagedMonitorFactory;
import com.ibm.team.server.monitoring.resources.IActiveCache;
import com.ibm.team.server.monitoring.resources.ICacheResourceRollup;
import com.ibm.team.server.monitoring.resources.ITransactionCacheResource;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.runtime.reflect.Factory;

/**
 * An aspect bound to each object that creates transaction caches. After a cache
 * has been created it registers a resource named after the cache policy or the
 * given cache name, and collects rollups of the values cached during runtime.
 */

@Aspect("perthis(transactionCache())")
@SuppressAjWarnings({"adviceDidNotMatch"})
public class TransactionCacheMonitor extends AbstractMonitor<IResourceManagedMonitor> {

	// Set only by initialize; getRollup and rollup dereference it, so they rely on the creation
	// advice having already run for this monitor.
	private ITransactionCacheResource cacheResource = null;
	// Maps a key type name (item type name or key class name) to its rollup, so repeated keys of
	// one type share a single registered rollup; a concurrent map so lookups from several threads
	// don't corrupt it.
	Map<String, ICacheResourceRollup> cacheMap = new ConcurrentHashMap<String, ICacheResourceRollup>();
	// Join point descriptors, one per advised method, filled in by ajc$preClinit and handed to
	// ErrorHandling to identify which body is running.
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;

	static {
		// Must run before any advice so the descriptors are non-null when ErrorHandling receives
		// them.
		ajc$preClinit();
	}
	
	// The per-object binding clause on the aspect names this pointcut, which matches the same
	// joins as createTransactionCache with its five cache-creation arguments.
	@Pointcut(value = "createTransactionCache(com.ibm.team.repository.service.internal.rdb.ITransactionalCache, com.ibm.team.repository.service.internal.rdb.TransactionalCache$Policy, com.ibm.team.repository.service.internal.rdb.ITransactionStatusSource, com.ibm.team.repository.service.IDistributedOperationService, java.lang.String)", argNames = "")
	private void ajc$pointcut$$transactionCache$6ca(){}
	
	public void ajc$pointcut$$createTransactionCache$7c4(ITransactionalCache cache, TransactionalCache.Policy policy, ITransactionStatusSource statusSource, IDistributedOperationService distributedOperationService, String cacheName  ){}
	
	// Runs only after a matched cache creation returns normally, so a failed creation registers no
	// resource; only the five arguments are bound, not the returned value.
	@SuppressWarnings("all")
	@AfterReturning(pointcut="createTransactionCache(cache, policy, statusSource, distributedOperationService, cacheName)", returning = "",
			argNames="cache,policy,statusSource,distributedOperationService,cacheName")
	public void ajc$afterReturning$com_ibm_team_server_monitoring_TransactionCacheMonitor$1$33f5684c(ITransactionalCache cache, TransactionalCache.Policy policy, ITransactionStatusSource statusSource, IDistributedOperationService distributedOperationService, String cacheName  ){
		// the body runs inside the ErrorHandling around advice when it applies
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_0)) {
			// The array order, monitor first, is exactly what TransactionCacheMonitor$AjcClosure1
			// unpacks, so both must change together.
			ErrorHandling handling = ErrorHandling.aspectOf();
			Object[] args = new Object[] { this, cache, policy, statusSource, distributedOperationService, cacheName };
			handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new TransactionCacheMonitor$AjcClosure1(args), ajc$tjp_0);
			// Returning here keeps the body from running a second time outside the error handler.
			return;
		}
		// When ErrorHandling's test declines this join point, the body runs directly without its
		// around advice.
		ajc$afterReturning$com_ibm_team_server_monitoring_TransactionCacheMonitor$1$33f5684c_aroundBody0(this, cache, policy, statusSource, distributedOperationService, cacheName);
	}

	
	// Only the creation advice calls this; the naming and registration themselves happen in
	// initialize_aroundBody2.
	private void initialize(TransactionalCache.Policy policy, String cacheName){
		ErrorHandling handling = ErrorHandling.aspectOf();
		Object[] args = new Object[] { this, policy, cacheName };
		handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new TransactionCacheMonitor$AjcClosure3(args), ajc$tjp_1);
	}
	

	/**
	 * common helper method for getting stuff out of different objects
	 */
	private Field getField(Class<?> clazz, String name){
		// The superclass walk in getField_aroundBody4 re-enters here, so each level of the class
		// chain passes through ErrorHandling again.
		ErrorHandling handling = ErrorHandling.aspectOf();
		Object[] args = new Object[] { this, clazz, name };
		return (Field) handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new TransactionCacheMonitor$AjcClosure5(args), ajc$tjp_2);
	}

	
	// Returns the shared rollup for the key's type within this monitor's cache; the cache argument
	// is carried through but not read by the body.
	public ICacheResourceRollup getRollup(ITransactionalCache<?,?,?> cache, Object key){
		ErrorHandling handling = ErrorHandling.aspectOf();
		Object[] args = new Object[] { this, cache, key };
		return (ICacheResourceRollup) handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new TransactionCacheMonitor$AjcClosure7(args), ajc$tjp_3);
	}

	/**
	 * common helper method for getting stuff out of different objects
	 */
	private Object getFieldValue(Object obj, String name){
		ErrorHandling handling = ErrorHandling.aspectOf();
		Object[] args = new Object[] { this, obj, name };
		return handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new TransactionCacheMonitor$AjcClosure9(args), ajc$tjp_4);
	}

	
	@Pointcut(value = "if(void java.lang.Object.if_())", argNames = "")
	protected void isMonitorEnabled() {
	}

	// Returns the factory's cache monitor whichever object this aspect instance is bound to.
	@Override
	public IResourceManagedMonitor doGetManagedMonitor() {
		ErrorHandling handling = ErrorHandling.aspectOf();
		Object[] args = new Object[] { this };
		return (IResourceManagedMonitor) handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new TransactionCacheMonitor$AjcClosure11(args), ajc$tjp_5);
	}

	// Forwards the active cache to this monitor's resource, which initialize must already have
	// set.
	public void rollup(IActiveCache resource) {
		ErrorHandling handling = ErrorHandling.aspectOf();
		Object[] args = new Object[] { this, resource };
		handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new TransactionCacheMonitor$AjcClosure13(args), ajc$tjp_6);
	}

	// Reports whether the factory's cache monitor is enabled, reading it on every call rather than
	// keeping a copy.
	public static final boolean ajc$if$124370ff() {
		return ManagedMonitorFactory.INSTANCE.getCacheMonitor().isEnabled();
	}

	// Returns the monitor stored on o, throwing NoAspectBoundException when o doesn't implement
	// TransactionCacheMonitor_ or has no monitor bound yet.
	public static TransactionCacheMonitor aspectOf(Object o) {
		if (o instanceof TransactionCacheMonitor_) {
			TransactionCacheMonitor monitor = ((TransactionCacheMonitor_) o)
					.ajc$com_ibm_team_server_monitoring_TransactionCacheMonitor$perObjectGet();
			if (monitor != null) {
				return monitor;
			}
		}
		throw new NoAspectBoundException();
	}

	// Same test as aspectOf but without throwing, so callers can check before asking.
	public static boolean hasAspect(Object o) {
		return o instanceof TransactionCacheMonitor_ && ((TransactionCacheMonitor_) o)
				.ajc$com_ibm_team_server_monitoring_TransactionCacheMonitor$perObjectGet() != null;
	}

	// Synchronized on the class so two threads binding the same object can't both see null and
	// create two monitors; an object that already has one keeps its first monitor.
	public static synchronized void ajc$perObjectBind(Object o) {
		if (o instanceof TransactionCacheMonitor_ && ((TransactionCacheMonitor_) o)
				.ajc$com_ibm_team_server_monitoring_TransactionCacheMonitor$perObjectGet() == null) {
			((TransactionCacheMonitor_) o)
					.ajc$com_ibm_team_server_monitoring_TransactionCacheMonitor$perObjectSet(new TransactionCacheMonitor());
		}
	}

	static final void ajc$afterReturning$com_ibm_team_server_monitoring_TransactionCacheMonitor$1$33f5684c_aroundBody0(TransactionCacheMonitor monitor, ITransactionalCache cache, TransactionalCache.Policy policy, ITransactionStatusSource statusSource, IDistributedOperationService distributedOperationService, String cacheName) {
		monitor.initialize(policy, cacheName);
	}

	static final void initialize_aroundBody2(TransactionCacheMonitor monitor, TransactionalCache.Policy policy, String cacheName){

		String resourceName = null;
		// Prefer the policy's own cacheName field, read by reflection; a policy without that
		// field, or with it null, falls through to the next choice.
		if (policy != null){
			resourceName = (String) monitor.getFieldValue(policy, "cacheName");
		}
		// Fallback order is the policy field, then the cacheName argument, then a random name; for
		// example a null policy with a null cacheName gives TxCache_ followed by a fresh
		// 36-character UUID string, different for each monitor.
		if (resourceName == null) {
			if (cacheName != null) {
				resourceName = cacheName;
			} else {
				resourceName = "TxCache_" + UUID.randomUUID().toString();
			}
		}
		// Because the assignment comes before bean registration, cacheResource is already set even
		// if registration fails.
		monitor.cacheResource = ResourceFactory.newTransactionCacheResource(resourceName);
		SmarterServerJMX.aspectOf().registerBean(monitor.cacheResource);
	}

	@SuppressWarnings("all")
	static final Field getField_aroundBody4(TransactionCacheMonitor monitor, Class clazz, String name){
		Field f = null;
		try{
			// getDeclaredField sees only fields declared on clazz itself, private ones included,
			// so inherited fields fail here and trigger the walk upward.
			f = clazz.getDeclaredField(name);
		} catch(Exception e){
			// maybe superclass
			clazz = clazz.getSuperclass();
			// A null superclass means the whole chain was searched; for example, a field absent
			// from a class directly under Object ends after two lookups with null.
			if ( clazz == null ) return null;
			f = monitor.getField(clazz, name);
		}
		return f;
	}

	static final ICacheResourceRollup getRollup_aroundBody6(TransactionCacheMonitor monitor, ITransactionalCache cache, Object key){
		String ikey = null;
		// Item handles group by item type name so all handles of one type share a rollup; other
		// keys group by runtime class name, so every String key maps to java.lang.String.
		if (key instanceof IItemHandle){
				ikey = ((IItemHandle)key).getItemType().getName();
		} else {
			ikey = key.getClass().getName();
		}
		ICacheResourceRollup cacheResourceRollup = null;
		// The rollup is labelled with the resource name chosen in initialize, which must have run
		// first.
		String cacheName = monitor.cacheResource.getName();
		// create a rollup if we don't already have one for this key in this cache
		if ((cacheResourceRollup = monitor.cacheMap.get(ikey)) == null){
			cacheResourceRollup = ResourceFactory.newCacheResourceRollup(cacheName, key, ikey);
			// The new rollup is passed to SmarterServerJMX's after-returning advice before it is
			// stored, so any rollup found in the map has already gone through registration.
			SmarterServerJMX.aspectOf().ajc$afterReturning$com_ibm_team_server_monitoring_jmx_SmarterServerJMX$1$a8e21eff(cacheResourceRollup);
			monitor.cacheMap.put(ikey, cacheResourceRollup );
		}
		return cacheResourceRollup;
	}

	static final Object getFieldValue_aroundBody8(TransactionCacheMonitor monitor, Object obj, String name){
		// Lookup starts at the object's runtime class, so fields declared there and inherited ones
		// are both reachable.
		Field f = monitor.getField(obj.getClass(), name);
		// A missing field yields null, which initialize treats as having no name.
		if (f == null) return null;
		// The previous accessibility is saved so finally can restore it, leaving the Field as it
		// was found whether get succeeds or fails.
		boolean acc = f.isAccessible();
		f.setAccessible(true);
		try{
			Object o = f.get(obj);
			return o;
		} catch (IllegalAccessException e){
			// Access failure is reported as null rather than thrown, matching the missing-field
			// case.
			return null;
		} finally {
			f.setAccessible(acc);
		}		
	}

	static final IResourceManagedMonitor doGetManagedMonitor_aroundBody10(TransactionCacheMonitor monitor) {
		return ManagedMonitorFactory.INSTANCE.getCacheMonitor();
	}

	static final void rollup_aroundBody12(TransactionCacheMonitor monitor, IActiveCache resource) {
		monitor.cacheResource.rollup(resource);		
	}

	// Builds the descriptor for each advised join point: the advice execution at index 0, then
	// method executions for the six methods after it, each with declaring type, parameter types
	// and names, and return type.
	private static void ajc$preClinit() {
		Factory factory = new Factory("TransactionCacheMonitor.aj", TransactionCacheMonitor.class);
		ajc$tjp_0 = factory.makeSJP("adviceexecution",
				factory.makeAdviceSig("1",
				"ajc$afterReturning$com_ibm_team_server_monitoring_TransactionCacheMonitor$1$33f5684c",
				"com.ibm.team.server.monitoring.TransactionCacheMonitor",
				"com.ibm.team.repository.service.internal.rdb.ITransactionalCache:com.ibm.team.repository.service.internal.rdb.TransactionalCache$Policy:com.ibm.team.repository.service.internal.rdb.ITransactionStatusSource:com.ibm.team.repository.service.IDistributedOperationService:java.lang.String",
				"cache:policy:statusSource:distributedOperationService:cacheName", "", "void"), 55);
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "initialize", "com.ibm.team.server.monitoring.TransactionCacheMonitor",
				"com.ibm.team.repository.service.internal.rdb.TransactionalCache$Policy:java.lang.String",
				"policy:cacheName", "", "void"), 66);
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getField", "com.ibm.team.server.monitoring.TransactionCacheMonitor",
				"java.lang.Class:java.lang.String", "clazz:fieldName", "", "java.lang.reflect.Field"), 86);
		ajc$tjp_3 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getRollup", "com.ibm.team.server.monitoring.TransactionCacheMonitor",
				"com.ibm.team.repository.service.internal.rdb.ITransactionalCache:java.lang.Object", "cache:key", "",
				"com.ibm.team.server.monitoring.resources.ICacheResourceRollup"), 101);
		ajc$tjp_4 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getFieldValue", "com.ibm.team.server.monitoring.TransactionCacheMonitor",
				"java.lang.Object:java.lang.String", "obj:fieldName", "", "java.lang.Object"), 120);
		ajc$tjp_5 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "doGetManagedMonitor",
				"com.ibm.team.server.monitoring.TransactionCacheMonitor", "", "", "",
				"com.ibm.team.server.monitoring.management.IResourceManagedMonitor"), 153);
		ajc$tjp_6 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "rollup", "com.ibm.team.server.monitoring.TransactionCacheMonitor",
				"com.ibm.team.server.monitoring.resources.IActiveCache", "resource", "", "void"), 163);
	}


}
