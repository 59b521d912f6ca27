/*
 * Declares an AspectJ singleton aspect that puts long fields on two rollup classes: oldCount,
 * oldAverageResponse, oldMaxResponse and oldMinResponse on ActiveResourceRollup, and
 * oldAverageSize, oldMaxSize and oldMinSize on ActiveRequestRollup. Each field has three static
 * accessors. The init method writes the starting value through the set accessor, and the get and
 * set methods read and write the field directly on the rollup passed in. The static block creates
 * the one aspect instance when the class loads, and aspectOf hands it out or reports why it is
 * missing.
 */
package com.ibm.team.server.monitoring.jmx;

import com.ibm.team.server.monitoring.resources.impl.ActiveRequestRollup;
import com.ibm.team.server.monitoring.resources.impl.ActiveResourceRollup;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;

//Inter-type fields introduced on the rollup classes; woven code calls these accessors by name.
@Aspect
public class JMXResources {
	
	/**
	 * oldCount starts at 1, whereas every other field here starts at 0; like the others, the value
	 * goes through the set accessor rather than being assigned directly.
	 */
	public static void ajc$interFieldInit$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldCount(ActiveResourceRollup rollup) {
		ajc$interFieldSetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldCount(rollup, 1L);
	}
	
	/**
	 * Reads the field straight from the given rollup, so a null rollup throws
	 * NullPointerException.
	 */
	public static long ajc$interFieldGetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldCount(ActiveResourceRollup rollup) {
		return rollup.oldCount;
	}
	
	/**
	 * Stores any long as given, with no range check.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldCount(ActiveResourceRollup rollup, long oldCount) {
		rollup.oldCount = oldCount;
	}
	
	/**
	 * oldAverageResponse starts at 0; its get and set below follow the same direct read and write
	 * as oldCount.
	 */
	public static void ajc$interFieldInit$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldAverageResponse(ActiveResourceRollup rollup) {
		ajc$interFieldSetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldAverageResponse(rollup, 0L);
	}
	
	public static long ajc$interFieldGetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldAverageResponse(ActiveResourceRollup rollup) {
		return rollup.oldAverageResponse;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldAverageResponse(ActiveResourceRollup rollup, long oldAverageResponse) {
		rollup.oldAverageResponse = oldAverageResponse;
	}
	
	/**
	 * oldMaxResponse starts at 0.
	 */
	public static void ajc$interFieldInit$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldMaxResponse(ActiveResourceRollup rollup) {
		ajc$interFieldSetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldMaxResponse(rollup, 0L);
	}
	
	public static long ajc$interFieldGetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldMaxResponse(ActiveResourceRollup rollup) {
		return rollup.oldMaxResponse;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldMaxResponse(ActiveResourceRollup rollup, long oldMaxResponse) {
		rollup.oldMaxResponse = oldMaxResponse;
	}
	
	/**
	 * oldMinResponse also starts at 0, so before any set it holds the same value as
	 * oldMaxResponse.
	 */
	public static void ajc$interFieldInit$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldMinResponse(ActiveResourceRollup rollup) {
		ajc$interFieldSetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldMinResponse(rollup, 0L);
	}
	
	public static long ajc$interFieldGetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldMinResponse(ActiveResourceRollup rollup) {
		return rollup.oldMinResponse;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldMinResponse(ActiveResourceRollup rollup, long oldMinResponse) {
		rollup.oldMinResponse = oldMinResponse;
	}
	
	/**
	 * The ActiveRequestRollup fields follow the same three-accessor pattern but take an
	 * ActiveRequestRollup; oldAverageSize starts at 0.
	 */
	public static void ajc$interFieldInit$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveRequestRollup$oldAverageSize(ActiveRequestRollup rollup) {
		ajc$interFieldSetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveRequestRollup$oldAverageSize(rollup, 0L);
	}
	
	public static long ajc$interFieldGetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveRequestRollup$oldAverageSize(ActiveRequestRollup rollup) {
		return rollup.oldAverageSize;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveRequestRollup$oldAverageSize(ActiveRequestRollup rollup, long oldAverageSize) {
		rollup.oldAverageSize = oldAverageSize;
	}
	
	/**
	 * oldMaxSize starts at 0.
	 */
	public static void ajc$interFieldInit$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveRequestRollup$oldMaxSize(ActiveRequestRollup rollup) {
		ajc$interFieldSetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveRequestRollup$oldMaxSize(rollup, 0L);
	}
	
	public static long ajc$interFieldGetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveRequestRollup$oldMaxSize(ActiveRequestRollup rollup) {
		return rollup.oldMaxSize;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveRequestRollup$oldMaxSize(ActiveRequestRollup rollup, long oldMaxSize) {
		rollup.oldMaxSize = oldMaxSize;
	}
	
	/**
	 * oldMinSize starts at 0, the same as oldMaxSize, until a set call changes either one.
	 */
	public static void ajc$interFieldInit$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveRequestRollup$oldMinSize(ActiveRequestRollup rollup) {
		ajc$interFieldSetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveRequestRollup$oldMinSize(rollup, 0L);
	}
	
	public static long ajc$interFieldGetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveRequestRollup$oldMinSize(ActiveRequestRollup rollup) {
		return rollup.oldMinSize;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveRequestRollup$oldMinSize(ActiveRequestRollup rollup, long oldMinSize) {
		rollup.oldMinSize = oldMinSize;
	}
	
	/**
	 * Throws NoAspectBoundException when no instance exists; its cause is the Throwable kept from
	 * class initialization, or null if nothing failed there.
	 */
	public static JMXResources aspectOf() {
		if(ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_team_server_monitoring_jmx_JMXResources", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}
	/**
	 * Lets callers check for the instance first, since aspectOf throws instead of returning null.
	 */
	public static boolean hasAspect() {
		if(ajc$perSingletonInstance != null) {
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Called only from the static block; its single step is the constructor call, so a failure
	 * here comes from creating JMXResources.
	 */
	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new JMXResources();
	}
	static {
		// Catches Throwable, so a failed creation does not fail class loading; the instance stays
		// null and the cause is kept for aspectOf.
		try {
			ajc$postClinit();
		} catch (Throwable throwable) {
			ajc$initFailureCause = throwable;
		}
	}
	/**
	 * Declared after the static block but without an initializer, so Java's textual initialization
	 * order leaves the block's assignment in place; adding an initializer such as null here would
	 * overwrite it.
	 */
	private static Throwable ajc$initFailureCause;
	/**
	 * hasAspect and aspectOf read this field on each call, so any assignment to it changes what
	 * they return.
	 */
	public static JMXResources ajc$perSingletonInstance;
}
