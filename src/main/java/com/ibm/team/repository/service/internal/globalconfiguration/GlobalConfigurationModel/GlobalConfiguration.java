/*
 * Declares the model interface of a global configuration item, built on the simple-item and handle
 * types. Each scalar field comes as get, set, unset and isSet, so callers can tell a field that
 * was never set from one holding a value.
 */
package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel;

import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfiguration;

import java.util.List;

public interface GlobalConfiguration extends SimpleItem, GlobalConfigurationHandle, IGlobalConfiguration {

	String getEtag();
	void setEtag(String eTag);
	void unsetEtag();
	boolean isSetEtag();

	String getConfigurationURI();
	void setConfigurationURI(String selfURI);
	void unsetConfigurationURI();
	boolean isSetConfigurationURI();
	
	String getComponentURI();
	void setComponentURI(String versionedComponentURI);
	void unsetComponentURI();
	boolean isSetComponentURI();
	
	boolean isMutable();
	void setMutable(boolean mutable);
	void unsetMutable();
	boolean isSetMutable();

    public int getContributionVersion();
    public void setContributionVersion(int contributionVersion);
    public void unsetContributionVersion();
    public boolean isSetContributionVersion();
    
   	/**
   	 * Children has no setter, and the raw List names no element type.
   	 */
   	List getChildren();
	void unsetChildren();
	boolean isSetChildren();
}
