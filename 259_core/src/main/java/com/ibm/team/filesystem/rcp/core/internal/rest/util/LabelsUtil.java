/*
 * Turns conflict items, logical changes, local changes and per-component sync counts into display
 * strings drawn from the Messages bundle. Numeric codes from the model select a message: item
 * type, change kind, conflict type and local change type. A local flag then picks between a paired
 * local and remote wording. Several public methods take an html flag and pass their result through
 * html(String, boolean), which escapes angle brackets only when that flag is set. The nested
 * ContentDescription class totals counts across IComponentSyncContext arrays and joins them into
 * one summary line, and no method keeps state between calls.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * All members are static, so callers use the class without creating an instance.
 */
public class LabelsUtil {

	public static final String CONTENT_THREADS_PREFERENCE = "content_threads"; //$NON-NLS-1$
	public static final String AUTO_COMMIT_PREFERENCE = "auto commit"; //$NON-NLS-1$
	public static final boolean AUTO_COMMIT_PREFERENCE_DEFAULT = false;

	public static final String FILESYSTEM_IDE_UI_PLUGIN_ID = "com.ibm.team.filesystem.ide.ui";

	/**
	 * Chooses a short label from the item's getType() first and, only for item type 1, also from
	 * the logical change. Item type 3 and an item type 1 whose change kind is not 1 both end on
	 * message 113. Example: item type 1 with kind 1 and conflict type 9 gives message 0, conflict
	 * type 4 gives message 111, and conflict type 11 falls to the default and gives message 112.
	 */
	public static String getConflictType(IConflictItem conflictItem, boolean html) {
		String label;
        ILogicalChange logical = conflictItem.getLogicalChange();
        switch (conflictItem.getType()) {
	        case 1 : {
	    		if (logical.kind() == 1) {
	    			// The cast relies on every change whose kind() is 1 implementing
	    			// ILogicalConflict; any other object would throw ClassCastException here.
	    			int type = ((ILogicalConflict)logical).conflictType();
	    			switch (type) {
	    			case 1:
	    			case 2:
	    			case 3:
	    			case 4:
	    			case 5:
	    			case 6:
	    			case 7:
	    			case 8:
	    			case 10:
	    				label = Messages.FilesystemHTMLGenerator_111;
	    				break;
	    			case 9:
	    				label = Messages.FilesystemHTMLGenerator_0; 
	    				break;
	    			default:
	    				label = Messages.FilesystemHTMLGenerator_112; 
	    			}
	    		} else {
	    			label = Messages.FilesystemHTMLGenerator_113;
	    		}
	            break;
            }
	        case 2 : {
	        	label = Messages.FilesystemHTMLGenerator_114;
	            break;
            }
	        case 3 : {
	        	label = Messages.FilesystemHTMLGenerator_113;
	            break;
            }
	        default : {
	        	label = Messages.FilesystemHTMLGenerator_115; 
	            break;
            }
        }
        return label;
	}

	public static String getConflictInformation(IConflictItem conflictItem, boolean local, boolean html) {
        return getConflictInformation(conflictItem.getLogicalChange(), local, html);
	}

