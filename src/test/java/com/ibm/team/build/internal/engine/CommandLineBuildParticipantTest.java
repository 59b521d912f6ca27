package com.ibm.team.build.internal.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.team.build.common.builddefinition.EnvironmentVariablePolicy;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CommandLineBuildParticipantTest {

    /**
     * Under the REPLACE policy the command sees the build properties, with the prefix, in place of
     * the inherited environment.
     */
    @Test
    public void replacePolicyGivesOnlyThePrefixedBuildProperties() {
        final Map<String, String> properties = new HashMap<String, String>();
        properties.put("buildLabel", "I20120531"); //$NON-NLS-1$ //$NON-NLS-2$
        CommandLineBuildParticipant participant = new CommandLineBuildParticipant() {
            @Override
            protected Map<String, String> getBuildProperties() {
                return properties;
            }
        };
        ProcessBuilder builder = new ProcessBuilder("true"); //$NON-NLS-1$
        builder.environment().put("INHERITED", "x"); //$NON-NLS-1$ //$NON-NLS-2$

        participant.writePropertiesIntoEnvironment(EnvironmentVariablePolicy.REPLACE, "JBE_", builder); //$NON-NLS-1$

        assertEquals("I20120531", builder.environment().get("JBE_buildLabel")); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(builder.environment().containsKey("INHERITED")); //$NON-NLS-1$
        assertEquals(1, builder.environment().size());
    }
}
