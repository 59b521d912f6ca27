package com.ibm.es.nuvo.client.api;

/**
 * BaseFactory is the common base of the factories that provide service interfaces.
 * Use the SystemManager to get a factory object
 */
public abstract class BaseFactory
{

}
