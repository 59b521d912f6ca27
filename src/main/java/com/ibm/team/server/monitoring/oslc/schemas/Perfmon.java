/*
 * Defines Jena handles for a performance-monitoring vocabulary: a short list of properties, then
 * resources naming metric groups, single measures and PerMinute. Each handle is NS plus a term
 * name, built by the private model during class initialization, and it compares equal by URI to
 * nodes in any other model. The constants are fixed once the class loads, so code that writes
 * monitoring records and code that reads them can share the handles without setup.
 */
package com.ibm.team.server.monitoring.oslc.schemas;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

public class Perfmon
{
	/**
	 * Declared before every handle because static initializers run top to bottom. Moving it lower
	 * would leave it null when the first createProperty call runs, and class loading would fail.
	 */
	private static Model m_model = ModelFactory.createDefaultModel();

	/**
	 * A constant variable, so each NS + name expression below is folded at compile time; only the
	 * create calls run at load.
	 */
	public static final String NS = "http://open-services.net/ns/perfmon#";

	/**
	 * Returns the same string as NS, for callers that use the method form.
	 */
	public static String getURI()
	{
		return NS;
	}

    public static final Resource NAMESPACE = m_model.createResource( NS );

    /**
     * Properties follow. A statement matches one of them only when its predicate URI is identical,
     * including case.
     */
    public static final Property availabilityStatus = m_model.createProperty( NS + "availabilityStatus" );
    public static final Property disk = m_model.createProperty( NS + "disk" );
    public static final Property mobilityEnabled = m_model.createProperty( NS + "mobilityEnabled" );
    public static final Property monitoringAgent = m_model.createProperty( NS + "monitoringAgent" );
    public static final Property process = m_model.createProperty( NS + "process" );
    public static final Property tableReorganizationNeeded = m_model.createProperty( NS + "tableReorganizationNeeded" );
    
    /**
     * Resources below are in alphabetical order only. The code expresses no link between a group
     * such as CpuMetrics and measures such as CpuUsed, so any grouping must be carried in the data
     * itself.
     */
    public static final Resource AvgJmsGetTime = m_model.createResource( NS + "AvgJmsGetTime" );
    public static final Resource AvgLoginRequestFailures = m_model.createResource( NS + "AvgLoginRequestFailures" );
    public static final Resource AvgRequestFailures = m_model.createResource( NS + "AvgRequestFailures" );
    public static final Resource BufferPoolMetrics = m_model.createResource( NS + "BufferPoolMetrics" );
    public static final Resource BufferPoolUsed = m_model.createResource( NS + "BufferPoolUsed" );
    public static final Resource CpuMetrics = m_model.createResource( NS + "CpuMetrics" );
    public static final Resource CpuSpeed = m_model.createResource( NS + "CpuSpeed" );
    public static final Resource CpuUsed = m_model.createResource( NS + "CpuUsed" );
    public static final Resource DiskMetrics = m_model.createResource( NS + "DiskMetrics" );
    public static final Resource DiskSpaceOverCommitAmount = m_model.createResource( NS + "DiskSpaceOverCommitAmount" );
    public static final Resource DiskSpaceUsed = m_model.createResource( NS + "DiskSpaceUsed" );
    public static final Resource FailureMetrics = m_model.createResource( NS + "FailureMetrics" );
    public static final Resource GarbageCollectionRequests = m_model.createResource( NS + "GarbageCollectionRequests" );
    public static final Resource HeapMemoryUsed = m_model.createResource( NS + "HeapMemoryUsed" );
    public static final Resource LoginRequestFailures = m_model.createResource( NS + "LoginRequestFailures" );
    public static final Resource MemoryAvailableAfterGarbageCollection = m_model.createResource( NS + "MemoryAvailableAfterGarbageCollection" );
    public static final Resource MemoryMetrics = m_model.createResource( NS + "MemoryMetrics" );
    public static final Resource Metric = m_model.createResource( NS + "Metric" );
    public static final Resource NetworkIOErrors = m_model.createResource( NS + "NetworkIOErrors" );
    public static final Resource NetworkMetrics = m_model.createResource( NS + "NetworkMetrics" );
    /**
     * PerMinute appears in the same alphabetical list as the metric names, so a term's position
     * here implies no category.
     */
    public static final Resource PerMinute = m_model.createResource( NS + "PerMinute" );
    public static final Resource PerformanceMonitoringRecord = m_model.createResource( NS + "PerformanceMonitoringRecord" );
    public static final Resource RealMemoryUsed = m_model.createResource( NS + "RealMemoryUsed" );
    public static final Resource RequestFailures = m_model.createResource( NS + "RequestFailures" );
    public static final Resource RequestMetrics = m_model.createResource( NS + "RequestMetrics" );
    public static final Resource ResourceAvailabilityMetrics = m_model.createResource( NS + "ResourceAvailabilityMetrics" );
    public static final Resource ResourceExhaustionMetrics = m_model.createResource( NS + "ResourceExhaustionMetrics" );
    public static final Resource ResourceUsageMetrics = m_model.createResource( NS + "ResourceUsageMetrics" );
    public static final Resource ResponseTime = m_model.createResource( NS + "ResponseTime" );
    public static final Resource ResponseTimeMetrics = m_model.createResource( NS + "ResponseTimeMetrics" );
    /**
     * The URI uses this exact local name. Renaming the Java field is harmless, but changing the
     * string would stop matching data written with it.
     */
    public static final Resource SqlStatmentFailures = m_model.createResource( NS + "SqlStatmentFailures" );
    public static final Resource ThreadPoolMetrics = m_model.createResource( NS + "ThreadPoolMetrics" );
    public static final Resource TimeDatabaseThreadPoolExhausted = m_model.createResource( NS + "TimeDatabaseThreadPoolExhausted" );
    public static final Resource TimeJCAThreadPoolExhausted = m_model.createResource( NS + "TimeJCAThreadPoolExhausted" );
    public static final Resource TimeThreadPoolExhausted = m_model.createResource( NS + "TimeThreadPoolExhausted" );
    public static final Resource VirtualMemoryUsed = m_model.createResource( NS + "VirtualMemoryUsed" );
    public static final Resource VirtualizationMetrics = m_model.createResource( NS + "VirtualizationMetrics" );
    /**
     * New terms fit anywhere below m_model and follow the same NS-plus-name pattern.
     */
    public static final Resource VmCpuReady = m_model.createResource( NS + "VmCpuReady" );
}
