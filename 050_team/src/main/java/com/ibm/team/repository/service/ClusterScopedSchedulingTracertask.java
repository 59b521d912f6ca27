/*
 * A diagnostic scheduled task that shows which cluster nodes run it and when. When activated on a
 * clustered server with the system property "enable.ClusterScopedSchedulingTracerTask" set to
 * true, it subscribes to an MQTT topic. Each run does four things: it records its own timestamp
 * and node id, publishes the same pair to the other nodes, waits a second, and logs a warning
 * listing every run recorded so far. receiveMessage decodes the pairs published by peers into the
 * same sorted map. getFixedDelay ends scheduling and unsubscribes once maxRuns runs have
 * completed.
 */
package com.ibm.team.repository.service;

import com.ibm.team.jfs.app.distributed.IMqttCallback;
import com.ibm.team.jfs.app.distributed.IMqttService;
import com.ibm.team.jfs.app.distributed.LongValueSerializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ClusterScopedSchedulingTracertask extends AbstractAutoScheduledTask implements IMqttCallback{
	private static final String TOPIC = "ClusterScopedSchedulingTracertask";
	private IMqttService mqttService;
	private boolean isInCluster;
	/**
	 * How many times this task has run.
	 */
	short runCounter= 0;
	private static Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Keyed by epoch milliseconds, so the report lists runs in time order. Two runs stamped with
	 * the same millisecond keep only the later put. The messaging callback and the task thread
	 * both write here.
	 */
	SortedMap<Long,String> runningOnNodes=Collections.synchronizedSortedMap(new TreeMap<Long,String>());
	JazzLog log = JazzLog.getLog(ClusterScopedSchedulingTracertask.class);
	/**
	 * Holds failures from subscribing and publishing. It is never cleared, so each one appears in
	 * every later report.
	 */
	List<Throwable> errors = new ArrayList<Throwable>();
	
	static final short maxRuns=10;

	@Override
	protected void activate() {
		super.activate();
		IDistributedOperationService dos = getService(IDistributedOperationService.class);
		// When this is false, no subscription is made and getFixedDelay returns -1 on every call.
		isInCluster=dos.isInCluster() && isTaskEnabled();
		if (isInCluster){
			mqttService = getService(IMqttService.class);
			try {
				mqttService.subscribeTopicWithQoS(TOPIC, this, 1);
			} catch (IOException e) {
				log.error("Error subscribing to topic {0}: ", e, TOPIC);
				errors.add(e);
			}
		}
	}
	
	private boolean isTaskEnabled(){
		return Boolean.getBoolean("enable.ClusterScopedSchedulingTracerTask");
	}
	

	@Override
	protected void deactivate() {
		disconnect();
		super.deactivate();
	}
	
	private void disconnect(){
		if (isInCluster){ // don't hold the connection if not used
			try {
				if (mqttService!=null){ // do it only once
					mqttService.unsubscribeTopic(TOPIC);
					mqttService=null;
				}
			} catch (IOException e) {
				log.error("Error unsubscribing from topic {0}: ", TOPIC);
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getTaskId() {
		return "ClusterScopedSchedulingTracerTask";
	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		// Order matters: the run is recorded locally, then published, and the report is written
		// only after notifyOtherNodes has paused, giving peer messages time to arrive.
		runCounter++;
		updateRunningOnNodeList(System.currentTimeMillis(), mqttService.humanReadableNodeId());
		notifyOtherNodes();
		reportStatus();
	}

	private void reportStatus(){
		StringBuilder sb= new StringBuilder(300);
		sb.append("Task ClusterScopedSchedulingTracer is running on node ");
		sb.append(mqttService.humanReadableNodeId());
		sb.append(". Run ");
		sb.append(runCounter);
		sb.append(" of ");
		sb.append(maxRuns);
		sb.append('.');
		sb.append(System.lineSeparator());
		sb.append("The \"run.global.tasks\" property on this node is ");
		String globalTaskRunnerEnabled = System.getProperty("run.global.tasks");
		if (globalTaskRunnerEnabled==null){
			sb.append("not set.");
		} else {
			sb.append("set to:");
			sb.append(globalTaskRunnerEnabled);
		}
		sb.append(System.lineSeparator());
		sb.append("It was also reported as running on the following nodes:");
		sb.append(System.lineSeparator());
		// Iterating a synchronized map requires holding its lock; otherwise a concurrent put from
		// receiveMessage could disturb the iteration.
		synchronized (runningOnNodes){
			if (!runningOnNodes.isEmpty()){
				for(Map.Entry<Long, String> entry: runningOnNodes.entrySet()){
					sb.append(" at ");
					sb.append(new Date(entry.getKey()).toString());
					sb.append(" on ");
					sb.append(entry.getValue());
					sb.append(System.lineSeparator());
				}
				sb.append("!!! Examine the list above. Tasks should be run at 1 minute interval. !!!");
				sb.append(System.lineSeparator());
				sb.append("!!! If they are running more frequently, the scheduling does not work properly !!!");
				sb.append(System.lineSeparator());
			} else {
				sb.append("<none>");
			}
		}
		if (!errors.isEmpty()){
			sb.append("Following errors were detected, the statistics may not be accurate:");
			sb.append(System.lineSeparator());
			for (Throwable t: errors){
				sb.append(t);
				sb.append(System.lineSeparator());
			}
		}
		log.warn(sb.toString());
	}
	
	private void notifyOtherNodes() {
		try {
			byte[] nodeId = mqttService.humanReadableNodeId().getBytes(UTF8);
			// Message layout is an 8-byte serialized timestamp followed by the UTF-8 node id. For
			// example, node id "n1" yields a 10-byte message. receiveMessage decodes this same
			// layout.
			byte[] message = new byte[8+nodeId.length];
			LongValueSerializer lv = new LongValueSerializer();
			byte[] date = lv.serialize(System.currentTimeMillis());
			System.arraycopy(date, 0, message, 0, 8);
			System.arraycopy(nodeId, 0, message, 8, nodeId.length);
			mqttService.publishMessageWithQoS(TOPIC, message, null, 1);			
		} catch (Throwable e){
			log.error("Error publishing message", e);
			errors.add(e);
		}
		try {
			Thread.sleep(1000); // to have some time for data to arrive...
		} catch (InterruptedException e) {
		}		
	}
	
	

	@Override
	public void receiveMessage(String topic, byte[] message) {
		if (TOPIC.equals(topic)){
			try {
				LongValueSerializer lv = new LongValueSerializer();
				long date = lv.deserialize(message);
				// A message shorter than 8 bytes makes this length negative; the resulting
				// exception is caught and logged below.
				byte[] rest = new byte[message.length-8];
				System.arraycopy(message,  8, rest, 0, rest.length);
				String nodeId = new String (rest, UTF8);
				updateRunningOnNodeList(date, nodeId);
			} catch (Throwable e){
				log.error("Error processig message", e);
				e.printStackTrace();				
			}
		}
	}	
	
	private void updateRunningOnNodeList(long date, String nodeId){
		synchronized (runningOnNodes){
			runningOnNodes.put(date,nodeId);
		}
	}

	@Override
	public long getFixedDelay() {
		if (! isInCluster){
			return -1;
		}
		// runTask increments runCounter on each run. After the 10th run it equals maxRuns, so the
		// subscription is dropped and -1 is returned. Otherwise the delay is 60, matching the
		// one-minute interval the report tells the reader to expect.
		if (runCounter == maxRuns){
			disconnect();
			return -1;
		}
		return 60;
	}

	@Override
	public boolean shouldGetOwnMessages() {
		// The local run is already recorded directly in runTask, so this node's own publications
		// are not asked for.
		return false;
	}

	@Override
	public void receiveResetMessage(String topic) {		
	}
}