	/**
	 * Picks a label in three tiers: the change kind, then the conflict type or change type test,
	 * then the local flag. The local flag selects the first of each message pair when true and the
	 * second otherwise. Conflict types 1, 9 and 6 use one message whatever the flag, and any kind
	 * other than 1, 2 or 3 gives message 160.
	 */
	public static String getConflictInformation(ILogicalChange logical, boolean local, boolean html) {
		String label;
		if (logical.kind() == 1) {
			ILogicalConflict conflict = (ILogicalConflict) logical;
			switch (conflict.conflictType()) {
			case 2:
				label = local ? Messages.FilesystemHTMLGenerator_117 : Messages.FilesystemHTMLGenerator_118;
				break;
			case 3:
				label = local ? Messages.FilesystemHTMLGenerator_119 : Messages.FilesystemHTMLGenerator_120;
				break;
			case 5:
				label = local ? Messages.FilesystemHTMLGenerator_121 : Messages.FilesystemHTMLGenerator_122;
				break;
			case 4:
				label = local ? Messages.FilesystemHTMLGenerator_123 : Messages.FilesystemHTMLGenerator_124;
				break;
			case 1:
				label = Messages.FilesystemHTMLGenerator_116;
				break;
			case 10:
				label = local ? Messages.FilesystemHTMLGenerator_125 : Messages.FilesystemHTMLGenerator_126;
				break;
			case 9:
				label = Messages.FilesystemHTMLGenerator_127;
				break;
			case 7:
				label = local ? Messages.FilesystemHTMLGenerator_128 : Messages.FilesystemHTMLGenerator_129;
				break;
			case 8:
				label = local ? Messages.FilesystemHTMLGenerator_130 : Messages.FilesystemHTMLGenerator_131;
				break;
			case 6:
				label = Messages.FilesystemHTMLGenerator_132;
				break;
			default:
				label = Messages.FilesystemHTMLGenerator_133;
			}
		} else if (logical.kind() == 2) {
			// Tests run in the order 1, 2, 12, 4, 8, 16, and the first that passes picks the
			// label. A change passing more than one test gets the earlier one, so reordering these
			// branches changes results. When none pass, the local flag still picks between
			// messages 144 and 145.
			if (logical.isChangeType(1)) {
				label = local ? Messages.FilesystemHTMLGenerator_134 : Messages.FilesystemHTMLGenerator_135;
			} else if (logical.isChangeType(2)) {
				label = local ? Messages.FilesystemHTMLGenerator_136 : Messages.FilesystemHTMLGenerator_137;
			} else if (logical.isChangeType(12)) {
				label = local ? Messages.FilesystemHTMLGenerator_138 : Messages.FilesystemHTMLGenerator_139;
			} else if (logical.isChangeType(4)) {
				label = Messages.FilesystemHTMLGenerator_140;
			} else if (logical.isChangeType(8)) {
				label = local ? Messages.FilesystemHTMLGenerator_141 : Messages.FilesystemHTMLGenerator_142;
			} else if (logical.isChangeType(16)) {
				label = Messages.FilesystemHTMLGenerator_143;
			} else {
				label = local ? Messages.FilesystemHTMLGenerator_144 : Messages.FilesystemHTMLGenerator_145;
			}
		} else if (logical.kind() == 3) {
			// Uses the same order of tests as the kind 2 branch, but here every outcome, including
			// types 4 and 16, has separate local and remote messages.
			if (logical.isChangeType(1)) {
				label = local ? Messages.FilesystemHTMLGenerator_146 : Messages.FilesystemHTMLGenerator_147;
			} else if (logical.isChangeType(2)) {
				label = local ? Messages.FilesystemHTMLGenerator_148 : Messages.FilesystemHTMLGenerator_149;
			} else if (logical.isChangeType(12)) {
				label = local ? Messages.FilesystemHTMLGenerator_150 : Messages.FilesystemHTMLGenerator_151;
			} else if (logical.isChangeType(4)) {
				label = local ? Messages.FilesystemHTMLGenerator_152 : Messages.FilesystemHTMLGenerator_153;
			} else if (logical.isChangeType(8)) {
				label = local ? Messages.FilesystemHTMLGenerator_154 : Messages.FilesystemHTMLGenerator_155;
			} else if (logical.isChangeType(16)) {
				label = local ? Messages.FilesystemHTMLGenerator_156 : Messages.FilesystemHTMLGenerator_157;
			} else {
				label = local ? Messages.FilesystemHTMLGenerator_158 : Messages.FilesystemHTMLGenerator_159;
			}
		} else {
			label = Messages.FilesystemHTMLGenerator_160;
		}
		
		return label;
	}

	/**
	 * The monitor is passed straight to the item's local path lookup, and the returned path is
	 * escaped only when html is true.
	 */
	public static String getConflictLocalResource(IConflictItem conflictItem, boolean html, IProgressMonitor monitor) {
        return html(conflictItem.getLocalPath(monitor), html);
	}

