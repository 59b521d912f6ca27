/*
 * Maps elements to the configuration UI registered for each. Callers check canConfigure first,
 * then use the UI to get an element's text, open its configuration on a shell, or get its drawing
 * strategy.
 */
package com.ibm.team.apt.internal.ide.ui.jface;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

public class ConfigurationUIProvider {

    /**
     * Keys use the element's equals and hashCode, so registering an equal element again replaces
     * the earlier UI.
     */
    private final HashMap<Object, IConfigurationUI> fConfigurationUIs;

    public ConfigurationUIProvider() {
        fConfigurationUIs = new HashMap<Object, IConfigurationUI>();
    }

    public boolean canConfigure(Object element) {
        return fConfigurationUIs.containsKey(element);
    }

    public IConfigurationUI getConfigureUI(Object element) {
        return fConfigurationUIs.get(element);
    }

    public void register(Object element, IConfigurationUI configurationUi) {
        fConfigurationUIs.put(element, configurationUi);
    }

    public interface IConfigurationUI {

        public String getText(Object element);

        public void configure(Object element, Shell shell);

        public CheckboxListViewer.IDrawingStrategy getDrawingStrategy(Object element);
    }
}
