/*
 * Answers property tests for handler expressions in the change summary. Item entries report
 * whether they are complete, a file, a symbolic link or deleted, and the view reports whether it
 * has a context. Any other receiver or property, including hasContext asked of an item, yields
 * false.
 */
package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Property tester that provides custom properties for the handlers defined in the plugin xml.
 */
public class ChangeSummaryPropertyTester extends PropertyTester {
	private static final String IS_FILE_PROPERTY = "isFile"; //$NON-NLS-1$
	private static final String IS_COMPLETE_PROPERTY = "isComplete"; //$NON-NLS-1$
	private static final String HAS_CONTEXT_PROPERTY = "hasContext"; //$NON-NLS-1$
	private static final String IS_SYMLINK_PROPERTY = "isSymlink"; //$NON-NLS-1$
	private static final String IS_DELETED_PROPERTY = "isDeleted"; //$NON-NLS-1$

	/**
	 * args and expectedValue are not read, so the result is only the property's current value. For
	 * example, isDeleted is true exactly when the entry has no estimated final state.
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (receiver instanceof CombinedChangeSetsItemEntry) {
			CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry) receiver;
			if (property.equals(IS_COMPLETE_PROPERTY)) {
				return !entry.isIncomplete();
			} else if (property.equals(IS_FILE_PROPERTY)) {
				return entry.getVersionableHandle() instanceof IFileItemHandle;
			} else if (property.equals(IS_SYMLINK_PROPERTY)) {
				return entry.getVersionableHandle() instanceof ISymbolicLinkHandle;
			} else if (property.equals(IS_DELETED_PROPERTY)) {
				if (entry.getEstimatedFinalState() == null) {
					return true;
				}
				return false;
			}
		} else if (receiver instanceof ChangeSummaryView) {
			if (property.equals(HAS_CONTEXT_PROPERTY)) {
				if (((ChangeSummaryView) receiver).getContext() != null) {
					return true;
				}
				return false;
			}
		}
		return false;
	}
}