	/**
	 * Asks the item for its full path with the flag set to true, then escapes it when html is set.
	 */
	public static String getConflictAcceptedResource(IConflictItem conflictItem, boolean html, IProgressMonitor monitor) {
        return html(conflictItem.getFullPath(true, monitor), html);
	}
	
	public static String getDetails(IConflictItem conflict, boolean local, boolean html) {
		return getDetails(conflict.getLogicalChange(), local, html);
	}
	
	/**
	 * On the local side only a conflict's selected modifications count, so a local call for any
	 * non-conflict change reports neither properties nor content, and formatDetails returns its
	 * initial value. The remote side asks the change directly through isModificationChange. Codes
	 * 11 and 4 decide the properties flag and the content flag respectively.
	 */
	public static String getDetails(ILogicalChange logical, boolean local, boolean html) {
		boolean hasProperties;
		boolean hasContent;
		if (local) {
			if (logical.kind() == 1) {
				ILogicalConflict conflict = (ILogicalConflict) logical;
				hasProperties = conflict.isSelectedModificationChange(11);
				hasContent = conflict.isSelectedModificationChange(4);
			} else {
				hasProperties = false;
				hasContent = false;
			}
		} else {
			hasProperties = logical.isModificationChange(11);
			hasContent = logical.isModificationChange(4);
		}
		return formatDetails(hasProperties, hasContent, html);
	}

	/**
	 * Both flags give message 162, properties alone give 163 and content alone gives 164; with
	 * neither set the string stays as initialised. The chosen text is escaped when html is true.
	 */
	private static String formatDetails(boolean hasProperties, boolean hasContent, boolean html) {
		String details = ""; //$NON-NLS-1$
		if (hasProperties && hasContent) {
			details = Messages.FilesystemHTMLGenerator_162;
		} else if (hasProperties) {
			details = Messages.FilesystemHTMLGenerator_163;
		} else if (hasContent) {
			details = Messages.FilesystemHTMLGenerator_164;
		}
		return html(details, html);
	}
		
	/**
	 * Chooses a template from the change type and binds the last segment of the path into it.
	 * Types 8, 9, 40 and 41 instead compare the counterpart's path with the resulting path. The
	 * whole bound label, file names included, is escaped at the end when html is true, so a name
	 * containing < comes out with &lt;.
	 */
	public static String getLocalChangeInformation(ILocalChange change, boolean html) {
        String label;
        switch (change.getType()) {
	        case 2 : {
	        	label = NLS.bind(Messages.FilesystemHTMLGenerator_171, change.getPath().lastSegment()); 
	            break;
            }
	        case 4 : {
	        	label = NLS.bind(Messages.FilesystemHTMLGenerator_172, change.getPath().lastSegment()); 
	            break;
            }
	        case 1: // fall through
	        case 32: // fall through
	        case 33: { 
	        	label = NLS.bind(Messages.FilesystemHTMLGenerator_173, change.getPath().lastSegment()); 
	            break;
            }
	        case 8 : {
	        	// The before path comes from the counterpart and the after path from
	        	// getResultingPath. The last before segment is read by index, so an empty before
	        	// path would throw ArrayIndexOutOfBoundsException.
	        	String[] segmentsBefore = change.getCounterpart().getPath().segments();
	    		String[] segmentsAfter= change.getResultingPath().segments();
	    		String oldFileName = segmentsBefore[segmentsBefore.length - 1];
	    		// When getDescription returns 3 the template gets the old folder path and the old
	    		// name, when it returns 2 only the old name, and when it returns 1 only the old
	    		// path. Example: src/a.txt to src/b.txt gives 2, so message 166 is bound with
	    		// a.txt.
	    		switch(getDescription(segmentsBefore, segmentsAfter)) {
	    		case 3:
	    			label = NLS.bind(Messages.FilesystemHTMLGenerator_167, ComponentSyncUtil.toString(segmentsBefore, true), oldFileName);
	    			break;
	    		case 2:
	    			label = NLS.bind(Messages.FilesystemHTMLGenerator_166, oldFileName);
	    			break;
	    		case 1:
	    			label = NLS.bind(Messages.FilesystemHTMLGenerator_165, ComponentSyncUtil.toString(segmentsBefore, true));
	    			break;
	    		default:
	    			label = NLS.bind(Messages.FilesystemHTMLGenerator_174, change.getPath().lastSegment()); 
	    		}
	            break;
            }
	        case 9:
	        case 40:
	        case 41: {
	        	// Uses the same path comparison as type 8, with messages 168 to 170 in place of
	        	// 165 to 167.
	        	String[] segmentsBefore = change.getCounterpart().getPath().segments();
	    		String[] segmentsAfter= change.getResultingPath().segments();
	    		String oldFileName = segmentsBefore[segmentsBefore.length - 1];
	    		switch(getDescription(segmentsBefore, segmentsAfter)) {
	    		case 3:
	    			label = NLS.bind(Messages.FilesystemHTMLGenerator_170, ComponentSyncUtil.toString(segmentsBefore, true), oldFileName);
	    			break;
	    		case 2:
	    			label = NLS.bind(Messages.FilesystemHTMLGenerator_169, oldFileName);
	    			break;
	    		case 1:
	    			label = NLS.bind(Messages.FilesystemHTMLGenerator_168, ComponentSyncUtil.toString(segmentsBefore, true));
	    			break;
	    		default:
	    			label = NLS.bind(Messages.FilesystemHTMLGenerator_174, change.getPath().lastSegment()); 
	    		}
	            break;
            }
	        default : {
	        	label = NLS.bind(Messages.FilesystemHTMLGenerator_174, change.getPath().lastSegment()); 
	            break;
            }
        }
        return html(label, html);
	}

