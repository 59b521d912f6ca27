package com.ibm.team.enterprise.packaging.common.model;

/**
 * Handle for the IResource model object.
 * 
 */
public interface IResourceHandle {

}
