package com.ibm.rational.dataservices.interfaces;

/**
 * Holds the resource types declared for a request; handed to a resource when it is loaded.
 */
public interface IResourceTypeRegistry {
}
