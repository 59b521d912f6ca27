package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle;

import java.sql.Timestamp;
import java.util.List;

//  This class stores a single change in a configuration: the configuration,
//  its old versions, and the time span of the change.
public class ConfigurationUpdate {
    /**
     * Public mutable fields. The constructor stores the given objects and list as passed.
     */
    public Timestamp startingTime;
    public Timestamp endingTime;
    public Configuration configuration;
    public List<VersionHandle> oldVersions;
    
    /**
     * The parameter order puts oldVersions before configuration, unlike the field order.
     */
    public ConfigurationUpdate(Timestamp startingTime, Timestamp endingTime,
                    List<VersionHandle> oldVersions, Configuration configuration) {
        this.startingTime = startingTime;
        this.endingTime =endingTime;
        this.oldVersions = oldVersions;
        this.configuration = configuration;
    }

   
}
