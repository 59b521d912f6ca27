/*
 * Fallback OsArch implementation that reports the architecture as "unknown" and returns null for
 * each of the three runtime keys.
 */
package com.ibm.team.concert.winshell.im.selector;

/**
 * Default O/S Architecture detector implementation.
 * 
 */
class Default implements OsArch {
    public String GetArch() {
        return "unknown";
    }

    public String Get2008RuntimeKey() {
        return null;
    }

    public String Get2010RuntimeKey() {
        return null;
    }

    public String Get2008SP1RuntimeKey() {
        return null;
    }
}
