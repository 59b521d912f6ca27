/*
 * Marker handle for application storage areas; it declares no members of its own.
 */
package com.ibm.team.jfs.resource;

public abstract interface IApplicationStorageAreaHandle extends IResourceHandle {
}
