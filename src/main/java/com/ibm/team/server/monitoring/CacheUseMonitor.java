/*
 * Measures how transactional caches are used, one operation at a time. Each matching cache entry
 * call gets its own monitor instance for that call's control flow, if the flow passes the
 * monitorEnabled() test. The entry calls are single-key reads, bulk reads, putIfAbsent,
 * invalidate, replace and invalidate-all. Before advice finds the cache's TransactionCacheMonitor
 * and rollup, builds a name for the operation and starts recording an IActiveCache resource. While
 * it records, advice on the cache Policy's hit, miss, add, auto-update and invalidate calls
 * updates the rollup and the active resource. After advice stops recording; onStopRecording then
 * passes the resource to the TransactionCacheMonitor and clears it.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.rdb.ITransactionalCache;
import com.ibm.team.server.monitoring.error.ErrorHandling;
import com.ibm.team.server.monitoring.management.IResourceManagedMonitor;
import com.ibm.team.server.monitoring.management.ManagedMonitorFactory;
import com.ibm.team.server.monitoring.resources.IActiveCache;
import com.ibm.team.server.monitoring.resources.ICacheResourceRollup;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;
import com.ibm.team.server.monitoring.rollup.IManagedRollup;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.runtime.internal.CFlowCounter;
import org.aspectj.runtime.internal.CFlowStack;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * The percflow clause pushes a fresh instance at every join point matching the keyed, get or
 * invalidate-all flows, so all fields below are per flow, not per cache.
 */
@Aspect("percflow((monitorEnabled() && (cacheInvalidateAllFlows(com.ibm.team.repository.service.internal.rdb.ITransactionalCache) || (cacheGetFlows(com.ibm.team.repository.service.internal.rdb.ITransactionalCache, java.lang.Object) || cacheFlows(com.ibm.team.repository.service.internal.rdb.ITransactionalCache, java.lang.Object)))))")
@SuppressAjWarnings("adviceDidNotMatch")
public class CacheUseMonitor extends AbstractActiveResourceMonitor<IActiveCache> {

	/**
	 * Rollup for the flow's cache, fetched only on the first keyed before advice of this instance;
	 * the Policy advice dereferences it directly, so it must be set before a hit, miss or add
	 * arrives.
	 */
	private ICacheResourceRollup cacheResourceRollup = null;
	
	/**
	 * TransactionCacheMonitor of the cache most recently entered in this flow; it is refreshed on
	 * every keyed before advice and receives the finished resource in onStopRecording.
	 */
	private TransactionCacheMonitor cache = null;

	/**
	 * Set by onStartRecording and reset to null by onStopRecording, so it is non-null only while
	 * an operation is being recorded.
	 */
	private IActiveCache activeResource = null;
	
	/**
	 * Single-key reads: get, getIfPresent and getComplete, binding the first argument as the key,
	 * the last as the transaction status and the executing object as the cache.
	 */
	@Pointcut(value = "((execution(public com.ibm.team.repository.common.internal.util.IFutureValue+ com.ibm.team.repository.service.internal.rdb.ITransactionalCache+.get(java.lang.Object+, *, com.ibm.team.repository.service.internal.ITransactionStatus+)) || (execution(public * com.ibm.team.repository.service.internal.rdb.ITransactionalCache+.getIfPresent(java.lang.Object+, com.ibm.team.repository.service.internal.ITransactionStatus+)) || execution(public * com.ibm.team.repository.service.internal.rdb.ITransactionalCache+.getComplete(java.lang.Object+, *, com.ibm.team.repository.service.internal.ITransactionStatus+)))) && (args(key, .., curTxnStatus) && this(cache)))", argNames = "cache,key,curTxnStatus")
	protected void ajc$pointcut$$cacheGet$6f7(ITransactionalCache cache, Object key, ITransactionStatus curTxnStatus) {}
	
	/**
	 * Bulk get, binding the whole key collection; individual keys are picked up later through
	 * cacheInternalGet.
	 */
	@Pointcut(value = "(execution(public * com.ibm.team.repository.service.internal.rdb.ITransactionalCache+.get(java.util.Collection+, *, com.ibm.team.repository.service.internal.ITransactionStatus+)) && (args(keys, *, curTxnStatus) && this(cache)))", argNames = "cache,keys,curTxnStatus")
	protected void ajc$pointcut$$cacheGetMany$8b3(ITransactionalCache cache, Collection keys, ITransactionStatus curTxnStatus) {}
	
