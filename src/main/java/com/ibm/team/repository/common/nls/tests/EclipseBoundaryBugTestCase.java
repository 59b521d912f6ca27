/*
 * Checks that the body text of an extension contribution is translated. It searches the elements
 * contributed to the linkTypes extension point for one with a test-specific id, then asserts that
 * its value comes back as the translated string.
 */
package com.ibm.team.repository.common.nls.tests;

import junit.framework.TestCase;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Test translation of messages from extension points.
 */
public class EclipseBoundaryBugTestCase extends TestCase {

    public void testBoundaryBug() {
        
    	IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry(); 
    	IConfigurationElement[] configurationElements = extensionRegistry.getConfigurationElementsFor("com.ibm.team.repository.common.linkTypes");
    	IConfigurationElement testConfigEl = null;
    	for (int i = 0; i < configurationElements.length; i++) { 
	    	// The search stops at the first element with the matching id; if none matches,
	    	// testConfigEl stays null and the assertion below fails.
	    	if (configurationElements[i].getAttribute("id").equals("com.ibm.team.repository.common.nls.tests.eclipseboundarybug")) {
	    		testConfigEl = configurationElements[i]; break;
	    	} 
    	}
    	assertNotNull(testConfigEl);
    	String translatedValue = testConfigEl.getValue(); 
        assertEquals("Translated value", translatedValue); //$NON-NLS-1$ 
        
    }

}
