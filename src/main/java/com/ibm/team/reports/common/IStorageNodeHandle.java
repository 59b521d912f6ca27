/*
 * Handle interface that builds on the sharable descriptor handle and declares no methods.
 */
package com.ibm.team.reports.common;

public interface IStorageNodeHandle extends ISharableDescriptorHandle {}
