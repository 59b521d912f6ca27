package com.ibm.team.process.internal.common;

import com.ibm.team.repository.common.IContributorHandle;

/**
 * One record of the team data of a process area: a value that a contributor keeps under a key.
 * The value is kept in value2; value is where records written before it kept their value.
 */
public interface TeamDataRecord {

	public String getKey();

	public void setKey(String key);

	public String getValue();

	public void setValue(String value);

	public String getValue2();

	public void setValue2(String value);

	public IContributorHandle getContributor();

	public void setContributor(IContributorHandle contributor);
}
