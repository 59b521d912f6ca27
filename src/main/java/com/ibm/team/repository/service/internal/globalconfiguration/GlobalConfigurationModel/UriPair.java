/*
 * Declares the model interface for an item that pairs a component URI with a configuration URI and
 * an overridden configuration URI, plus a children list. Each scalar comes as get, set, unset and
 * isSet.
 */
package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel;

import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPair;

import java.util.List;

public interface UriPair extends SimpleItem, UriPairHandle, IUriPair {

    String getComponentURI();
    void setComponentURI(String componentURI);
    void unsetComponentURI();
    boolean isSetComponentURI();

    String getConfigurationURI();
    void setConfigurationURI(String selfURI);
    void unsetConfigurationURI();
    boolean isSetConfigurationURI();
    
    String getOverriddenConfigurationURI();
    void setOverriddenConfigurationURI(String overriddenConfigurationURI);
    void unsetOverriddenConfigurationURI();
    boolean isSetOverriddenConfigurationURI();
    
    /**
     * As in the global configuration, children has no setter and a raw List.
     */
    List getChildren();
    void unsetChildren();
    boolean isSetChildren();
}
