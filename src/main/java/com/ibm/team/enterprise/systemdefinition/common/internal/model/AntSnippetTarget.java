package com.ibm.team.enterprise.systemdefinition.common.internal.model;

/**
 * The target an Ant snippet forms when it is run: the model holds one after each parse of a well
 * formed snippet, and none when the snippet is not well formed.
 */
public class AntSnippetTarget {

}
