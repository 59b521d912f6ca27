/*
 * Parses one whitespace-separated line describing an import object into named fields, choosing the
 * column layout by zType. A line starting with '*' only marks the object as a continuation and
 * leaves every field null. Any other line must split into exactly fifteen tokens, which are mapped
 * by position. The ZOS and ZVM layouts differ only in tokens 1 and 2: data set name and type
 * versus file type and disk. Parsing happens only in the constructor. The public setters can later
 * overwrite single fields, each logging in debug mode.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import org.apache.tools.ant.BuildException;

@SuppressWarnings("unused")
public class zImportObject implements IImportObject {

	/**
	 * Selects how the constructor reads tokens 1 and 2 of a non-continuation line.
	 */
	public static enum zType {
		ZOS, ZVM
	}

	private final IDebugger dbg;

	private final String simpleName;

	/**
	 * True only when the line's first character is '*'. Such objects keep every other field null.
	 */
	private boolean cont;

	private String codePage;

	private String dataSetName;

	private String dataSetType;

	private String encoding;

	/**
	 * fileDisk and fileType are filled only for ZVM lines, while dataSetName and dataSetType are
	 * filled only for ZOS lines. The fields that do not apply to the chosen layout stay null.
	 */
	private String fileDisk;

	private String fileName;

	private String fileType;

	private String fmidId;

	private String languageDefinition;

	private String languageSubType;

	private String languageType;

	private String lineDelimiter;

	private String mcsPartType;

	private String projectId;

	private String reusType;

	private String sourceUpdate;

	private String transferType;

	public zImportObject(zType type, String line, IDebugger dbg) {
		this.dbg = dbg;
		this.simpleName = this.getClass().getSimpleName();
		// The type is checked first, so a null type is rejected even for a continuation line.
		if (null == type) {
			throw new BuildException( //
					NLS.bind(Messages.ZIM_INVALID_OBJECTS_ARG_TYPE, LogString.valueOf(type)));
		}
		// Rejecting an empty line here comes before charAt(0), which would otherwise throw
		// StringIndexOutOfBoundsException.
		if (line.isEmpty()) {
			throw new BuildException( //
					Messages.ZIM_INVALID_OBJECTS_ARG_LINE_EMPTY);
		}
		// Only the first character is tested. The rest of a continuation line is neither split nor
		// validated.
		if (line.charAt(0) == "*".charAt(0)) {
			this.cont = true;
		} else {
			// The line is split on runs of whitespace, so "A  B\tC" yields three tokens. Trailing
			// whitespace adds no token, but leading whitespace yields an empty first token. An
			// indented line with fifteen fields therefore gives sixteen tokens and is rejected.
			String[] segment = line.split("\\s+");
			// Exactly fifteen tokens are required; fewer or more throws with the line bound into
			// the message. No field may be left out or contain whitespace.
			if (segment.length != 15) {
				throw new BuildException( //
						NLS.bind(Messages.ZIM_INVALID_OBJECTS_ARG_LINE, LogString.valueOf(line)));
			}
			switch (type) {
			case ZOS:
				setFileName(segment[0]);
				// Quotes become spaces and the result is trimmed, so "'HLQ.SRC'" becomes
				// "HLQ.SRC". A quote inside the name would remain as an inner space.
				setDataSetName(segment[1].replace("'", " ").trim());
				setDataSetType(segment[2]);
				setTransferType(segment[3]);
				setProjectId(segment[4]);
				setLanguageType(segment[5]);
				setLanguageSubType(segment[6]);
				setFmidId(segment[7]);
				setMcsPartType(segment[8]);
				setReusType(segment[9]);
				setSourceUpdate(segment[10]);
				setLanguageDefinition(segment[11]);
				setLineDelimiter(segment[12]);
				setCodePage(segment[13]);
				setEncoding(segment[14]);
				break;
			case ZVM:
				// Tokens 0 and 3 to 14 are assigned exactly as in the ZOS case. Only tokens 1 and
				// 2 go to different fields.
				setFileName(segment[0]);
				setFileType(segment[1]);
				setFileDisk(segment[2]);
				setTransferType(segment[3]);
				setProjectId(segment[4]);
				setLanguageType(segment[5]);
				setLanguageSubType(segment[6]);
				setFmidId(segment[7]);
				setMcsPartType(segment[8]);
				setReusType(segment[9]);
				setSourceUpdate(segment[10]);
				setLanguageDefinition(segment[11]);
				setLineDelimiter(segment[12]);
				setCodePage(segment[13]);
				setEncoding(segment[14]);
				break;
			}
		}
		// Debug setup runs after all fields are assigned, so the setter logging above happens
		// before it.
		if (dbg.isDebug()) {
			Debug.setup(dbg, this.simpleName);
		}
	}

	@Override
	public final String getCodePage() {
		return codePage;
	}

	@Override
	public final String getDataSetName() {
		return dataSetName;
	}

	@Override
	public final String getDataSetType() {
		return dataSetType;
	}

	@Override
	public final String getEncoding() {
		return encoding;
	}

	@Override
	public final String getFileDisk() {
		return fileDisk;
	}

	@Override
	public final String getFileName() {
		return fileName;
	}

	@Override
	public final String getFileType() {
		return fileType;
	}

	@Override
	public final String getFmidId() {
		return fmidId;
	}

	@Override
	public final String getLanguageDefinition() {
		return languageDefinition;
	}

	@Override
	public final String getLanguageSubType() {
		return languageSubType;
	}

	@Override
	public final String getLanguageType() {
		return languageType;
	}

	@Override
	public final String getLineDelimiter() {
		return lineDelimiter;
	}

	@Override
	public final String getMcsPartType() {
		return mcsPartType;
	}

	@Override
	public final String getProjectId() {
		return projectId;
	}

	@Override
	public final String getReusType() {
		return reusType;
	}

	@Override
	public final String getSourceUpdate() {
		return sourceUpdate;
	}

	@Override
	public final String getTransferType() {
		return transferType;
	}

	/**
	 * Callers can test this before reading any field, because a continuation object leaves every
	 * field null.
	 */
	@Override
	public final boolean isContinue() {
		return cont;
	}

	/**
	 * Each setter stores its value and then logs it when debug is on. Because the setters are
	 * public, a parsed field can still be replaced afterwards without any format check.
	 */
	@Override
	public final void setCodePage(String codePage) {
		this.codePage = codePage;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.codePage));
		}
	}

	@Override
	public final void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.dataSetName));
		}
	}

	@Override
	public final void setDataSetType(String dataSetType) {
		this.dataSetType = dataSetType;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.dataSetType));
		}
	}

	@Override
	public final void setEncoding(String encoding) {
		this.encoding = encoding;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.encoding));
		}
	}

	@Override
	public final void setFileDisk(String fileDisk) {
		this.fileDisk = fileDisk;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.fileDisk));
		}
	}

	@Override
	public final void setFileName(String fileName) {
		this.fileName = fileName;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.fileName));
		}
	}

	@Override
	public final void setFileType(String fileType) {
		this.fileType = fileType;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.fileType));
		}
	}

	@Override
	public final void setFmidId(String fmidId) {
		this.fmidId = fmidId;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.fmidId));
		}
	}

	@Override
	public final void setLanguageDefinition(String languageDefinition) {
		this.languageDefinition = languageDefinition;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.languageDefinition));
		}
	}

	@Override
	public final void setLanguageSubType(String languageSubType) {
		this.languageSubType = languageSubType;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.languageSubType));
		}
	}

	@Override
	public final void setLanguageType(String languageType) {
		this.languageType = languageType;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.languageType));
		}
	}

	@Override
	public final void setLineDelimiter(String lineDelimiter) {
		this.lineDelimiter = lineDelimiter;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.lineDelimiter));
		}
	}

	@Override
	public final void setMcsPartType(String mcsPartType) {
		this.mcsPartType = mcsPartType;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.mcsPartType));
		}
	}

	@Override
	public final void setProjectId(String projectId) {
		this.projectId = projectId;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.projectId));
		}
	}

	@Override
	public final void setReusType(String reusType) {
		this.reusType = reusType;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.reusType));
		}
	}

	@Override
	public final void setSourceUpdate(String sourceUpdate) {
		this.sourceUpdate = sourceUpdate;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.sourceUpdate));
		}
	}

	@Override
	public final void setTransferType(String transferType) {
		this.transferType = transferType;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.transferType));
		}
	}

}
