/*
 * Parses one whitespace-separated line of an objects list into the fields of an import object,
 * using either a ZOS or a ZVM layout. The constructor does all the work. It rejects a null type
 * and flags a line starting with an asterisk through isContinue, with no data read. Any other line
 * must hold exactly fifteen tokens, which are mapped to fields by position. Getters return what
 * the constructor stored, and the public setters let callers overwrite any field afterwards,
 * logging each value in debug mode.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import org.apache.tools.ant.BuildException;

public class zImportObject implements IImportObject {

    //Fields
    private final IDebugger dbg;
    private final String simpleName;
    /**
     * Set only for lines starting with an asterisk, in which case every other field stays null.
     */
    private boolean cont;
    /**
     * String fields stay null unless set, and which ones are filled depends on the layout:
     * fileType and fileDisk only for ZVM, dataSetName and dataSetType only for ZOS.
     */
    private String codePage;
    private String dataSetName;
    private String dataSetType;
    private String encoding;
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

    /**
     * Selects how tokens 1 and 2 of a line are read; tokens 0 and 3 to 14 mean the same in both
     * layouts.
     */
    public enum zType{
        ZOS, ZVM;
    } 
    
    // Constructor
    public zImportObject(zType type, String line, IDebugger dbg) {
        this.dbg = dbg;
        simpleName = this.getClass().getSimpleName();
        String[] parts;

        // Checked before the line is read, so a null type fails even for an asterisk line.
        if(type == null)
            throw new BuildException(NLS.bind(Messages.ZIM_INVALID_OBJECTS_ARG_TYPE,
                    LogString.valueOf(type)));
        
        // The line must be non-null and hold at least one character, since charAt(0) is read
        // first. Comparing with the first char of "*" is the same as comparing with '*'.
        if (line.charAt(0) != "*".charAt(0)) {
            // Splitting on runs of whitespace makes several spaces or tabs count as one separator;
            // leading whitespace, though, gives an empty first token that shifts the count.
            parts = line.split("\\s+");
            // Exactly fifteen tokens are required in both layouts; a line with fourteen or sixteen
            // throws, and the message names the line.
            if (parts.length != 15)
                throw new BuildException(NLS.bind(Messages.ZIM_INVALID_OBJECTS_ARG_LINE,
                        LogString.valueOf(line)));
            switch(type){
            case ZOS:
                   setFileName(parts[0]);
                   // Quotes become spaces and the ends are trimmed, so 'USER.SRC' is stored as
                   // USER.SRC, while a quote inside the name is left as a space.
                   setDataSetName(parts[1].replace("'", " ").trim());
                   setDataSetType(parts[2]);
                   setTransferType(parts[3]);
                   setProjectId(parts[4]);
                   setLanguageType(parts[5]);
                   setLanguageSubType(parts[6]);
                   setFmidId(parts[7]);
                   setMcsPartType(parts[8]);
                   setReusType(parts[9]);
                   setSourceUpdate(parts[10]);
                   setLanguageDefinition(parts[11]);
                   setLineDelimiter(parts[12]);
                   setCodePage(parts[13]);
                   setEncoding(parts[14]);
                 break;
            case ZVM:
                   // Uses the same positions as ZOS except tokens 1 and 2, which go to fileType
                   // and fileDisk instead of the data set fields.
                   setFileName(parts[0]);
                   setFileType(parts[1]);
                   setFileDisk(parts[2]);
                   setTransferType(parts[3]);
                   setProjectId(parts[4]);
                   setLanguageType(parts[5]);
                   setLanguageSubType(parts[6]);
                   setFmidId(parts[7]);
                   setMcsPartType(parts[8]);
                   setReusType(parts[9]);
                   setSourceUpdate(parts[10]);
                   setLanguageDefinition(parts[11]);
                   setLineDelimiter(parts[12]);
                   setCodePage(parts[13]);
                   setEncoding(parts[14]);
                break;
            // Not reached, because both enum values have cases and null was rejected above.
            default:
                   break;
            }
        } else {
            cont = true;
        }
        // Debug setup runs after the fields are set, so the setter logging above happens before
        // it.
        if (dbg.isDebug()) {
            Debug.setup(this.dbg, simpleName);
        }
    }

    //Methods
    //Getters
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
     * True only for lines starting with an asterisk, which lets callers tell those data-less lines
     * apart from the others.
     */
    @Override
    public final boolean isContinue() {
        return cont;
    }

    //Setters
    @Override
    public final void setCodePage(String codePage) {
        this.codePage = codePage;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.codePage));
        }
    }

    /**
     * Public setters replace values taken from the line without checking them again; a dataSetName
     * set here is not stripped of quotes as the constructor does.
     */
    @Override
    public final void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.dataSetName));
        }
    }

    @Override
    public final void setDataSetType(String dataSetType) {
        this.dataSetType = dataSetType;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.dataSetType));
        }
    }

    @Override
    public final void setEncoding(String encoding) {
        this.encoding = encoding;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.encoding));
        }
    }

    @Override
    public final void setFileDisk(String fileDisk) {
        this.fileDisk = fileDisk;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileDisk));
        }
    }

    @Override
    public final void setFileName(String fileName) {
        this.fileName = fileName;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileName));
        }
    }

    @Override
    public final void setFileType(String fileType) {
        this.fileType = fileType;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileType));
        }
    }

    @Override
    public final void setFmidId(String fmidId) {
        this.fmidId = fmidId;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fmidId));
        }
    }

    @Override
    public final void setLanguageDefinition(String languageDefinition) {
        this.languageDefinition = languageDefinition;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.languageDefinition));
        }
    }

    @Override
    public final void setLanguageSubType(String languageSubType) {
        this.languageSubType = languageSubType;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.languageSubType));
        }
    }

    @Override
    public final void setLanguageType(String languageType) {
        this.languageType = languageType;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.languageType));
        }
    }

    @Override
    public final void setLineDelimiter(String lineDelimiter) {
        this.lineDelimiter = lineDelimiter;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.lineDelimiter));
        }
    }

    @Override
    public final void setMcsPartType(String mcsPartType) {
        this.mcsPartType = mcsPartType;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.mcsPartType));
        }
    }

    @Override
    public final void setProjectId(String projectId) {
        this.projectId = projectId;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.projectId));
        }
    }

    @Override
    public final void setReusType(String reusType) {
        this.reusType = reusType;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.reusType));
        }
    }

    @Override
    public final void setSourceUpdate(String sourceUpdate) {
        this.sourceUpdate = sourceUpdate;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.sourceUpdate));
        }
    }

    @Override
    public final void setTransferType(String transferType) {
        this.transferType = transferType;
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.transferType));
        }
    }
}