	/**
	 * putIfAbsent has no transaction status argument, so only the cache, key and value are bound.
	 */
	@Pointcut(value = "(execution(public void com.ibm.team.repository.service.internal.rdb.ITransactionalCache+.putIfAbsent(java.lang.Object+, java.lang.Object+)) && (args(key, value) && this(cache)))", argNames = "cache,key,value")
	protected void ajc$pointcut$$cachePutIfAbsent$9b4(ITransactionalCache cache, Object key, Object value) {}

	@Pointcut(value = "(execution(public void com.ibm.team.repository.service.internal.rdb.ITransactionalCache+.invalidateInTxn(java.lang.Object+, com.ibm.team.repository.service.internal.ITransactionStatus+)) && (args(key, curTxnStatus) && this(cache)))", argNames = "cache,key,curTxnStatus")
	protected void ajc$pointcut$$cacheInvalidateInTxn$a8a(ITransactionalCache cache, Object key, ITransactionStatus curTxnStatus) {}
	
	@Pointcut(value = "(execution(public void com.ibm.team.repository.service.internal.rdb.ITransactionalCache+.invalidateAllInTxn(com.ibm.team.repository.service.internal.ITransactionStatus+)) && (args(curTxnStatus) && this(cache)))", argNames = "cache,curTxnStatus")
	protected void ajc$pointcut$$cacheInvalidateAllInTxn$b8d(ITransactionalCache cache, ITransactionStatus curTxnStatus) {}
	
	/**
	 * Matcher-based invalidation; the keys it touches are reached through
	 * cacheInternalReplaceInTxn within its flow.
	 */
	@Pointcut(value = "(execution(public void com.ibm.team.repository.service.internal.rdb.ITransactionalCache+.invalidateInTxnIfMatching(*, *, *)) && (args(keyMatcher, *, curTxnStatus) && this(cache)))", argNames = "cache,keyMatcher,curTxnStatus")
	protected void ajc$pointcut$$cacheInvalidateInTxnIfMatching$c7d(ITransactionalCache cache, ITransactionalCache.KeyMatcher keyMatcher, ITransactionStatus curTxnStatus) {}
	
	@Pointcut(value = "(execution(public void com.ibm.team.repository.service.internal.rdb.ITransactionalCache+.replaceInTxn(java.lang.Object+, java.lang.Object+, com.ibm.team.repository.service.internal.ITransactionStatus+)) && (args(key, value, curTxnStatus) && this(cache)))", argNames = "cache,key,value,curTxnStatus")
	protected void ajc$pointcut$$cacheReplaceInTxn$d99(ITransactionalCache cache, Object key, Object value, ITransactionStatus curTxnStatus) {}
	
	/**
	 * A single-key get counts only when it is not already beneath another get, so nested reads are
	 * not recorded twice. Bulk gets and matcher invalidations are recorded per key through the
	 * internal calls made in their flow. The cache bound in those two cases is the outer one.
	 */
	@Pointcut(value = "cacheReplaceInTxn ( cache , key , * , * ) || cacheInvalidateInTxn ( cache , key , * ) || ( ! cflowbelow ( cacheGet ( * , * , * ) ) && cacheGet ( cache , key , * ) ) || ( cflow ( cacheGetMany ( cache , * , * ) ) && cacheInternalGet ( * , key , * ) ) || ( cflow ( cacheInvalidateInTxnIfMatching ( cache , * , * ) ) && cacheInternalReplaceInTxn ( * , key , * ) ) ", argNames = "cache,key")
	public void ajc$pointcut$$cacheGetFlows$eb2(ITransactionalCache cache, Object key) {}

	/**
	 * Keyed operations that change or add entries; replace and invalidate appear in both this and
	 * cacheGetFlows.
	 */
	@Pointcut(value = "cachePutIfAbsent ( cache , key , * ) || cacheInvalidateInTxn ( cache , key , * ) || cacheReplaceInTxn ( cache , key , * , * ) ", argNames = "cache,key")
	public void ajc$pointcut$$cacheFlows$1047(ITransactionalCache cache, Object key) {}
	
	/**
	 * Invalidate-all has no key, so it has its own before and after advice that records the key as
	 * <ALL>.
	 */
	@Pointcut(value = "cacheInvalidateAllInTxn ( cache , * ) ", argNames = "cache")
	public void ajc$pointcut$$cacheInvalidateAllFlows$1104(ITransactionalCache cache) {}
	
