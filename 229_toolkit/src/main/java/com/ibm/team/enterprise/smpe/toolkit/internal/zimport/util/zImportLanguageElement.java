/*
 * Holds the attributes of one language entry as read by the SAX handler: nine string settings and
 * three flags. Each setter stores its value and, when the debugger is in debug mode, logs the
 * stored value under the class's simple name; each getter returns what was stored. Strings stay
 * null until set, and flags start false.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;

/**
 * Callers such as the handler and the map in zImportLanguage hold entries through
 * IImportLanguageElement, so this class is seen only through that interface.
 */
public class zImportLanguageElement implements IImportLanguageElement {

    //Fields
    private final IDebugger dbg;
    /**
     * Tag passed to the Debug calls so that log lines name this class.
     */
    private final String simpleName;
    /**
     * Primitive flags: the handler sets them from Boolean.parseBoolean, so a missing attribute, or
     * any value other than true, leaves them false.
     */
    private boolean compilerParms;
    private boolean linkEditAmode;
    private boolean packageLEParm;
    private String type;
    private String subtype;
    /**
     * Filled by the handler from the XML attribute fileExtension.
     */
    private String fileExtention;
    private String fileDirectory;
    private String fileFolderMcs;
    private String fileFolderUpd;
    private String fileLineFilter;
    private String fileLongRecord;
    private String formattingOpt;

    // Constructor
    public zImportLanguageElement(IDebugger dbg) {
        this.dbg = dbg;
        simpleName = this.getClass().getSimpleName();
        // Debug setup runs only in debug mode, which is the same mode the setters check before
        // they log.
        if (dbg.isDebug()) {
            Debug.setup(this.dbg, simpleName);
        }
    }

    //Methods
    //Getters
    @Override
    public final String getType() {
        // The handler joins this with getSubtype to form the map key; for example, type COBOL and
        // subtype BATCH give COBOLBATCH.
        return type;
    }

    @Override
    public final String getSubtype() {
        return subtype;
    }

    @Override
    public final String getFileExtention() {
        return fileExtention;
    }

    @Override
    public final String getFileDirectory() {
        return fileDirectory;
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
     * The primitive field is boxed on return, so this never yields null even though the return
     * type is Boolean.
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

    // Setters
    @Override
    public final void setType(String type) {
        // The value is stored before it is logged, so the log shows what the field now holds,
        // including null when the attribute was absent.
        this.type = type;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.type));
        }
    }

    @Override
    public final void setSubtype(String subtype) {
        this.subtype = subtype;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.subtype));
        }
    }

    @Override
    public final void setFileExtention(String fileExtention) {
        this.fileExtention = fileExtention;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileExtention));
        }
    }

    @Override
    public final void setFileDirectory(String fileDirectory) {
        this.fileDirectory = fileDirectory;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileDirectory));
        }
    }

    @Override
    public final void setFileFolderMcs(String fileFolderMcs) {
        this.fileFolderMcs = fileFolderMcs;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileFolderMcs));
        }
    }

    @Override
    public final void setFileFolderUpd(String fileFolderUpd) {
        this.fileFolderUpd = fileFolderUpd;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileFolderUpd));
        }
    }

    @Override
    public final void setFileLineFilter(String fileLineFilter) {
        this.fileLineFilter = fileLineFilter;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileLineFilter));
        }
    }

    @Override
    public final void setFileLongRecord(String fileLongRecord) {
        this.fileLongRecord = fileLongRecord;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileLongRecord));
        }
    }

    @Override
    public final void setFormattingOpt(String formattingOpt) {
        // No trimming or checking happens here; the value is stored exactly as given.
        this.formattingOpt = formattingOpt;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.formattingOpt));
        }
    }

    @Override
    public final void setCompilerParms(boolean compilerParms) {
        // Flags log in the same way as the strings; with debug off, each setter is a plain
        // assignment.
        this.compilerParms = compilerParms;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.compilerParms));
        }
    }

    @Override
    public final void setLinkEditAmode(boolean linkEditAmode) {
        this.linkEditAmode = linkEditAmode;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.linkEditAmode));
        }
    }

    @Override
    public final void setPackageLEParm(boolean packageLEParm) {
        this.packageLEParm = packageLEParm;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.packageLEParm));
        }
    }
}
