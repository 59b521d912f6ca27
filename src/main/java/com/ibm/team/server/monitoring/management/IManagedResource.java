package com.ibm.team.server.monitoring.management;

import java.io.Serializable;

/**
 * Implemented by the objects [resources] that can become managed items
 * 
 * 
 */
public interface IManagedResource extends IManagedItem ,Serializable {

}
