/*
 * Answers property tests for the change summary: isComplete, isFile, isSymlink and isDeleted for
 * item entries, and hasContext for the view. The args and expected value are not consulted, and
 * any other receiver or property gives false.
 */
package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;

import org.eclipse.core.expressions.PropertyTester;

public class ChangeSummaryPropertyTester extends PropertyTester {

    private static final String IS_FILE_PROPERTY = "isFile"; //$NON-NLS-1$
    private static final String IS_COMPLETE_PROPERTY = "isComplete"; //$NON-NLS-1$
    private static final String HAS_CONTEXT_PROPERTY = "hasContext"; //$NON-NLS-1$
    private static final String IS_SYMLINK_PROPERTY = "isSymlink"; //$NON-NLS-1$
    private static final String IS_DELETED_PROPERTY = "isDeleted"; //$NON-NLS-1$

    /* (non-Javadoc)
     * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[], java.lang.Object)
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (receiver instanceof CombinedChangeSetsItemEntry) {
            CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry)receiver;
            // isComplete mirrors isComparable, so it is false for disjoint entries.
            if (property.equals(IS_COMPLETE_PROPERTY)) {
                return entry.isComparable();
            } else if (property.equals(IS_FILE_PROPERTY)) {
                return entry.getVersionableHandle() instanceof IFileItemHandle;
            } else if (property.equals(IS_SYMLINK_PROPERTY)) {
                return entry.getVersionableHandle() instanceof ISymbolicLinkHandle;
            } else if (property.equals(IS_DELETED_PROPERTY)) {
                // An entry counts as deleted when it has no estimated final state.
                if (entry.getEstimatedFinalState() == null) {
                    return true;
                }
                return false;
            }
        }
        
        if (receiver instanceof ChangeSummaryView) {
            if (property.equals(HAS_CONTEXT_PROPERTY)) {
                ChangeSummaryView view = (ChangeSummaryView) receiver;
                // hasContext is true exactly when the view currently holds a non-null context.
                if (view.getContext() != null) {
                    return true;
                }
                return false;
            }            
        }
        
        return false;
    }

}
