/*
 * An ordered, editable list of command-line arguments that can be copied with clone.
 */
package com.ibm.adrenaline.core.launcher;

import java.util.List;

public interface ILauncherArguments {

    public List<String> getArguments();
    public void add(String arg);
    public void remove(String arg);
    boolean contains(String arg);
    public ILauncherArguments clone();

}
