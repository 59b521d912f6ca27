/*
 * Stub declaration of a work item proxy subtype that adds no members.
 */
package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class PolicyRequestProxy extends WorkItemProxy {

}
