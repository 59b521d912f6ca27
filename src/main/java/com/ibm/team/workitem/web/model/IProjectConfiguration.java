/*
 * Contract for supplying, asynchronously, the link endpoint descriptors a project configuration
 * offers.
 */
package com.ibm.team.workitem.web.model;

import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojox.util.IList;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;

public interface IProjectConfiguration {
	Promise<IList<IEndPointDescriptor>> getLinkTypes();
}
