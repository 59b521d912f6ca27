package com.ibm.team.enterprise.internal.promotion.common;

import com.ibm.team.enterprise.promotion.common.IPromotableFile;

/**
 * One member of a promotable resource, as written to and read from the promotion info file.
 */
public class PromotableFile implements IPromotableFile {

	private String fName;
	private boolean fDeployable;
	private long fTimestamp;
	private String fType;
	private String fScmLocation;

	public PromotableFile(String name, boolean deployable, long timestamp, String type, String scmLocation) {
		fName = name;
		fDeployable = deployable;
		fTimestamp = timestamp;
		fType = type;
		fScmLocation = scmLocation;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public boolean isDeployable() {
		return fDeployable;
	}

	@Override
	public long getTimestamp() {
		return fTimestamp;
	}

	@Override
	public void setTimestamp(long timestamp) {
		fTimestamp = timestamp;
	}

	@Override
	public String getType() {
		return fType;
	}

	@Override
	public String getScmLocation() {
		return fScmLocation;
	}

}
