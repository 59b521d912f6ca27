package com.ibm.team.internal.filesystem.ui.decorators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DecoratorConfigurationTest {

    @Test
    public void textBeforeNameIsPrefixAndAfterIsSuffix() {
        DecorationDescriptor descriptor = new DecorationDescriptor();
        Map<String, String> bindings = new HashMap<String, String>();
        bindings.put("outgoing_flag", ">"); //$NON-NLS-1$ //$NON-NLS-2$
        bindings.put("revision", "12"); //$NON-NLS-1$ //$NON-NLS-2$

        DecoratorConfiguration.decorate(descriptor, "{outgoing_flag}{name}  [{revision}]", bindings); //$NON-NLS-1$

        assertEquals(">", descriptor.getPrefix()); //$NON-NLS-1$
        assertEquals("  [12]", descriptor.getSuffix()); //$NON-NLS-1$
    }

    @Test
    public void secondFormatAddsToTheFirst() {
        // the descriptor decorates a share root twice: with its flags, then with its workspace
        DecorationDescriptor descriptor = new DecorationDescriptor();
        Map<String, String> bindings = new HashMap<String, String>();
        bindings.put("ignore_flag", "~"); //$NON-NLS-1$ //$NON-NLS-2$
        bindings.put("workspace_name", "My Workspace"); //$NON-NLS-1$ //$NON-NLS-2$
        bindings.put("component_name", "Core"); //$NON-NLS-1$ //$NON-NLS-2$

        DecoratorConfiguration.decorate(descriptor, "{name}{ignore_flag}", bindings); //$NON-NLS-1$
        DecoratorConfiguration.decorate(descriptor, "{name} ({workspace_name} - {component_name})", bindings); //$NON-NLS-1$

        assertNull(descriptor.getPrefix());
        assertEquals("~ (My Workspace - Core)", descriptor.getSuffix()); //$NON-NLS-1$
    }
}
