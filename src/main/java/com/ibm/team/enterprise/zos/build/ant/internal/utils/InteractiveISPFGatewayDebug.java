/*
 * Turns on the "gateway" debug group for a project from its properties. Whichever setter runs
 * first sets team.enterprise.gateway.debug.set, which makes both setters do nothing afterwards.
 */
package com.ibm.team.enterprise.zos.build.ant.internal.utils;

import com.ibm.team.build.extensions.common.debug.DebugInstance;
import com.ibm.team.build.extensions.common.debug.IDebugger;

import org.apache.tools.ant.Project;

/**
 * Static initialization hook for activating gateway debugging
 */
public class InteractiveISPFGatewayDebug {
    
    /*
     * Enable gateway debugging or tracing based on the project properties.
     */
    public static final synchronized void init(Project project) {        
        
        if (Boolean.parseBoolean(project.getProperty("team.enterprise.gateway.debug"))) { //$NON-NLS-1$
            setDebug(project);
        }
        
        // When debug is also true, setDebug has already set the marker. In that case this call
        // does nothing, so the loglevel and debugISPFGateway properties are not set.
        if (Boolean.parseBoolean(project.getProperty("team.enterprise.gateway.trace"))) {
            setTrace(project);
        }
        
    }
    
    private final static synchronized void setDebug(Project project) {
        if (!Boolean.parseBoolean(project.getProperty("team.enterprise.gateway.debug.set"))) {
        
            DebugInstance.getInstance().addDebugGroup(IDebugger.getGroupPropertyName("gateway"),
                    IDebugger.getGroupPropertyValue("debug", true, true, true, true));
            
            project.setProperty("team.enterprise.gateway.debug.set", "true");
        }
    }
    
    private final static synchronized void setTrace(Project project) {        
        if (!Boolean.parseBoolean(project.getProperty("team.enterprise.gateway.debug.set"))) {
        
            DebugInstance.getInstance().addDebugGroup(IDebugger.getGroupPropertyName("gateway"),
                IDebugger.getGroupPropertyValue("debug", true, true, true, true));
            
            // Also sets a gateway log level; formatGatewayCommand appends it as &LOGLEVEL.
            project.setProperty("team.enterprise.build.ant.debugISPFGateway", "true");
            
            project.setProperty("team.enterprise.gateway.loglevel", "47");
            
            project.setProperty("team.enterprise.gateway.debug.set", "true");
        }
    }
}
