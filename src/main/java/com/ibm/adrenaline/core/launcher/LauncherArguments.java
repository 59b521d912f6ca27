package com.ibm.adrenaline.core.launcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage class for command line arguments to a given ILauncher.
 * 
 */
public class LauncherArguments implements ILauncherArguments {
    private List<String> args;

    /**
     * Create an empty LauncherArguments object to which arguments can be added
     */
    public LauncherArguments() {
        args = new ArrayList<String>();
    }

    /** 
     * Create an LauncherArguments object with the supplied list. The supplied
     * list will be cloned to an ArrayList and any null values will be
     * cropped out.     
     *
     * @param args a list of strings or null to be cloned
     */
    public LauncherArguments(List<String> args) {
        // List.remove(Object) drops only the first match, so the loop repeats until every null is
        // gone.
        this.args = args == null ? new ArrayList<String>()
                                 : new ArrayList<String>(args);
		while (this.args.remove(null));
    }

    protected LauncherArguments(LauncherArguments launcherArguments) {
        args = new ArrayList<String>(launcherArguments.args);
    }

    /**
     * Gets a copy of the arguments as a list of strings.
     *
     * @return a list of strings
     */
    public List<String> getArguments() {
        // Returns a copy; changing it does not affect this object.
        return new ArrayList<String>(args);
    }

    /**
     * Add an argument to this object.
     * 
     * @param arg an argument to add
     */
    public void add(String arg) {
        // Rejecting null keeps the list free of nulls.
        if (arg == null) throw new NullPointerException();

        args.add(arg);
    }

    /**
     * Remove the first instance of the specified argument from this object.
     *
     * @param arg the argument to remove
     */
    public void remove(String arg) {
        args.remove(arg);
    }

    public boolean contains(String arg) {
        return args.contains(arg);
    }

    public String toString() {
        String output = "";
        boolean first = true;
        for (String arg : args) {
            // Arguments are joined with single spaces and no quoting, so ["a", "b c"] prints as "a
            // b c".
            if (first) first = false; else output += " ";
            output += arg;
        }
        return output;
    }

    public LauncherArguments clone() {
        return new LauncherArguments(this);
    }
}
