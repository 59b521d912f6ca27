package com.ibm.team.workitem.web.client.dtos;

import com.ibm.team.calm.foundation.web.client.dtos.ServiceProviderDTO;

public class LinkTypeDTO extends ParameterDTO {

    /**
     * Each field has a native setter declared to return LinkTypeDTO, for chained setting.
     */
    public LinkTypeDTO() {
    }

    public String displayName;
    public native LinkTypeDTO displayName(String value);
    
    /**
     * @LEVEL=3
     */
    public String endpointId;
    public native LinkTypeDTO endpointId(String value);
    
    public String iconUrl;
    public native LinkTypeDTO iconUrl(String value);
    
    public String id;
    public native LinkTypeDTO id(String value);
    
    /**
     * The project area that is associated to fetch the project link type.
     * 
     * @LEVEL=3
     */
    public String projectLinkType;
    public native LinkTypeDTO projectLinkType(String value);
    
    /**
     * isSingleValued, isSource and isSymmetric are primitive booleans, false unless set.
     */
    public boolean isSingleValued;
    public native LinkTypeDTO isSingleValued(boolean value);
    
    public boolean isSource;
    public native LinkTypeDTO isSource(boolean value);
    
    public boolean isSymmetric;
    public native LinkTypeDTO isSymmetric(boolean value);
    
    /**
     * If false, then the link type is not under user control.If null, it defaults to true.
     * @LEVEL=3 
     */
    public boolean isUserDeleteable;
    public native LinkTypeDTO isUserDeleteable(boolean value);
    
    /**
     * If false, then the link type is not modifiable by user. If null, it defaults to true.
     * @LEVEL=3
     */
    public boolean isUserWriteable;
    public native LinkTypeDTO isUserWriteable(boolean value);
    
    /**
     * 
     * @LEVEL=3
     */
    public String itemType;
    public native LinkTypeDTO itemType(String value);
    
    /**
     * 
     * @LEVEL=3
     */
    public com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO[] linkDTOs;
    /**
     * Fully qualified because this package has its own LinkDTO; this array holds the ui2
     * presentation model type.
     */
    public native LinkTypeDTO linkDTOs(com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO[] value);
    
    /**
     * Navigation targets associated with CALM ServiceProvider.
     * @LEVEL=3
     */
    public ServiceProviderDTO[] calmServiceProviders;
    public native LinkTypeDTO calmServiceProviders(ServiceProviderDTO[] value);

}
