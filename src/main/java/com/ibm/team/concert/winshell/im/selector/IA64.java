/*
 * OsArch implementation for the ia64 architecture that returns the name "ia64" and a fixed
 * registry key string for each of the three runtime versions.
 */
package com.ibm.team.concert.winshell.im.selector;

/**
 * 64bit Intel O/S architecture details.
 * 
 */
class IA64 implements OsArch {
    public String GetArch() {
        return "ia64";
    }

    public String Get2008RuntimeKey() {
        return "{2B547B43-DB50-3139-9EBE-37D419E0F5FA}";
    }

    public String Get2010RuntimeKey() {
        return "{C1A35166-4301-38E9-BA67-02823AD72A1B}";
    }

    public String Get2008SP1RuntimeKey() {
        return "{5827ECE1-AEB0-328E-B813-6FC68622C1F9}";
    }
}
