package com.ibm.team.repository.service.internal.dto;

/**
 * Describes one active service call for reporting. It records the service and method that run, the
 * thread id and name, the user id and name, the start time, the item and scenario, and a stack
 * trace string. Every feature has get, set, unset and isSet accessors, so a reader can tell fields
 * never filled from fields holding empty or zero values.
 */
public interface ActiveServiceDTO {

    String getService();

    void setService(String value);

    void unsetService();

    boolean isSetService();

    String getMethod();

    void setMethod(String value);

    void unsetMethod();

    boolean isSetMethod();

    /**
     * A primitive long has no null state, so use isSetStartTime to tell an unset time from a
     * stored zero.
     */
    long getStartTime();

    void setStartTime(long value);

    void unsetStartTime();

    boolean isSetStartTime();

    String getStacktrace();

    void setStacktrace(String value);

    void unsetStacktrace();

    boolean isSetStacktrace();

    String getUserId();

    void setUserId(String value);

    void unsetUserId();

    boolean isSetUserId();

    long getThreadId();

    void setThreadId(long value);

    void unsetThreadId();

    boolean isSetThreadId();

    String getServiceId();

    void setServiceId(String value);

    void unsetServiceId();

    boolean isSetServiceId();

    String getUserName();

    void setUserName(String value);

    void unsetUserName();

    boolean isSetUserName();

    String getItemId();

    void setItemId(String value);

    void unsetItemId();

    boolean isSetItemId();

    String getThreadName();

    void setThreadName(String value);

    void unsetThreadName();

    boolean isSetThreadName();

    String getScenarioName();

    void setScenarioName(String value);

    void unsetScenarioName();

    boolean isSetScenarioName();

    String getScenarioID();

    void setScenarioID(String value);

    void unsetScenarioID();

    boolean isSetScenarioID();

}
