/*
 * Packaging variant of ResultWorkItemAspectEditor that only forwards the process aspect id to its
 * superclass constructor.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

public class PackagingResultWorkItemAspectEditor extends ResultWorkItemAspectEditor {
   
    public PackagingResultWorkItemAspectEditor(String processAspectId) {
        super(processAspectId);
    }
   
}
