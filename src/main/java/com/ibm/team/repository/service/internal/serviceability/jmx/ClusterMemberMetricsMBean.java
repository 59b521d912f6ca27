/*
 * Exposes one cluster member's id, URL and state as JMX attributes by copying them from a
 * ClusterMemberDTO into the inherited map.
 */
package com.ibm.team.repository.service.internal.serviceability.jmx;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetricsMBean;
import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;

import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterMemberMetricsMBean extends AbstractApplicationMetricsMBean {
	
	public static final String NODE_ID = "NodeId";
	public static final String NODE_URL = "NodeURL";
	public static final String NODE_STATE = "NodeState";

	private static final Logger LOG = LoggerFactory.getLogger(ClusterMemberMetricsMBean.class);
	public ClusterMemberMetricsMBean(ObjectName name) {
		super(name);

	}
	
	public void setData(ClusterMemberDTO memberData) {
		// Uses the human-readable node id; a null id or URL is skipped.
		String nodeId = memberData.getHumanReadableNodeId();
		if (nodeId != null) {
			map.put(NODE_ID, nodeId);
		}
		
		String nodeURL = memberData.getUrl();
		if (nodeURL != null) {
			map.put(NODE_URL, nodeURL);
		}
		
		// Node status is a primitive int, so it needs no null check and is always stored, boxed as
		// an Integer.
		int nodeStatus = memberData.getNodeStatus();
			map.put(NODE_STATE, nodeStatus);
		
	}

}
