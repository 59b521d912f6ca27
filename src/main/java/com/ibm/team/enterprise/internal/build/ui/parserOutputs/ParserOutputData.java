package com.ibm.team.enterprise.internal.build.ui.parserOutputs;

import java.sql.Timestamp;

/**
 * Holds one parser output: its full path, its type and when it was produced. The fields are set
 * only in the constructor and never change.
 */
public class ParserOutputData {

    private String fullPath;
    private String type;
    private Timestamp timestamp;

    public ParserOutputData(String fullPath, String type, Timestamp timestamp) {
        super();
        this.fullPath = fullPath;
        this.type = type;
        this.timestamp = timestamp;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getType() {
        return type;
    }

    /**
     * @return when the output was produced, or <code>null</code> when that is not known
     */
    public Timestamp getTimestamp() {
        return timestamp;
    }
}
