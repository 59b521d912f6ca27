package com.ibm.team.performance.rpp.base.config;

import com.ibm.team.performance.rpp.base.utils.LogLevel;

public class LocalConfiguration extends Configuration {

    public LocalConfiguration ()
        throws Exception
    {
        defineMachines();
        
        // define conditions
        // use properties to map to property file string names
        setString    ( "RUN_OWNER",                   ""     );
        setString    ( "RUN_ID",                      ""     );
        setString    ( "RUN_DESCRIPTION",             ""     );
        setString    ( "RUN_DURATION",                ""     );
        setString    ( "RUN_WORKBENCH",               ""     );
        setString    ( "RUN_AGENT_GROUP",             ""     );
        setString    ( "RUN_SERVER",                  ""     );
        
        TaskLogLevel = LogLevel.FINE; // FINE=task info logged, ALL=all lower level also logged 
        
        // initialize common directories 
        RPElab.initCommonConfig();
    }
    
    
    /**
     * Override to define required machines for *this* customer environment
     */
    @Override
    public void defineMachines() {
        RPElab.defineMachines();
    }

}
