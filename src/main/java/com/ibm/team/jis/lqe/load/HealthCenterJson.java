package com.ibm.team.jis.lqe.load;

import com.ibm.icu.math.BigDecimal;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterData;
import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuData;
import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuInfo;
import com.ibm.java.diagnostics.healthcenter.api.gc.GCData;
import com.ibm.java.diagnostics.healthcenter.api.gc.HeapData;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.MemoryData;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData;

import java.math.BigInteger;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * 
 * Wraps a Health Center object capable of being translated 
 * into the appropriate JSON for posting to LQE statistics API
 *
 */
class HealthCenterJson extends JSONObject {

	private static final long serialVersionUID = 9035350071723515528L;
	
	// recommendation keys
	public static final String OK = "ok";
	public static final String INFO = "info";
	public static final String WARN = "warn";
	public static final String CRIT = "crit";
	public static final String REC = "recommendations";
	
	
	// memory, cpu, and heap keys
	public static final String CPU = "cpu";
	public static final String HEAP = "heap";
	public static final String CPU_PROC = "proc";
	public static final String CPU_SYS = "sys";
	public static final String NATIVE = "native";
	public static final String USED = "used";
	public static final String PERCENT = "per";
	public static final String TOTAL = "total";
	
	
	// fields for calculating averages
	private BigInteger totalNativeSize = BigInteger.ZERO;
	private long lastProcNative = 0l;
	private BigInteger procNativeSize = BigInteger.ZERO;
	private BigInteger totalHeapSize = BigInteger.ZERO;
	private BigInteger usedHeapSize = BigInteger.ZERO;
	private long lastUsedHeap = 0l;
	private long lastProcCpu = 0l;
	private long lastSysCpu = 0l;
	/**
	 * These stay at UNAVAILABLE (-1) until a sample is read, and the getters return them as they
	 * are. UNAVAILABLE is static, so it is set before these fields even though it is declared
	 * below.
	 */
	private float procNative = UNAVAILABLE;
	private float procCpu = UNAVAILABLE;
	private float sysCpu = UNAVAILABLE;
	private float usedHeap = UNAVAILABLE;

	
	// possible NA reasons
	public static BigInteger UNAVAILABLE_BI = BigInteger.ONE.negate();
	public static float UNAVAILABLE = -1.0f;
	public static float NO_HC = -2.0f;
	public static float ERROR = -3.0f;
	public static float UNAVAILABLE_6 = -4.0f;
	
	
	/*************************************************************************
	 *                        STARTUP
	 *************************************************************************/

	HealthCenterJson(HealthCenter hc) throws JSONException {
		super();
		if(hc == null){
			throw new IllegalArgumentException("HealthCenter can not be null");
		}
		
		// instantiate the different data sources
		put(HEAP, createHeapJson(hc.getGCData()));
		put(CPU, createCpuJson(hc.getCpuData()));
		put(NATIVE, createNativeJson(hc.getNativeMemoryData()));
	}

	
	/*************************************************************************
	 *                        JSON BUILDERS
	 *************************************************************************/
	
	private JSONObject createNativeJson(NativeMemoryData data) throws JSONException {
		JSONObject json = new JSONObject();
		if(data == null){
			return json;
		}
		
		// get proc memory; it can be missing while the total memory exists
		MemoryData[] mem = data.getProcessPhysical();
		if(mem != null && mem.length != 0){
			// found actual process usage
			procNativeSize = averageMostRecentMemorySamples(mem, lastProcNative);
			lastProcNative = mem[mem.length-1].getTime();
			json.put(USED, procNativeSize);
		}
		
		// get totals next
		mem = data.getTotalPhysicalMemory();
		if(mem != null && mem.length != 0) {
			// found actual system memory
			totalNativeSize = BigInteger.valueOf(mem[mem.length-1].getSize());
			json.put(TOTAL, totalNativeSize);
		}
		
		// percentage, remember that these can be unavailable
		if(!procNativeSize.equals(UNAVAILABLE_BI) && !totalNativeSize.equals(UNAVAILABLE_BI)){
			// For example, 2 GiB used of 8 GiB total gives 25.0.
			procNative = (float) (procNativeSize.doubleValue() / totalNativeSize.doubleValue()) * 100.0f;
			json.put(PERCENT, procNative);
		}
		
		// add the recommendations
		json.put(REC, createRecommendationsJson(data)); 
		
		return json;
	}
	
