/*
 * A ResultWorkItemAspectEditor subclass that only passes its aspect id to the superclass.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

public class DeploymentResultWorkItemAspectEditor extends ResultWorkItemAspectEditor {

  public DeploymentResultWorkItemAspectEditor(String processAspectId) {
    super(processAspectId);
  }
  
}
