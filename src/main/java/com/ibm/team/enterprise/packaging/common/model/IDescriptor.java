package com.ibm.team.enterprise.packaging.common.model;

/**
 * Marker interface for Package model objects.
 * 
 *
 */
public interface IDescriptor 
{

}
