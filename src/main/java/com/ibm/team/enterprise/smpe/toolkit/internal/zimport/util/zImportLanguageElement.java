/*
 * Holds the settings for one language entry: several strings plus three flags. Setters fill the
 * values and getters read them back, as declared by IImportLanguageElement. Each setter stores its
 * value first. Only when the debugger reports debug mode does it then log the stored value under
 * the setter's method name, so logging never affects what is kept. zImportLanguageSaxHandler
 * creates one instance per language element and fills every field from that element's attributes.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;

@SuppressWarnings("unused")
public class zImportLanguageElement implements IImportLanguageElement {

	/**
	 * Consulted on every setter call to decide whether to log. It is fixed for the object's
	 * lifetime.
	 */
	private final IDebugger dbg;

	/**
	 * Simple class name, captured once so every log entry names this class without repeating the
	 * lookup.
	 */
	private final String simpleName;

	/**
	 * The three flags start as false and stay false unless a setter sets them. The SAX handler
	 * passes Boolean.parseBoolean of an attribute, so an absent attribute also leaves the flag
	 * false.
	 */
	private boolean compilerParms;

	private boolean linkEditAmode;

	private boolean packageLEParm;

	/**
	 * String fields stay null until set. The SAX handler passes Attributes.getValue results
	 * directly, which are null for attributes the element lacks.
	 */
	private String type;

	private String subtype;

	private String fileExtention;

	private String fileDirectory;

	private String fileFolderMcs;

	private String fileFolderUpd;

	private String fileLineFilter;

	private String fileLongRecord;

	private String formattingOpt;

	public zImportLanguageElement(IDebugger dbg) {
		this.dbg = dbg;
		this.simpleName = this.getClass().getSimpleName();
		// Debug setup is done only in debug mode, the same condition that guards the logging in
		// each setter.
		if (dbg.isDebug()) {
			Debug.setup(dbg, this.simpleName);
		}
	}

	@Override
	public final String getFileDirectory() {
		return fileDirectory;
	}

	@Override
	public final String getFileExtention() {
		return fileExtention;
	}

	@Override
	public final String getFileFolderMcs() {
		return fileFolderMcs;
	}

	@Override
	public final String getFileFolderUpd() {
		return fileFolderUpd;
	}

	@Override
	public final String getFileLineFilter() {
		return fileLineFilter;
	}

	@Override
	public final String getFileLongRecord() {
		return fileLongRecord;
	}

	@Override
	public final String getFormattingOpt() {
		return formattingOpt;
	}

	/**
	 * The primitive field is autoboxed to Boolean, so this getter and the other two flag getters
	 * never return null, even if the setter was never called.
	 */
	@Override
	public final Boolean isCompilerParms() {
		return compilerParms;
	}

	@Override
	public final Boolean isLinkEditAmode() {
		return linkEditAmode;
	}

	@Override
	public final Boolean isPackageLEParm() {
		return packageLEParm;
	}

	@Override
	public final String getSubtype() {
		return subtype;
	}

	@Override
	public final String getType() {
		return type;
	}

	@Override
	public final void setFileDirectory(String fileDirectory) {
		// The value is stored before the debug check, so the log shows exactly what the field
		// holds after the call.
		this.fileDirectory = fileDirectory;
		if (dbg.isDebug()) {
			// An empty anonymous MethodName subclass is created inside this setter. Its getName
			// supplies the method name that is logged next to the value, and every other setter
			// repeats this pattern.
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.fileDirectory));
		}
	}

	@Override
	public final void setFileExtention(String fileExtention) {
		this.fileExtention = fileExtention;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.fileExtention));
		}
	}

	@Override
	public final void setFileFolderMcs(String fileFolderMcs) {
		this.fileFolderMcs = fileFolderMcs;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.fileFolderMcs));
		}
	}

	@Override
	public final void setFileFolderUpd(String fileFolderUpd) {
		this.fileFolderUpd = fileFolderUpd;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.fileFolderUpd));
		}
	}

	@Override
	public final void setFileLineFilter(String fileLineFilter) {
		this.fileLineFilter = fileLineFilter;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.fileLineFilter));
		}
	}

	@Override
	public final void setFileLongRecord(String fileLongRecord) {
		this.fileLongRecord = fileLongRecord;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.fileLongRecord));
		}
	}

	@Override
	public final void setFormattingOpt(String formattingOpt) {
		this.formattingOpt = formattingOpt;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.formattingOpt));
		}
	}

	@Override
	public final void setCompilerParms(boolean compilerParms) {
		this.compilerParms = compilerParms;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.compilerParms));
		}
	}

	@Override
	public final void setLinkEditAmode(boolean linkEditAmode) {
		this.linkEditAmode = linkEditAmode;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.linkEditAmode));
		}
	}

	@Override
	public final void setPackageLEParm(boolean packageLEParm) {
		this.packageLEParm = packageLEParm;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.packageLEParm));
		}
	}

	@Override
	public final void setSubtype(String subtype) {
		this.subtype = subtype;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.subtype));
		}
	}

	@Override
	public final void setType(String type) {
		this.type = type;
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), LogString.valueOf(this.type));
		}
	}

}
