/*
 * Collects one file's problems and counts in memory. The counts are kept apart from the lists:
 * adding a warning or error does not increment its count, so callers call the increment methods on
 * their own.
 */
package com.ibm.team.enterprise.build.ant;

import java.util.ArrayList;
import java.util.List;

/**
 *  In memory data structure for temporarily storing
 *  compilation problems and count information
 */
public class FileInfoRecord {
    
    private int errorCount = 0;
    private int warningCount = 0;
    
    private final List<String> warnings = new ArrayList<String>();
    /**
     * Raw list that, like warnings, only ever holds CompilationProblem objects added by addRecord.
     */
    private final List errors = new ArrayList();
    
    public void incrementErrorCount() {
        ++errorCount;
    }
    
    public void incrementWarningCount() {
        ++warningCount;
    }
    
    /**
     * lineNum is unboxed when passed to addRecord, so a null line number throws
     * NullPointerException.
     */
    public void addWarning(Integer lineNum, String sev, String msgId, String msg) {
        addRecord(warnings, lineNum, sev, msgId, msg);
    }
    
    public void addError(Integer lineNum, String sev, String msgId, String msg) {
        addRecord(errors, lineNum, sev, msgId, msg);
    }
    
    @SuppressWarnings("unchecked")
	private void addRecord(List list, int lineNum, String sev, String msgId, String msg) {
        list.add(new CompilationProblem(lineNum, sev, msgId, msg));
    }
    
    /**
     * Returns the live list of CompilationProblem objects, not a copy; changes by the caller show
     * up in this record.
     */
    public List getWarnings() {
        return warnings;
    }
    
    public List getErrors() {
        return errors;
    }
    
    public int getWarningCount() {
        return warningCount;
    }
    
    public int getErrorCount() {
        return errorCount;
    }

}
