package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.List;

/**
 * Interface for the Data Set Statement VOLUME parameter 
 * 
 */
public interface IJclResultDDVolume
{
	/**
	 * getVolume returns a single value; getVolumes returns the whole list of volumes.
	 */
	public String getPrivate();

	public String getRetain();

	public String getSequence();

	public String getCount();

	public String getReference();

	public String getVolume();
	
	public List<String> getVolumes();

}
