/*
 * Describes a build log record as a simple repository item, where every property has a getter, a
 * setter, an unset method and an isSet method. It holds a log file name and path, a resource
 * definition and a translator reference, a DD index, a type, a host, a timestamp and two flags.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.SimpleItem;

import java.sql.Timestamp;

public interface BuildLog extends SimpleItem, BuildLogHandle, IBuildLog {

    public String getLogFile ();
    public void setLogFile(String logFile);
    public void unsetLogFile();
    public boolean isSetLogFile();

    public String getLogPath ();
    public void setLogPath(String logFile);
    public void unsetLogPath();
    public boolean isSetLogPath();

    /**
     * Referenced definitions are stored as raw UUIDs, not item handles, and the item UUID and its
     * state UUID are separate properties that can be set or unset independently.
     */
    public UUID getResourceDefinitionUUID();
    public void setResourceDefinitionUUID(UUID rdUUID);
    public void unsetResourceDefinitionUUID();
    public boolean isSetResourceDefinitionUUID();

    public UUID getResourceDefinitionStateUUID();
    public void setResourceDefinitionStateUUID(UUID rdStateUUID);
    public void unsetResourceDefinitionStateUUID();
    public boolean isSetResourceDefinitionStateUUID();

    public UUID getTranslatorUUID();
    public void setTranslatorUUID(UUID transUUID);
    public void unsetTranslatorUUID();
    public boolean isSetTranslatorUUID();

    public UUID getTranslatorStateUUID();
    public void setTranslatorStateUUID(UUID transStateUUID);
    public void unsetTranslatorStateUUID();
    public boolean isSetTranslatorStateUUID();

    /**
     * The getter returns a primitive int, and the two flags below return primitive booleans, so
     * isSet is the only way to tell an unset value from an explicit 0 or false.
     */
    public int getDdIndex();
    public void setDdIndex(int ddIndex);
    public void unsetDdIndex();
    public boolean isSetDdIndex();

    public String getType();
    public void setType(String type);
    public void unsetType();
    public boolean isSetType();

    public String getHost();
    public void setHost(String host);
    public void unsetHost();
    public boolean isSetHost();

    /**
     * Uses java.sql.Timestamp, which can carry nanoseconds beyond the millisecond value of
     * java.util.Date.
     */
    public Timestamp getTimestamp();
    public void setTimestamp(Timestamp timestamp);
    public void unsetTimestamp();
    public boolean isSetTimestamp();

    public boolean isSequential();
    public void setSequential(boolean value);
    public void unsetSequential();
    public boolean isSetSequential();

    public boolean isCompacted();
    public void setCompacted(boolean value);
    public void unsetCompacted();
    public boolean isSetCompacted();

}
