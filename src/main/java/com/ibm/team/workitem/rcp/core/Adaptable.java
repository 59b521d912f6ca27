package com.ibm.team.workitem.rcp.core;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Model object interface facade for IAdaptable so
 * it can be serializable. 
 */
public interface Adaptable extends IAdaptable {

}
