/*
 * Factory named by a class attribute that returns a new GeneralEngineConfigurationEditor for the
 * given element id and section heading.
 */
package com.ibm.team.build.internal.ui.editors.buildengine;

import com.ibm.team.build.ui.editors.buildengine.AbstractEngineConfigurationElementEditor;
import com.ibm.team.build.ui.editors.buildengine.IEngineConfigurationElementEditorFactory;

public class GeneralEngineConfigurationEditorFactory implements IEngineConfigurationElementEditorFactory {
    
    public AbstractEngineConfigurationElementEditor createElementEditor(String configurationElementId, String sectionHeading) {
        // A new editor is built on every call, and the factory itself holds no state.
        return new GeneralEngineConfigurationEditor(configurationElementId, sectionHeading);
    }
}
