/*
 * Marker handle that extends the core descriptor handle and adds no methods.
 */
package com.ibm.team.reports.common;

public interface IReportQueryDescriptorHandle extends ICoreDescriptorHandle {}
