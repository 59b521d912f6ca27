/*
 * Declares the contract for a bundle of work item type configuration. It holds lists of types, of
 * built-in, custom and archived attributes, of attribute definitions, of presentation binding
 * targets and of reserved attribute names. It also holds final flags and the process provider URL
 * and name. Lists offer get, unset and isSet, and scalar properties also have setters. For the
 * boolean flags, isSet is the only way the interface offers to tell an unset flag from one set to
 * false.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

public interface WorkItemTypesDTO {
    
    /**
     * Every list here is a raw List, so callers cast the elements they read.
     */
    List getTypes();

    void unsetTypes();

    boolean isSetTypes();

    List getBuiltInAttributes();

    void unsetBuiltInAttributes();

    boolean isSetBuiltInAttributes();

    List getCustomAttributes();

    void unsetCustomAttributes();

    boolean isSetCustomAttributes();

    List getArchivedAttributes();

    void unsetArchivedAttributes();

    boolean isSetArchivedAttributes();

    List getAttributeDefinitions();

    void unsetAttributeDefinitions();

    boolean isSetAttributeDefinitions();

    List getPresentationBindingTargets();

    void unsetPresentationBindingTargets();

    boolean isSetPresentationBindingTargets();

    boolean isIsFinal();

    void setIsFinal(boolean value);

    void unsetIsFinal();

    boolean isSetIsFinal();

    String getProcessProviderURL();

    void setProcessProviderURL(String value);

    void unsetProcessProviderURL();

    boolean isSetProcessProviderURL();

    boolean isIsProcessProviderFinal();

    void setIsProcessProviderFinal(boolean value);

    void unsetIsProcessProviderFinal();

    boolean isSetIsProcessProviderFinal();

    boolean isIsProcessConsumerWithDelta();

    void setIsProcessConsumerWithDelta(boolean value);

    void unsetIsProcessConsumerWithDelta();

    boolean isSetIsProcessConsumerWithDelta();

    List getReservedAttributeNames();

    void unsetReservedAttributeNames();

    boolean isSetReservedAttributeNames();

    String getProcessProviderName();

    void setProcessProviderName(String value);

    void unsetProcessProviderName();

    boolean isSetProcessProviderName();
}
