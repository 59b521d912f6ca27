/*
 * Describes one file taking part in a promotion: its name, type, SCM location, version,
 * deployability, deploy type and why it was included.
 */
package com.ibm.team.enterprise.build.common.promotion;

import com.ibm.team.scm.common.IVersionableHandle;

public interface IPromotableFile {
	
	/**
	 * The three constants record the reason a file was included. The setter for it is public like
	 * every interface member, even without the modifier.
	 */
	public enum Reason {
		CHANGESET, LINKED, IMPACTED
	}
	
	String getName();
	
	public boolean isDeployable();
	
	public long getTimestamp();
	public void setTimestamp(long value);
	
	public String getType();
	public String getScmLocation();
	
	public void setVersionId(String value);
	public String getVersionId();
	
	void setVersionable(IVersionableHandle value);
	public IVersionableHandle getVersionable();
	
	void setReason(Reason value);
	public Reason getReason();
	
	/**
	 * Property that specifies how to handle deployments.
	 */
	public String getDeployType();
	public void setDeployType(String deployType);
}
