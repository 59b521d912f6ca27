/*
 * Model interface for report queries. It declares the parameter map, the report handle and the
 * folder handle as model features, and each has unset and isSet calls. The parameter map is
 * unordered, and its map type is left raw here while the public interface uses String keys and
 * values.
 */
package com.ibm.team.reports.common.internal;

import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.IReportQueryDescriptor;

import java.util.Map;

/**
 * @model className="ReportQueryDescriptor" interface="true" abstract="true"
 */
public interface ReportQueryDescriptor extends CoreDescriptor, ReportQueryDescriptorHandle, IReportQueryDescriptor {

	/**
	 * @ibm-change container="false" resolveProxies="false" resolvable="false" containment="false"
	 *
	 * @collate none
	 * @model ordered="false"
	 */
	@Override
	public Map getParameters();

	public void unsetParameters();

	public boolean isSetParameters();

	/**
	 * @collate none
	 * @model changeable="false"
	 */
	@Override
	public IReportDescriptorHandle getReport();

	@Override
	public void setReport(IReportDescriptorHandle newReport);

	/**
	 * Clears the report link, after which isSetReport reports false.
	 */
	public void unsetReport();

	public boolean isSetReport();

	/**
	 * @collate none
	 * @model
	 */
	@Override
	public IFolderDescriptorHandle getFolder();

	@Override
	public void setFolder(IFolderDescriptorHandle newFolder);

	/**
	 * Clears the folder link, after which isSetFolder reports false.
	 */
	public void unsetFolder();

	public boolean isSetFolder();

}
