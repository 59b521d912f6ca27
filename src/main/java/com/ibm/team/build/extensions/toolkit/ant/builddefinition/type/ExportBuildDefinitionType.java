/*
 * Carries the attribute values of an Ant element that describes a build definition export: the
 * build, the workspace, the process area definitions, and two parallel groups of report options,
 * one with the export prefix and one without. It does no checks and holds no logic. Each setter
 * stores its value and, when the debugger's flow tracing is on, logs the method name and the new
 * value. Because every setter reads dbg, setDebugger must be called before any attribute is set.
 */
package com.ibm.team.build.extensions.toolkit.ant.builddefinition.type;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

public class ExportBuildDefinitionType extends DataType {
	/**
	 * Null until setDebugger runs; each setter dereferences it.
	 */
	private DebuggerAnt dbg;
	private final String simpleName;
	
	/**
	 * The project argument is not kept; only the class's simple name is captured, for use in trace
	 * output.
	 */
	public ExportBuildDefinitionType(Project project) {
		simpleName = this.getClass().getSimpleName();
	}

	public final void setDebugger(DebuggerAnt inDebug) {
		dbg = inDebug;
	}
	
	/**
	 * String attributes stay null until their setter runs, so a getter returning null means the
	 * attribute was not given.
	 */
	private String buildId;
	private String buildWorkspace;
	private String processAreaNameDefinitions;
	/**
	 * These are Boolean objects rather than primitives, so each stays null until set, and readers
	 * can tell "not given" apart from false.
	 */
	private Boolean exportReportAppend;
	private Boolean exportReportCondensed;
	private String exportReportFile;
	private String exportReportFolder;
	private Boolean exportReportNoUuid;
	private Boolean exportReportOnly;
	private Boolean exportReportSorted;
	/**
	 * This group starts out null as well, with the same meaning: null says the option was not
	 * given, unlike an explicit false.
	 */
	private Boolean reportAppend = null;
	private Boolean reportCondensed = null;
	private String reportFile;
	private String reportFolder;
	private Boolean reportNoUuid = null;
	private Boolean reportSorted = null;

	public final String getBuildId() {
		return buildId;
	}

	public final void setBuildId(String buildId) {
		this.buildId = buildId;
		// String values go into the trace unchanged, with no conversion step.
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), this.buildId);
	}

	public final String getBuildWorkspace() {
		return buildWorkspace;
	}

	public final void setBuildWorkspace(String buildWorkspace) {
		this.buildWorkspace = buildWorkspace;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), this.buildWorkspace);
	}

	public final String getProcessAreaNameDefinitions() {
		return processAreaNameDefinitions;
	}

	public final void setProcessAreaNameDefinitions(
			String processAreaNameDefinitions) {
		this.processAreaNameDefinitions = processAreaNameDefinitions;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), this.processAreaNameDefinitions);
	}

	/**
	 * May return null when the attribute was never set; unboxing that result in a caller throws
	 * NullPointerException.
	 */
	public final Boolean getExportReportAppend() {
		return exportReportAppend;
	}

	public final void setExportReportAppend(Boolean exportReportAppend) {
		this.exportReportAppend = exportReportAppend;
		// Boolean.toString takes a primitive here, so the value is unboxed whenever flow tracing
		// is on; a null argument then throws NullPointerException instead of being stored
		// silently.
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.exportReportAppend));
	}

	public final Boolean getExportReportCondensed() {
		return exportReportCondensed;
	}

	public final void setExportReportCondensed(Boolean exportReportCondensed) {
		this.exportReportCondensed = exportReportCondensed;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.exportReportCondensed));
	}

	public final String getExportReportFile() {
		return exportReportFile;
	}

	public final void setExportReportFile(String exportReportFile) {
		this.exportReportFile = exportReportFile;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), this.exportReportFile);
	}

	public final String getExportReportFolder() {
		return exportReportFolder;
	}

	public final void setExportReportFolder(String exportReportFolder) {
		this.exportReportFolder = exportReportFolder;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), this.exportReportFolder);
	}

	public final Boolean getExportReportNoUuid() {
		return exportReportNoUuid;
	}

	public final void setExportReportNoUuid(Boolean exportReportNoUuid) {
		this.exportReportNoUuid = exportReportNoUuid;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.exportReportNoUuid));
	}

	/**
	 * Same tri-state rule as the other export options: null unless the attribute was given.
	 */
	public final Boolean getExportReportOnly() {
		return exportReportOnly;
	}

	public final void setExportReportOnly(Boolean exportReportOnly) {
		this.exportReportOnly = exportReportOnly;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.exportReportOnly));
	}

	public final Boolean getExportReportSorted() {
		return exportReportSorted;
	}

	public final void setExportReportSorted(Boolean exportReportSorted) {
		this.exportReportSorted = exportReportSorted;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.exportReportSorted));
	}

	/**
	 * Also null until set, so callers must check for null before unboxing.
	 */
	public final Boolean getReportAppend() {
		return reportAppend;
	}

	public final void setReportAppend(Boolean reportAppend) {
		this.reportAppend = reportAppend;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.reportAppend));
	}

	public final Boolean getReportCondensed() {
		return reportCondensed;
	}

	public final void setReportCondensed(Boolean reportCondensed) {
		this.reportCondensed = reportCondensed;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.reportCondensed));
	}

	public final String getReportFile() {
		return reportFile;
	}

	/**
	 * Stored as given; nothing here checks whether the file exists or whether it agrees with the
	 * report folder.
	 */
	public final void setReportFile(String reportFile) {
		this.reportFile = reportFile;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), this.reportFile);
	}

	public final String getReportFolder() {
		return reportFolder;
	}

	public final void setReportFolder(String reportFolder) {
		this.reportFolder = reportFolder;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), this.reportFolder);
	}

	public final Boolean getReportNoUuid() {
		return reportNoUuid;
	}

	public final void setReportNoUuid(Boolean reportNoUuid) {
		this.reportNoUuid = reportNoUuid;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.reportNoUuid));
	}

	public final Boolean getReportSorted() {
		return reportSorted;
	}

	/**
	 * Last of the report options; it traces the same way as the other Boolean setters.
	 */
	public final void setReportSorted(Boolean reportSorted) {
		this.reportSorted = reportSorted;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.reportSorted));
	}
}