	/**
	 * averages the samples newer than lastTime, ignoring the older ones
	 */
	private static BigInteger averageMostRecentMemorySamples(MemoryData[] info, long lastTime){
		// find all the most recent samples (start from the end of the list)
		int i = info.length;
		int count = 0;
		BigDecimal sum = BigDecimal.ZERO;
		while(i-1 >= 0){
			--i;
			MemoryData c = info[i];
			if(c.getTime() <= lastTime) break;
			sum = sum.add(new BigDecimal(c.getSize()));
			count++;
		}
		
		BigDecimal samples = new BigDecimal(Math.max(count, 1));
		return sum.divide(samples, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP).toBigInteger();
	}

	
	private JSONObject createHeapJson(GCData gcData) throws JSONException {
		JSONObject json = new JSONObject();
		if(gcData == null){
			return json;
		}
		
		// total heap size
		totalHeapSize = BigInteger.valueOf(gcData.getMaxHeapSize());
		
		// we don't want to count unlimited amount of heap
		if(totalHeapSize.longValue() == -1){
			return json;
		}
		json.put(TOTAL, totalHeapSize);
		
		// find used heap
		HeapData[] info = gcData.getUsedHeapData();
		if(info != null && info.length != 0){
			// found actual process usage
			usedHeapSize = BigInteger.valueOf(averageMostRecentHeapSamples(info, lastUsedHeap));
			json.put(USED, usedHeapSize);
			lastUsedHeap = info[info.length-1].getTime();
			// For example, 512 MiB used of a 2048 MiB max gives 25.0.
			usedHeap = (float)(usedHeapSize.doubleValue() / totalHeapSize.doubleValue()) * 100.0f;
			json.put(PERCENT, usedHeap);
		}

		// add the recommendations
		json.put(REC, createRecommendationsJson(gcData)); 
		
		return json;
	}
	
	private JSONObject createCpuJson(CpuData cpuData) throws JSONException {
		JSONObject json = new JSONObject();
		if(cpuData == null){
			return json;
		}
		
		// Cpu%
		CpuInfo[] info = cpuData.getProcessUse();
		if(info != null && info.length != 0){
			// found actual process usage
			procCpu = averageMostRecentCpuSamples(info, lastProcCpu);
			lastProcCpu = info[info.length-1].getTime();
			json.put(CPU_PROC, procCpu);
		}

		// Sys Cpu
		info = cpuData.getSystemUse();
		if(info != null && info.length != 0){
			// found actual sys usage
			sysCpu = averageMostRecentCpuSamples(info, lastSysCpu);
			lastSysCpu = info[info.length-1].getTime();
			json.put(CPU_SYS, sysCpu);
		}

		// add the recommendations
		json.put(REC, createRecommendationsJson(cpuData)); 
		
		return json;
	}
	
	/**
	 * averages the samples newer than lastTime, ignoring the older ones
	 */
	private static long averageMostRecentHeapSamples(HeapData[] info, long lastTime){
		// find all the most recent samples (start from the end of the list)
		int i = info.length;
		int count = 0;
		BigDecimal sum = BigDecimal.ZERO;
		while(i-1 >= 0){
			--i;
			HeapData c = info[i];
			if(c.getTime() <= lastTime) break;
			sum = sum.add(new BigDecimal(c.getHeapSize()));
			count++;
		}
		
		BigDecimal samples = new BigDecimal(Math.max(count, 1));
		return sum.divide(samples, BigDecimal.ROUND_HALF_UP).longValue();
	}
	
	/**
	 * Uses the same walk-back rule as the memory averages. No newer samples gives 0.
	 */
	private static float averageMostRecentCpuSamples(CpuInfo[] info, long lastTime){
		// find all the most recent samples (start from the end of the list)
		int i = info.length;
		int count = 0;
		BigDecimal sum = BigDecimal.ZERO;
		while(i-1 >= 0){
			--i;
			CpuInfo c = info[i];
			if(c.getTime() <= lastTime) break;
			sum = sum.add(new BigDecimal(c.getCpuUse()));
			count++;
		}
		
		BigDecimal samples = new BigDecimal(Math.max(count, 1));
		return sum.divide(samples, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	/**
	 * All four keys are always present. A category with no recommendations is an empty array.
	 */
	private static JSONObject createRecommendationsJson(HealthCenterData data) throws JSONException {
		JSONObject json = new JSONObject();
		
		// healthy recommendations
		JSONArray array = new JSONArray();
		for(String r : data.getHealthyRecommendations()){
			array.put(r);
		}
		json.put(OK, array);
		
		// information recommendations
		array = new JSONArray();
		for(String r : data.getInformationalRecommendations()){
			array.put(r);
		}
		json.put(INFO, array);
		
		// warning recommendations
		array = new JSONArray();
		for(String r : data.getWarningRecommendations()){
			array.put(r);
		}
		json.put(WARN, array);
		
		// critical recommendations
		array = new JSONArray();
		for(String r : data.getCriticalRecommendations()){
			array.put(r);
		}
		json.put(CRIT, array);
		return json;
	}
	
	
	/*************************************************************************
	 *                        GETTERS
	 *************************************************************************/
	
	BigInteger getTotalNativeSize() {
		return totalNativeSize;
	}
	
	BigInteger getProcNativeSize() {
		return procNativeSize;
	}
	
	float getProcNativeMem() {
		return procNative;
	}

	float getProcCpu() {
		return procCpu;
	}
	
	float getSysCpu() {
		return sysCpu;
	}

	float getUsedHeap() {
		return usedHeap;
	}
	
	BigInteger getTotalHeapSize() {
		return totalHeapSize;
	}

	BigInteger getUsedHeapSize() {
		return usedHeapSize;
	}

}
