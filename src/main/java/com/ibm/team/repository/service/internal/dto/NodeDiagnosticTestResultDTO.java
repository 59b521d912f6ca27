/*
 * Records one diagnostic result for a node: error and warning flags, a status string and the node
 * id. It also records when the test ran, as a SQL Timestamp, and how long it took, as an int whose
 * unit is not stated here.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

import java.sql.Timestamp;

public interface NodeDiagnosticTestResultDTO extends Helper {

    boolean isError();

    void setError(boolean value);

    void unsetError();

    boolean isSetError();

    /**
     * Error and warning are independent flags, and nothing here stops both from being true.
     */
    boolean isWarning();

    void setWarning(boolean value);

    void unsetWarning();

    boolean isSetWarning();

    Timestamp getExecutionTime();

    void setExecutionTime(Timestamp value);

    void unsetExecutionTime();

    boolean isSetExecutionTime();

    int getExecutionDuration();

    void setExecutionDuration(int value);

    void unsetExecutionDuration();

    boolean isSetExecutionDuration();

    String getStatus();

    void setStatus(String value);

    void unsetStatus();

    boolean isSetStatus();

    String getNodeID();

    void setNodeID(String value);

    void unsetNodeID();

    boolean isSetNodeID();

}