	/**
	 * Escapes only when htmlMode is true; otherwise the input is returned as given.
	 */
	static String html(String html, boolean htmlMode) {
        return htmlMode ? html(html) : html;
    }
	
	/**
	 * replaceAll takes a regular expression, but < and > have no special meaning in one, so each
	 * is replaced literally. Example: a<b>c becomes a&lt;b&gt;c. Only angle brackets are changed,
	 * and a null argument throws NullPointerException.
	 */
	public static String html(String html) {
        return html.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

	/**
	 * Builds a hint from a base message plus a shared suffix chosen by conflict type: message 85
	 * for some types and message 86 for others. Item types 2 and 3 return fixed messages. An item
	 * type 1 whose change is not a conflict, and every other item type, leave the switch and reach
	 * the final return.
	 */
	public static String getResolveHint(IConflictItem conflictItem, boolean html) {
        ILogicalChange logical = conflictItem.getLogicalChange();
        // Read only for conflict type 1, where a file item gets message 89 appended after the
        // structure suffix.
        boolean isFile = logical.item() instanceof IFileItemHandle;
        String structureResolution = Messages.FilesystemHTMLGenerator_85; 
        String contentMultipleResolution = Messages.FilesystemHTMLGenerator_86; 
        switch (conflictItem.getType()) {
	        case 3 : {
	        	return Messages.FilesystemHTMLGenerator_99;
            }
	        case 2 : {
	        	return Messages.FilesystemHTMLGenerator_100;
            }
	        case 1 : {
	    		if (logical.kind() != 1) {
	    			// This break leaves the outer switch rather than a loop, so control reaches
	    			// the final return.
	    			break;
	    		}
	    		int type = ((ILogicalConflict)logical).conflictType();
	    		switch (type) {
	    		case 8:
	    			return Messages.FilesystemHTMLGenerator_93 + contentMultipleResolution;
	    			
	    		case 7:
	    			return Messages.FilesystemHTMLGenerator_95 + structureResolution;
	    			
	    		case 5:
	    			return Messages.FilesystemHTMLGenerator_94 + contentMultipleResolution;
	    			
	    		case 4:
	    			return Messages.FilesystemHTMLGenerator_96 + contentMultipleResolution;
	    			
	    		case 1: {
	    			String explanation = Messages.FilesystemHTMLGenerator_88 + structureResolution;
	    			if (isFile) {
	    				explanation = explanation + Messages.FilesystemHTMLGenerator_89;
	    			}
	    			return explanation;
	    		}
	    			
	    		case 3:
	    			return Messages.FilesystemHTMLGenerator_90 + structureResolution;
	    			
	    		case 10:
	    			return Messages.FilesystemHTMLGenerator_92 + contentMultipleResolution;
	    			
	    		case 2:
	    			return Messages.FilesystemHTMLGenerator_91 + structureResolution;
	    			
	    		case 6:
	    			return Messages.FilesystemHTMLGenerator_97 + contentMultipleResolution;
	    			
	    		// Conflict type 9 and unknown conflict types return their message with no suffix.
	    		case 9:
	    			return Messages.FilesystemHTMLGenerator_87;
	    			
	    		default:
	    			return Messages.FilesystemHTMLGenerator_98;
	    		}
            }
	        default:
	        	break;
        }
        // Reached for an item type 1 without a conflict and for item types other than 1, 2 and 3.
        return "";
    }

	/**
	 * Compares two non-empty segment arrays. Equal basenames give 1 even when the folders differ.
	 * Otherwise the result is 2 only if both arrays have the same length and every parent segment
	 * is equal, and 3 in all other cases. Examples: [src, a.txt] to [lib, a.txt] gives 1, [src,
	 * a.txt] to [src, b.txt] gives 2, [src, a.txt] to [lib, b.txt] gives 3, and [a.txt] to [src,
	 * b.txt] gives 3 because the lengths differ.
	 */
	public static int getDescription(String segmentsBefore[], String segmentsAfter[]) {
		
		// 1 : basename unchanged
		// 2 : only the basename changed
		// 3 : both the folder and the basename changed
		
		String oldFileName = segmentsBefore[segmentsBefore.length - 1];
		String newFileName= segmentsAfter[segmentsAfter.length - 1];
		// same basename
		if (oldFileName.equals(newFileName)) {
			return 1;
		}
		boolean isSimple = false;
		if (segmentsBefore.length == segmentsAfter.length) {
			isSimple = true;
			// The loop stops one short of the end because the last segments are already known to
			// differ.
			for (int i = 0; i < segmentsBefore.length - 1; i++) {
				if (!segmentsBefore[i].equals(segmentsAfter[i])) {
					isSimple = false;
					break;
				}
			}
		}
		
		return isSimple ? 2 : 3;
	}
	
    /**
     * Builds summary lines of change counts: the per-context method totals the counts and the
     * nine-argument method formats them.
     */
    public static class ContentDescription {

		/**
		 * Returned when there are no contexts at all.
		 */
		public static final String NO_CONTEXT = ""; //$NON-NLS-1$

		public static String noContextsDescription() {
			return NO_CONTEXT;
		}

		/**
		 * An empty array returns NO_CONTEXT at once, so the noChanges message is never used for
		 * it; a non-empty array is counted and then formatted.
		 */
		public static String getDescription(IComponentSyncContext contexts[],
				boolean noChanges) {
			if (contexts.length == 0) {
				return noContextsDescription();
			}
			return ContentDescription.getChangesCountDescription(contexts,
					noChanges);
		}

		/**
		 * Return the description of the specified baseline and change counts.
		 * 
		 * @param numBaselineIncomingBatches
		 *            the number of baselines
		 * @param numIncomingChanges
		 *            the number of changes
		 */
		public static String getChangesCountDescription(
				int numBaselineIncomingBatches, int numIncomingChanges,
				boolean noChanges) {
			// Each nonzero count adds a singular message when it is 1 and a bound plural message
			// otherwise, so a negative count takes the plural form. With both counts zero and
			// noChanges true the result is message 12; with noChanges false it stays as
			// initialised.
			String changeDescription = ""; //$NON-NLS-1$
			boolean addedDesc = false;
			if (numBaselineIncomingBatches != 0) {
				changeDescription += numBaselineIncomingBatches == 1 ? Messages.LocalConfiguration_6
						: NLS.bind(
								Messages.LocalConfiguration_7,
								numBaselineIncomingBatches);
				addedDesc = true;
			}
			if (numIncomingChanges != 0) {
				if (addedDesc) {
					// addedDesc can only be true here when baselines were added, so this always
					// joins with " + ". Example: 2 baselines and 3 changes give message 7 bound to
					// 2, then " + ", then message 11 bound to 3.
					changeDescription += numBaselineIncomingBatches != 0 ? " + " : ", "; //$NON-NLS-1$ //$NON-NLS-2$
				}
				changeDescription += numIncomingChanges == 1 ? Messages.LocalConfiguration_10
						: NLS.bind(
								Messages.LocalConfiguration_11,
								numIncomingChanges);
			}
			if (noChanges && changeDescription.length() == 0) {
				changeDescription = Messages.LocalConfiguration_12;
			}
			return changeDescription;
		}

		/**
		 * Return the description of the specified change counts.
		 * 
		 * @param numLocalChanges
		 *            the number of pending local changes
		 * @param numIncomingBaselineBatches
		 *            the number of incoming baselines
		 * @param numIncomingChanges
		 *            the number of incoming changes
		 * @param numOutgoingBaselineBatches
		 *            the number of outgoing baselines
		 * @param numOutgoingChanges
		 *            the number of outgoing changes
		 * @param numConflictChanges
		 *            the number of conflicts
		 * @param numCollisionChanges
		 *            the number of collisions
		 * @param numComponentChanges
		 *            the number of component changes
		 */
		public static String getChangesCountDescription(int numLocalChanges,
				int numIncomingBaselineBatches, int numIncomingChanges,
				int numOutgoingBaselineBatches, int numOutgoingChanges,
				int numConflictChanges, int numCollisionChanges, int numComponentChanges, boolean noChanges) {
			String changeDescription = ""; //$NON-NLS-1$
			boolean addedDesc = false;
			// When either shared ComponentSyncModel flag is set, the degraded text leads the line
			// before any counts.
			if (ComponentSyncModel.DEGRADED_NOCHANGES || ComponentSyncModel.DEGRADED_NOWORKITEMS) {
				changeDescription += Messages.LocalConfiguration_39;
				addedDesc = true;
			}
			// The local count always uses the bound form, with no singular case, and is appended
			// without a separator.
			if (numLocalChanges != 0) {
				changeDescription += NLS.bind(Messages.LocalConfiguration_14, numLocalChanges);
				addedDesc = true;
			}
			// From here on, each nonzero count is preceded by ", " once anything has been added. A
			// change count instead uses " + " when its matching baseline count was nonzero.
			// Example: incoming baselines 1, incoming changes 4, outgoing changes 2 and conflicts
			// 1 give message 16, " + ", message 21 bound to 4, ", ", message 28 bound to 2, ", ",
			// then message 30.
			if (numIncomingBaselineBatches != 0) {
				if (addedDesc) {
					changeDescription += ", "; //$NON-NLS-1$
				}
				changeDescription += numIncomingBaselineBatches == 1 ? Messages.LocalConfiguration_16
						: NLS.bind(
								Messages.LocalConfiguration_17,
								numIncomingBaselineBatches);
				addedDesc = true;
			}
			if (numIncomingChanges != 0) {
				if (addedDesc) {
					changeDescription += numIncomingBaselineBatches != 0 ? " + " : ", "; //$NON-NLS-1$ //$NON-NLS-2$
				}
				changeDescription += numIncomingChanges == 1 ? Messages.LocalConfiguration_20
						: NLS.bind(
								Messages.LocalConfiguration_21,
								numIncomingChanges);
				addedDesc = true;
			}
			if (numOutgoingBaselineBatches != 0) {
				if (addedDesc) {
					changeDescription += ", "; //$NON-NLS-1$
				}
				changeDescription += numOutgoingBaselineBatches == 1 ? Messages.LocalConfiguration_23
						: NLS.bind(
								Messages.LocalConfiguration_24,
								numOutgoingBaselineBatches);
				addedDesc = true;
			}
			if (numOutgoingChanges != 0) {
				if (addedDesc) {
					changeDescription += numOutgoingBaselineBatches != 0 ? " + " : ", "; //$NON-NLS-1$ //$NON-NLS-2$
				}
				changeDescription += numOutgoingChanges == 1 ? Messages.LocalConfiguration_27
						: NLS.bind(
								Messages.LocalConfiguration_28,
								numOutgoingChanges);
				addedDesc = true;
			}
			if (numConflictChanges != 0) {
				if (addedDesc) {
					changeDescription += ", "; //$NON-NLS-1$
				}
				changeDescription += numConflictChanges == 1 ? Messages.LocalConfiguration_30
						: NLS.bind(
								Messages.LocalConfiguration_31,
								numConflictChanges);
				addedDesc = true;
			}
			if (numCollisionChanges != 0) {
				if (addedDesc) {
					changeDescription += ", "; //$NON-NLS-1$
				}
				changeDescription += numCollisionChanges == 1 ? Messages.LocalConfiguration_33
						: NLS.bind(
								Messages.LocalConfiguration_34,
								numCollisionChanges);
				addedDesc = true;
			}
			if (numComponentChanges != 0) {
				if (addedDesc) {
					changeDescription += ", "; //$NON-NLS-1$
				}
				changeDescription += numComponentChanges == 1 ? Messages.LocalConfiguration_36
						: NLS.bind(
								Messages.LocalConfiguration_37,
								numComponentChanges);
				addedDesc = true;
			}
			// Message 38 replaces the result only when every part was skipped and noChanges is
			// true; the degraded text on its own counts as a part.
			if (noChanges && changeDescription.length() == 0) {
				changeDescription = Messages.LocalConfiguration_38;
			}
			return changeDescription;
		}

		/**
		 * Sums the counts over every context, then hands the totals to the formatting overload in
		 * that overload's parameter order.
		 */
		public static String getChangesCountDescription(
				IComponentSyncContext[] contexts, boolean noChanges) {
			int numIncomingChanges = 0;
			int numOutgoingChanges = 0;
			int numPendingLocalChanges = 0;
			int numConflictedChanges = 0;
			int numCollisionChanges = 0;
			int numComponentChanes = 0;
			int numBaselineIncomingBatches = 0;
			int numBaselineOutgoingBatches = 0;
			for (int i = 0; i < contexts.length; i++) {
				IComponentSyncContext context = contexts[i];
				int state = context.getType();
				// Incoming activities and baselines are skipped for contexts of type 1, while
				// outgoing baselines, activities and conflict items are counted for every context.
				if (state != 1) {
					numIncomingChanges += context.getIncomingActivitySource().getActivities().size();
					numBaselineIncomingBatches += context.getIncomingActivitySource().getBaselines().size();
				}
				// Each context of type 3, 4, 5 or 6 adds exactly one component change, however
				// many activities it has.
				if (state == 3 || state == 4
						|| state == 5 || state == 6) {
					numComponentChanes++;
				}
				numBaselineOutgoingBatches += context.getOutgoingActivitySource().getBaselines().size();
				List<IRemoteActivity> changeSets = context.getOutgoingActivitySource().getActivities();
				numOutgoingChanges += changeSets.size();
				// Local changes count as pending unless auto-checkin mode is on and also armed; if
				// either condition is false, they are included.
				if (!context.getLocalChangeSource().getAutoCheckinMode() || !context.getLocalChangeSource().isAutoCheckinArmed()) {
					numPendingLocalChanges += context.getLocalChangeSource().getLocalChanges().size();
				}
				numConflictedChanges += context.getOutgoingActivitySource().getConflictItems().size();
				// Each outgoing change set for which the context reports a conflict adds one
				// collision, so a single context can add several.
				for (Iterator<IRemoteActivity> iterator = changeSets.iterator(); iterator.hasNext();) { 
					IRemoteActivity changeSet = iterator.next();
					if (context.hasConflict(changeSet)) {
						numCollisionChanges++;
					}
				}
			}
			String changeDescription = getChangesCountDescription(
					numPendingLocalChanges, numBaselineIncomingBatches,
					numIncomingChanges, numBaselineOutgoingBatches,
					numOutgoingChanges, numConflictedChanges,
					numCollisionChanges, numComponentChanes, noChanges);
			return changeDescription;
		}
	}
}
