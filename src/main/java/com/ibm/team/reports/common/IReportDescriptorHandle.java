/*
 * Marker handle that extends the sharable descriptor handle and adds no methods.
 */
package com.ibm.team.reports.common;

public interface IReportDescriptorHandle extends ISharableDescriptorHandle {}
