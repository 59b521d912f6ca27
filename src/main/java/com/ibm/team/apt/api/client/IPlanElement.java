/*
 * Describes a mappable element whose values are keyed by planning attribute identifiers, using
 * both define/defined/isDefined calls and attribute getters/setters, plus identifier, plan model
 * and adapter lookup.
 */
package com.ibm.team.apt.api.client;

import com.ibm.jdojo.util.IMappable;

public interface IPlanElement extends IMappable
{
    Object define(IPlanningAttributeIdentifier identifier, Object value);

    boolean isDefined(IPlanningAttributeIdentifier identifier);

    Object defined(IPlanningAttributeIdentifier identifier);

    IPlanningAttributeIdentifier[] getDefinedAttributes();

    void setAttributeValue(IPlanningAttributeIdentifier identifier, Object value);

    <T> T getAttributeValue(IPlanningAttributeIdentifier identifier);

    String getIdentifier();

    IPlanModel getPlanModel();

    <T> T getAdapter(Class<T> adapterType);
}
