package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.LogFactory;

import junit.framework.TestCase;

import org.apache.commons.logging.Log;

public class TeamPlatformPlainJavaNotStartedTest extends TestCase {
    
    /**
     * Must run in a JVM where the platform has not been started, so before the startup test.
     */
    public void testWhenNotStarted() {
        // Test assumes that the platform has not been started
        assertFalse(TeamPlatform.isStarted());
        
        // If the platform is not started, calls to get a Log should fail.
        try {
            Log aLog = LogFactory.getLog("com.ibm.team.repository");  // Use real name for real test
            fail("Expected an exception because the platform is not started");
            // Unreachable, because fail() throws; it only uses the variable.
            aLog.error("Can't get here, keeping the compiler happy!"); // Use log so compiler doesn't complain
        } catch(IllegalStateException ex) {
            // The message is compared exactly, so any rewording breaks this test.
            assertEquals("TeamPlatform must be started.", ex.getMessage());
        }                
    }    
}
