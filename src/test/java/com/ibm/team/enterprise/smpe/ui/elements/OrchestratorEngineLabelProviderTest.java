package com.ibm.team.enterprise.smpe.ui.elements;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildEngine;

public class OrchestratorEngineLabelProviderTest {

    private static IBuildEngine engineWith(String... elementIds) {
        IBuildEngine engine = BuildItemFactory.createBuildEngine();
        for (String elementId : elementIds) {
            engine.setConfigurationProperty(elementId, "p", "v"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return engine;
    }

    @Test
    public void typeColumnNamesTheEngineKind() {
        OrchestratorEngineLabelProvider provider = new OrchestratorEngineLabelProvider();
        assertEquals("RBA", provider.getColumnText(engineWith("com.ibm.rational.brinonix.buildagent"), 1)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("RBF", provider.getColumnText(engineWith("com.ibm.rational.connector.brinonix.engine"), 1)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("HDN", provider.getColumnText(engineWith("com.ibm.rational.connector.hudson.engine"), 1)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("JBE", provider.getColumnText(engineWith("com.ibm.team.build.engine.general"), 1)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void definitionElementsAndTemplateIdsDoNotMakeAnEngineKind() {
        // The BrinoNix and Hudson definitions' elements and the build agent engine's template id
        // are no engine elements.
        OrchestratorEngineLabelProvider provider = new OrchestratorEngineLabelProvider();
        assertEquals("JBE", provider.getColumnText(engineWith("com.ibm.rational.brinonix.buildagent.engine", //$NON-NLS-1$ //$NON-NLS-2$
                "com.ibm.rational.connector.brinonix", "com.ibm.rational.connector.hudson"), 1)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void buildAgentWinsOverBrinoNix() {
        OrchestratorEngineLabelProvider provider = new OrchestratorEngineLabelProvider();
        assertEquals("RBA", provider.getColumnText(engineWith("com.ibm.rational.connector.brinonix.engine", //$NON-NLS-1$ //$NON-NLS-2$
                "com.ibm.rational.brinonix.buildagent"), 1)); //$NON-NLS-1$
    }
}
