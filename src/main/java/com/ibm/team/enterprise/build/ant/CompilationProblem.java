/*
 * Holds one compiler message, stored by FileInfoRecord, and formats it for display.
 */
package com.ibm.team.enterprise.build.ant;

/**
 *  Basic datastructure for compilation error/warning information
 */
public class CompilationProblem {
    
    int lineNum;
    String sev;
    String msgId;
    String msg;
    
    public CompilationProblem(int lineNum, String sev, String msgId, String msg) {
        this.lineNum = lineNum;
        this.msgId = msgId;
        this.msg = msg;
        this.sev = sev;
    }
    
    public int getLineNumber() {
        return lineNum;
    }
    
    public String getProblemMessage() {
        // Example: msgId "E1", sev "ERROR" and msg "bad" give "E1 - ERROR - bad"; a null part
        // appears as "null".
        return msgId + " - " + sev + " - " + msg;
    }
}
