package com.ibm.team.scm.svn.rcp.ui.internal.importz;

/**
 * The user name and password used to reach a Subversion repository. One instance is shared
 * between the import and the password dialog, which writes what the user types into it, so a
 * retry uses the values entered last. Either value is null until it is given.
 */
public class Credentials {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
