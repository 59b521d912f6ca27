/*
 * Adds install, dirty tracking and markClean to the shared Ant snippet model for client-side use.
 */
package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.systemdefinition.common.model.IAntSnippetModel;

public interface IAntSnippetClientModel extends IAntSnippetModel {
    public void install();
    
    public void markClean();
    
    public boolean isDirty();

}