	/**
	 * Private, and only used inside cflow(cacheGetMany) to give each key of a bulk read its own
	 * recording.
	 */
	@Pointcut(value = "(execution(* com.ibm.team.repository.service.internal.rdb.TransactionalCache+.internalGet(java.lang.Object+, .., com.ibm.team.repository.service.internal.ITransactionStatus+)) && (args(key, .., curTxnStatus) && this(cache)))", argNames = "cache,key,curTxnStatus")
	private void ajc$pointcut$$cacheInternalGet$1172(ITransactionalCache cache, Object key, ITransactionStatus curTxnStatus) {}
	
	/**
	 * Private, and only used inside cflow(cacheInvalidateInTxnIfMatching) to give each replaced
	 * key its own recording.
	 */
	@Pointcut(value = "(execution(private void com.ibm.team.repository.service.internal.rdb.TransactionalCache+.internalReplaceInTx(java.lang.Object+, .., com.ibm.team.repository.service.internal.ITransactionStatus+)) && (args(key, .., curTxnStatus) && this(cache)))", argNames = "cache,key,curTxnStatus")
	private void ajc$pointcut$$cacheInternalReplaceInTxn$1267(ITransactionalCache cache, Object key, ITransactionStatus curTxnStatus) {}
	
	/**
	 * Starts a recording for every keyed flow join point. When ErrorHandling's test for this
	 * advice passes, the body runs through ErrorHandling's around advice, using a closure that
	 * holds this instance and the arguments. Otherwise it is called directly.
	 */
	@Before(value = "((cacheGetFlows(cache, key) || cacheFlows(cache, key)) && if(void java.lang.Object.if_()))", argNames = "cache,key")
	public void ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$1$dd78a64e(final ITransactionalCache cache, final Object key, JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint thisJoinPoint) {
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_0)) {
			ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new CacheUseMonitor$AjcClosure1(new Object[]{this, cache, key, thisJoinPointStaticPart, thisJoinPoint}), ajc$tjp_0);
			return;
		}
		ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$1$dd78a64e_aroundBody0(this, cache, key, thisJoinPointStaticPart, thisJoinPoint);
	}
	
	/**
	 * The cache is resolved before the rollup because getRollup is asked on that cache's
	 * TransactionCacheMonitor.
	 */
	static final void ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$1$dd78a64e_aroundBody0(CacheUseMonitor ajc$this, ITransactionalCache cache, Object key, JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint thisJoinPoint) {
		// fall back to the executing cache when none was bound
		if (cache == null) {
			cache = (ITransactionalCache) thisJoinPoint.getThis();
		}
		ajc$this.cache = TransactionCacheMonitor.aspectOf(cache);
		// Keeping the first rollup means later keys in the same flow, such as each key of a bulk
		// get, are counted against the rollup chosen for the first key.
		if (ajc$this.cacheResourceRollup == null) {
			ajc$this.cacheResourceRollup = ajc$this.cache.getRollup(cache, key);
		}
		// For a cache of class C with rollup name R seen in get, the name is "C<R>.get"; the
		// method name alone becomes the resource's first argument.
		String uuid = cache.getClass().getName() + "<" + ajc$this.cacheResourceRollup.getName() + ">." + thisJoinPointStaticPart.getSignature().getName();
		ajc$this.startRecording(ResourceFactory.newActiveCache(thisJoinPointStaticPart.getSignature().getName(), uuid, key));
	}
	
	/**
	 * Test attached to the first advice: it applies only when a cache has been bound.
	 */
	public static final boolean ajc$if$1$5e9903a4(ITransactionalCache cache, Object key){
		return ((cache != null));
	}
	
	/**
	 * Starts a recording for invalidate-all, routed through ErrorHandling in the same way as the
	 * keyed advice.
	 */
	@Before(value = "(cacheInvalidateAllFlows(cache) && if(void java.lang.Object.if_()))", argNames = "cache")
	public void ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$2$e80ccd9f(final ITransactionalCache cache, JoinPoint.StaticPart thisJoinPointStaticPart) {
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_1)) {
			ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new CacheUseMonitor$AjcClosure3(new Object[]{this, cache, thisJoinPointStaticPart}), ajc$tjp_1);
			return;
		}
		ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$2$e80ccd9f_aroundBody2(this, cache, thisJoinPointStaticPart);
	}
	
	static final void ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$2$e80ccd9f_aroundBody2(CacheUseMonitor ajc$this, ITransactionalCache cache, JoinPoint.StaticPart thisJoinPointStaticPart) {
		// For cache class C the name is "C.invalidateAllInTxn" and the key is the literal "<ALL>".
		// This advice neither resolves the rollup nor refreshes the cache field.
		ajc$this.startRecording(ResourceFactory.newActiveCache(thisJoinPointStaticPart.getSignature().getName(), cache.getClass().getName() + "." + thisJoinPointStaticPart.getSignature().getName(), "<ALL>"));
	}
	
	public static final boolean ajc$if$2$5e9903a4(ITransactionalCache cache){
		return ((cache != null));
	}
	
	/**
	 * Ends the recording after every keyed flow join point, whether it returned or threw, since
	 * this is plain after advice.
	 */
	@After(value = "((cacheGetFlows(cache, key) || cacheFlows(cache, key)) && if(void java.lang.Object.if_()))", argNames = "cache,key")
	public void ajc$after$com_ibm_team_server_monitoring_CacheUseMonitor$3$dd78a64e(final ITransactionalCache cache, final Object key) {
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_2)) {
			ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new CacheUseMonitor$AjcClosure5(new Object[]{this, cache, key}), ajc$tjp_2);
			return;
		}
		ajc$after$com_ibm_team_server_monitoring_CacheUseMonitor$3$dd78a64e_aroundBody4(this, cache, key);
	}
	
	static final void ajc$after$com_ibm_team_server_monitoring_CacheUseMonitor$3$dd78a64e_aroundBody4(CacheUseMonitor ajc$this, ITransactionalCache cache, Object key) {
		// Stops the recording started by the matching before advice on the same join point.
		ajc$this.stopRecording();
	}
	
	public static final boolean ajc$if$3$5e9903a4(ITransactionalCache cache, Object key){
		return ((cache != null));
	}
	
	/**
	 * Unlike the keyed after advice, this one also checks monitorEnabled() itself.
	 */
	@After(value = "(cacheInvalidateAllFlows(cache) && (monitorEnabled() && if(void java.lang.Object.if_())))", argNames = "cache")
	public void ajc$after$com_ibm_team_server_monitoring_CacheUseMonitor$4$a127fe6(final ITransactionalCache cache) {
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_3)) {
			ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new CacheUseMonitor$AjcClosure7(new Object[]{this, cache}), ajc$tjp_3);
			return;
		}
		ajc$after$com_ibm_team_server_monitoring_CacheUseMonitor$4$a127fe6_aroundBody6(this, cache);
	}
	
	static final void ajc$after$com_ibm_team_server_monitoring_CacheUseMonitor$4$a127fe6_aroundBody6(CacheUseMonitor ajc$this, ITransactionalCache cache) {
		ajc$this.stopRecording();
	}
	
	public static final boolean ajc$if$4$5e9903a4(ITransactionalCache cache){
		return ((cache != null));
	}
	
	/**
	 * Pointcut whose only condition is a runtime if test.
	 */
	@Pointcut(value = "if(void java.lang.Object.if_())", argNames = "")
	protected void isMonitorEnabled() {}
	
	/**
	 * Runs the rollup check through ErrorHandling's around advice and unboxes the returned result
	 * with Conversions.booleanValue.
	 */
	private boolean checkCorrectness(final Object key)
	{
		return Conversions.booleanValue(ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new CacheUseMonitor$AjcClosure9(new Object[]{this, key}), ajc$tjp_4));
	}
	
	static final boolean checkCorrectness_aroundBody8(CacheUseMonitor ajc$this, Object key)
	{
		// Returns true when the flow has a rollup; otherwise it prints a message to standard error
		// and returns false.
		if(ajc$this.cacheResourceRollup != null)
		{
			return true;
		}
		else
		{
			System.err.println("PROBLEMMM!!!!");
			return false;
		}
	}
	
	/**
	 * Reads the enabled flag from the cache monitor held by ManagedMonitorFactory each time it is
	 * evaluated, so turning the monitor on or off affects the next match.
	 */
	public static final boolean ajc$if$124370ff(){
		return (ManagedMonitorFactory.INSTANCE.getCacheMonitor().isEnabled());
	}
	
	/**
	 * Runs before any call to a Policy's cacheInvalidated with one argument and binds that
	 * argument as the key; being percflow advice, it applies only where an instance of this
	 * monitor exists.
	 */
	@Before(value = "(call(* TransactionalCache.Policy+.cacheInvalidated(*)) && args(key))", argNames = "key")
	public void ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$5$578cf4f(final Object key) {
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_5)) {
			ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new CacheUseMonitor$AjcClosure11(new Object[]{this, key}), ajc$tjp_5);
			return;
		}
		ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$5$578cf4f_aroundBody10(this, key);
	}
	
	static final void ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$5$578cf4f_aroundBody10(CacheUseMonitor ajc$this, Object key) {
		ajc$this.checkCorrectness(key);
		// Counts are grouped by the key's class name; a String key is counted under
		// "java.lang.String".
		ajc$this.cacheResourceRollup.cacheInvalidated(key.getClass().getName());
		// The resource is read through getActiveResource and checked for null, because a Policy
		// call can come when no operation is being recorded.
		IActiveCache resource = ajc$this.getActiveResource();
		if (resource != null) {
			resource.cacheInvalidated();
		}
	}
	
	/**
	 * Same as the invalidation advice, but for Policy.cacheMiss.
	 */
	@Before(value = "(call(* TransactionalCache.Policy+.cacheMiss(*)) && args(key))", argNames = "key")
	public void ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$6$e5494d22(final Object key) {
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_6)) {
			ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new CacheUseMonitor$AjcClosure13(new Object[]{this, key}), ajc$tjp_6);
			return;
		}
		ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$6$e5494d22_aroundBody12(this, key);
	}
	
	static final void ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$6$e5494d22_aroundBody12(CacheUseMonitor ajc$this, Object key) {
		ajc$this.checkCorrectness(key);
		ajc$this.cacheResourceRollup.cacheMiss(key.getClass().getName());
		IActiveCache resource = ajc$this.getActiveResource();
		if (resource != null) {
			resource.cacheMiss();
		}
	}
	
	/**
	 * Same structure for Policy.cacheHit; the active resource, if any, records a hit.
	 */
	@Before(value = "(call(* TransactionalCache.Policy+.cacheHit(*)) && args(key))", argNames = "key")
	public void ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$7$ebe9edd9(final Object key) {
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_7)) {
			ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new CacheUseMonitor$AjcClosure15(new Object[]{this, key}), ajc$tjp_7);
			return;
		}
		ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$7$ebe9edd9_aroundBody14(this, key);
	}
	
	static final void ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$7$ebe9edd9_aroundBody14(CacheUseMonitor ajc$this, Object key) {
		ajc$this.checkCorrectness(key);
		ajc$this.cacheResourceRollup.cacheMiss(key.getClass().getName());
		IActiveCache resource = ajc$this.getActiveResource();
		if (resource != null) {
			resource.cacheHit();
		}
	}
	
	/**
	 * Matches only cacheAdded declared with an Object parameter and binds that argument as the
	 * key.
	 */
	@Before(value = "(call(* TransactionalCache.Policy+.cacheAdded(Object)) && args(key))", argNames = "key")
	public void ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$8$8ae344ab(final Object key) {
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_8)) {
			ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new CacheUseMonitor$AjcClosure17(new Object[]{this, key}), ajc$tjp_8);
			return;
		}
		ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$8$8ae344ab_aroundBody16(this, key);
	}
	
	static final void ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$8$8ae344ab_aroundBody16(CacheUseMonitor ajc$this, Object key) {
		ajc$this.checkCorrectness(key);
		ajc$this.cacheResourceRollup.cacheAdded(key.getClass().getName());
		IActiveCache resource = ajc$this.getActiveResource();
		if (resource != null) {
			resource.cacheAdded();
		}
	}
	
	/**
	 * Matches only cacheAutoUpdated declared with an Object parameter.
	 */
	@Before(value = "(call(* TransactionalCache.Policy+.cacheAutoUpdated(Object)) && args(key))", argNames = "key")
	public void ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$9$6248841f(final Object key) {
		if (ErrorHandling.ajc$if$474a3967(ajc$tjp_9)) {
			ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new CacheUseMonitor$AjcClosure19(new Object[]{this, key}), ajc$tjp_9);
			return;
		}
		ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$9$6248841f_aroundBody18(this, key);
	}
	
	static final void ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$9$6248841f_aroundBody18(CacheUseMonitor ajc$this, Object key) {
		ajc$this.checkCorrectness(key);
		ajc$this.cacheResourceRollup.cacheAutoUpdated(key.getClass().getName());
		IActiveCache resource = ajc$this.getActiveResource();
		if (resource != null) {
			resource.cacheAutoUpdated();
		}
	}
	
	/**
	 * Always runs through ErrorHandling's around advice; there is no direct path here.
	 */
	@Override
	protected void onStopRecording(final IActiveCache resource) {
		ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new CacheUseMonitor$AjcClosure21(new Object[]{this, resource}), ajc$tjp_10);
	}
	
	static final void onStopRecording_aroundBody20(CacheUseMonitor ajc$this, IActiveCache resource) {
		// Passes the finished resource to the TransactionCacheMonitor chosen by the last keyed
		// before advice.
		ajc$this.cache.rollup(resource);
		// Clearing this makes later Policy advice in the same flow skip the per-resource counters.
		ajc$this.activeResource = null;
	}
	
	@Override
	protected IManagedRollup<IActiveCache> newChildRollup(final IActiveCache resource) {
		return (IManagedRollup)ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new CacheUseMonitor$AjcClosure23(new Object[]{this, resource}), ajc$tjp_11);
	}
	
	/**
	 * Ignores the resource and returns the flow's shared rollup, which is null if no keyed before
	 * advice has run yet.
	 */
	static final IManagedRollup newChildRollup_aroundBody22(CacheUseMonitor ajc$this, IActiveCache resource) {
		return ajc$this.cacheResourceRollup;
	}
	
	@Override
	public IResourceManagedMonitor doGetManagedMonitor() {
		return (IResourceManagedMonitor)ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new CacheUseMonitor$AjcClosure25(new Object[]{this}), ajc$tjp_12);
	}
	
	/**
	 * The managed monitor is the cache monitor held by ManagedMonitorFactory, the same one whose
	 * enabled flag the if test reads.
	 */
	static final IResourceManagedMonitor doGetManagedMonitor_aroundBody24(CacheUseMonitor ajc$this) {
		return ManagedMonitorFactory.INSTANCE.getCacheMonitor();
	}
	
	private IActiveCache getActiveResource() {
		return (IActiveCache)ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new CacheUseMonitor$AjcClosure27(new Object[]{this}), ajc$tjp_13);
	}
	
	/**
	 * Returns the field directly: null before onStartRecording and after onStopRecording.
	 */
	static final IActiveCache getActiveResource_aroundBody26(CacheUseMonitor ajc$this) {
		return ajc$this.activeResource;
	}
	
	@Override
	protected void onStartRecording(final IActiveCache resource) {
		ErrorHandling.aspectOf().ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new CacheUseMonitor$AjcClosure29(new Object[]{this, resource}), ajc$tjp_14);
	}
	
	/**
	 * Stores the resource so that the Policy advice can update it until onStopRecording clears it.
	 */
	static final void onStartRecording_aroundBody28(CacheUseMonitor ajc$this, IActiveCache resource) {
		ajc$this.activeResource = resource;
	}
	
	/**
	 * Returns the instance at the top of the per-cflow stack, which is the one for the innermost
	 * active monitored flow.
	 */
	public static CacheUseMonitor aspectOf() {
		return (CacheUseMonitor) CacheUseMonitor.ajc$perCflowStack.peekInstance();
	}
	
	/**
	 * True only while some monitored flow is active on the stack.
	 */
	public static boolean hasAspect() {
		return CacheUseMonitor.ajc$perCflowStack.isValid();
	}
	
	/**
	 * Every entry into a monitored flow pushes a new instance, so a nested flow starts with null
	 * rollup, cache and resource.
	 */
	public static void ajc$perCflowPush() {
		CacheUseMonitor.ajc$perCflowStack.pushInstance(new CacheUseMonitor());
	}
	
	
	/**
	 * Stack of per-flow instances read by aspectOf and hasAspect and filled by ajc$perCflowPush;
	 * created in ajc$preClinit.
	 */
	public static CFlowStack ajc$perCflowStack;
	
	/**
	 * Counter and stacks that track the cflow and cflowbelow conditions in the pointcuts above.
	 */
	public static CFlowCounter ajc$cflowCounter$0;
	
	public static CFlowStack ajc$cflowStack$1;
	
	public static CFlowStack ajc$cflowStack$2;
	/**
	 * Static join point descriptors, one per advice or wrapped method; each is passed to
	 * ErrorHandling to identify what is being run.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_10;
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static JoinPoint.StaticPart ajc$tjp_12;
	private static JoinPoint.StaticPart ajc$tjp_13;
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_8;
	private static JoinPoint.StaticPart ajc$tjp_9;
	
	static {
		// Runs when the class is initialised, so the stacks and descriptors exist before any
		// advice or aspectOf call uses them.
		ajc$preClinit();
	}
	
	// builds the join point static parts and the cflow stacks used by the woven advice
	private static void ajc$preClinit() {
		// The factory is tied to this class and builds each descriptor from the member's name,
		// declaring type, parameter types, parameter names and return type.
		Factory factory = new Factory("CacheUseMonitor.aj", CacheUseMonitor.class);
		ajc$tjp_0 = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$1$dd78a64e", "com.ibm.team.server.monitoring.CacheUseMonitor", "com.ibm.team.repository.service.internal.rdb.ITransactionalCache:java.lang.Object:org.aspectj.lang.JoinPoint$StaticPart:org.aspectj.lang.JoinPoint", "cache:key:thisJoinPointStaticPart:thisJoinPoint", "", "void"), 111);
		ajc$tjp_1 = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$2$e80ccd9f", "com.ibm.team.server.monitoring.CacheUseMonitor", "com.ibm.team.repository.service.internal.rdb.ITransactionalCache:org.aspectj.lang.JoinPoint$StaticPart", "cache:thisJoinPointStaticPart", "", "void"), 126);
		ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onStopRecording", "com.ibm.team.server.monitoring.CacheUseMonitor", "com.ibm.team.server.monitoring.resources.IActiveCache", "resource", "", "void"), 202);
		ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "newChildRollup", "com.ibm.team.server.monitoring.CacheUseMonitor", "com.ibm.team.server.monitoring.resources.IActiveCache", "resource", "", "com.ibm.team.server.monitoring.rollup.IManagedRollup"), 210);
		ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "doGetManagedMonitor", "com.ibm.team.server.monitoring.CacheUseMonitor", "", "", "", "com.ibm.team.server.monitoring.management.IResourceManagedMonitor"), 216);
		ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getActiveResource", "com.ibm.team.server.monitoring.CacheUseMonitor", "", "", "", "com.ibm.team.server.monitoring.resources.IActiveCache"), 222);
		ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onStartRecording", "com.ibm.team.server.monitoring.CacheUseMonitor", "com.ibm.team.server.monitoring.resources.IActiveCache", "resource", "", "void"), 227);
		ajc$tjp_2 = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$after$com_ibm_team_server_monitoring_CacheUseMonitor$3$dd78a64e", "com.ibm.team.server.monitoring.CacheUseMonitor", "com.ibm.team.repository.service.internal.rdb.ITransactionalCache:java.lang.Object", "cache:key", "", "void"), 133);
		ajc$tjp_3 = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$after$com_ibm_team_server_monitoring_CacheUseMonitor$4$a127fe6", "com.ibm.team.server.monitoring.CacheUseMonitor", "com.ibm.team.repository.service.internal.rdb.ITransactionalCache", "cache", "", "void"), 138);
		ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "checkCorrectness", "com.ibm.team.server.monitoring.CacheUseMonitor", "java.lang.Object", "key", "", "boolean"), 143);
		ajc$tjp_5 = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$5$578cf4f", "com.ibm.team.server.monitoring.CacheUseMonitor", "java.lang.Object", "key", "", "void"), 150);
		ajc$tjp_6 = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$6$e5494d22", "com.ibm.team.server.monitoring.CacheUseMonitor", "java.lang.Object", "key", "", "void"), 161);
		ajc$tjp_7 = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$7$ebe9edd9", "com.ibm.team.server.monitoring.CacheUseMonitor", "java.lang.Object", "key", "", "void"), 171);
		ajc$tjp_8 = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$8$8ae344ab", "com.ibm.team.server.monitoring.CacheUseMonitor", "java.lang.Object", "key", "", "void"), 181);
		ajc$tjp_9 = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$9$6248841f", "com.ibm.team.server.monitoring.CacheUseMonitor", "java.lang.Object", "key", "", "void"), 191);
		// These stacks and the counter start empty; they fill only as matching flows are entered.
		ajc$cflowStack$2 = new CFlowStack();
		ajc$cflowStack$1 = new CFlowStack();
		ajc$cflowCounter$0 = new CFlowCounter();
		ajc$perCflowStack = new CFlowStack();
	}
}
