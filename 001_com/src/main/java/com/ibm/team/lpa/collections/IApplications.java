/*
 * Narrows IResourceCollection to IApplication handles and adds no members of its own.
 */
package com.ibm.team.lpa.collections;

import com.ibm.team.lpa.resources.IApplication;

public interface IApplications extends IResourceCollection<IApplication> {

}
