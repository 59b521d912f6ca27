/*
 * Defines an editable set of environment variables that can be copied with clone and flattened
 * into NAME=value strings.
 */
package com.ibm.adrenaline.core.launcher;

import java.util.Map;

public interface IEnvironment extends Cloneable {
    Map<String, String> getEnvironmentMap();
    String getValue(String name);
    void setValue(String name, String value);
    void removeVariable(String name);
    boolean containsVariable(String name);
    String[] toStringArray();
    IEnvironment clone();
}
