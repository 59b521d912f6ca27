/*
 * Marker handle that builds on the core descriptor handle and declares no methods.
 */
package com.ibm.team.reports.common;

public interface ISharableDescriptorHandle extends ICoreDescriptorHandle {}
