/*
 * Adapts one stored TrsConfig to ITrsDescription on behalf of one node. Every getter forwards to
 * the config unchanged, except getRequestedNodeOperation, which passes this node's id so that the
 * config returns the operation requested of this particular node. Both constructor arguments must
 * be non-null and are held for the object's lifetime.
 */
package com.ibm.team.jis.lqe.indexer;

import com.ibm.team.integration.lqe.lib.indexer.INodeOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;

import java.util.Map;

public class TrsDescription implements ITrsDescription
{
	/**
	 * Used only to pick this node's requested operation out of the shared config.
	 */
	private final String nodeId;
	private final TrsConfig desc;
	
	public TrsDescription(String nodeId, TrsConfig globalTrsDesc)
	{
		if (nodeId == null)
			throw new IllegalArgumentException("Argument nodeId must not be null");
		if (globalTrsDesc == null)
			throw new IllegalArgumentException("Argument globalTrsDesc must not be null");
		
		this.nodeId = nodeId;
		this.desc = globalTrsDesc;
	}
	
	@Override
	public String getUrl()
	{
		return this.desc.getUrl();
	}
	
	@Override
	public String getLabel()
	{
		return this.desc.getLabel();
	}
	
	@Override
	public long getRefreshRate()
	{
		return this.desc.getRefreshRate();
	}
	
	@Override
	public int getMaxThreadsBase()
	{
		return this.desc.getMaxThreadsBase();
	}
	
	@Override
	public int getMaxThreadsChangeLog()
	{
		return this.desc.getMaxThreadsChangeLog();
	}
	
	/**
	 * Forwarded as-is; nothing in this class copies this map or the arrays returned below.
	 */
	@Override
	public Map<String, String> getAuthProperties()
	{
		return this.desc.getAuthProperties();
	}
	
	@Override
	public boolean continueWithUpdate()
	{
		return this.desc.continueWithUpdate();
	}
	
	@Override
	public int[] getRetryableErrorTypes()
	{
		return this.desc.getRetryableErrorTypes();
	}
	
	@Override
	public Map<String, String> getRetryParams()
	{
		return this.desc.getRetryParams();
	}
	
	@Override
	public boolean skipAll()
	{
		return this.desc.skipAll();
	}
	
	@Override
	public int[] getSkippableErrorTypes()
	{
		return this.desc.getSkippableErrorTypes();
	}
	
	@Override
	public String getAclUrl()
	{
		return this.desc.getAclUrl();
	}
	
	@Override
	public String getType()
	{
		return this.desc.getType();
	}
	
	@Override
	public String getTitle()
	{
		return this.desc.getTitle();
	}
	
	@Override
	public IOperation getRequestedOperation()
	{
		return this.desc.getRequestedOperation();
	}
	
	@Override
	public INodeOperation getRequestedNodeOperation()
	{
		// The only getter that depends on the node, so the same config can yield a different
		// operation for each node id.
		return this.desc.getRequestedNodeOperation(this.nodeId);
	}
}
