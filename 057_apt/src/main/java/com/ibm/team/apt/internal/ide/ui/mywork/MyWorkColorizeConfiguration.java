/*
 * Adds an enabled flag to a colorize rule and stores it in the rule's saved state next to the
 * inherited values. Copies keep the flag.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizeConfiguration;
import com.ibm.team.foundation.common.util.IMemento;

import org.eclipse.swt.graphics.RGB;

public class MyWorkColorizeConfiguration extends ColorizeConfiguration {

    private static final String KEY_ENABLED = "enabled"; //$NON-NLS-1$

    private boolean fEnabled = true;
    
    public MyWorkColorizeConfiguration() {
        super();
    }
    
    /**
     * Creates a fully set rule with the given priority, label, query expression and color. It
     * starts enabled through the field's default.
     */
    MyWorkColorizeConfiguration(int priority, String label, String query, RGB color) {
        super();
        setPriority(priority);
        setLabel(label);
        setExpression(query);
        setColor(color);
    }

    protected MyWorkColorizeConfiguration(MyWorkColorizeConfiguration other) {
        super(other);
        fEnabled = other.fEnabled;
    }

    public boolean isEnabled() {
        return fEnabled;
    }
    
    public void setEnabled(boolean enabled) {
        fEnabled = enabled;
    }

    /**
     * The flag is written as the integer 1 for enabled and 0 for disabled.
     */
    public void saveState(IMemento memento) {
        super.saveState(memento);
        memento.putInteger(KEY_ENABLED, fEnabled ? 1 : 0);
    }
    
    public void readState(IMemento memento) {
        super.readState(memento);
        Integer enabled = memento.getInteger(KEY_ENABLED);
        // Any non-zero value reads as enabled. A memento without the key yields a disabled rule,
        // not the default of true.
        fEnabled = enabled != null ? enabled.intValue() != 0 : false;
    }

   
}
