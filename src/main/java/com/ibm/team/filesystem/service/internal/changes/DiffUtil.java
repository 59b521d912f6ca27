package com.ibm.team.filesystem.service.internal.changes;

import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.ScmPackage;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class DiffUtil {

    /**
     * Returns a bit mask: 1 line delimiter, 2 content type, 4 raw content (hash, length or
     * encoding), 8 executable flag. For example, a changed delimiter and executable flag give 1 |
     * 8 = 9. Any non-file pair gives 0.
     */
    public static int getChangeDetails(IVersionable before, IVersionable after) {
        // we use this as a pretty quick way to determine if there are changed
        // items and what type of change occured
        int changeDetails = 0;
        if (before instanceof IFileItem && after instanceof IFileItem) {
            IFileContent beforeContent = ((IFileItem) before).getContent();
            IFileContent afterContent = ((IFileItem) after).getContent();
            if (beforeContent.getLineDelimiter() != afterContent.getLineDelimiter()) {
                // line delimiter
                changeDetails |= 1;
            }
            if ((beforeContent.getContentType() == null && afterContent.getContentType() != null)
                || (beforeContent.getContentType() != null && !beforeContent.getContentType().equals(
                        afterContent.getContentType()))) {
                // content type
                changeDetails |= 2;
            }
            if ((beforeContent.getHash() == null && afterContent.getHash() != null)
                    || (beforeContent.getHash() != null && !beforeContent.getHash().equals(
                            afterContent.getHash()))
                    || beforeContent.getRawLength() != afterContent.getRawLength()
                    || (beforeContent.getCharacterEncoding() == null && afterContent.getCharacterEncoding() != null)
                    || (beforeContent.getCharacterEncoding() != null && !beforeContent.getCharacterEncoding().equals(
                            afterContent.getCharacterEncoding()))) {
                // raw content
                changeDetails |= 4;
            }
            if (((IFileItem) before).isExecutable() != ((IFileItem) after).isExecutable()) {
                // executable flag
                changeDetails |= 8;
            }
        }
        return changeDetails;
    }

    /**
     * Compares two versionable states to determine the change type
     */
    public static int compare(IVersionable before, IVersionable after) {
        // Returns 1 for an add or 2 for a delete before either state is dereferenced.
        if (before == null && after != null) {
            return 1;
        }
        if (before != null && after == null) {
            return 2;
        }

        // Both states must belong to the same item and carry state ids, otherwise
        // IllegalArgumentException is thrown.
        if (!before.sameItemId(after)) {
            throw new IllegalArgumentException();
        }

        if (!(before.hasStateId() && after.hasStateId())) {
            throw new IllegalArgumentException();
        }
        if (before.sameStateId(after)) {
            return 16;
        }

        int changeType = 0;

        // Name and parent are Versionable features, so they are checked here and skipped in the
        // loop below.
        if (!before.getName().equals(after.getName())
            || !before.getParent().sameItemId(after.getParent())) {
            // moved
            changeType |= 8;
        }

        EObject beforeEObject = (EObject) before;
        EObject afterEObject = (EObject) after;

        // Need to look for changes in the type specific features only - filter out
        // features defined on Versionable that we look at above
        List<EStructuralFeature> versionableFeatures = ScmPackage.eINSTANCE.getVersionable()
                .getEAllStructuralFeatures();
        // Features are taken from the before state's class. The result is 8, 4, 12 (move and
        // modify) or 16.
        List<EStructuralFeature> itemFeatures = beforeEObject.eClass().getEAllStructuralFeatures();
        for (EStructuralFeature feature : itemFeatures) {
            if (versionableFeatures.contains(feature)) {
                continue;
            }
            boolean beforeIsSet = beforeEObject.eIsSet(feature);
            boolean afterIsSet = afterEObject.eIsSet(feature);
            if ((beforeIsSet && beforeIsSet == afterIsSet)) {
                // Both values are set
                if (equals(beforeEObject.eGet(feature), afterEObject.eGet(feature))) {
                    // The values match
                } else {
                    // The contents DIFFER
                    changeType |= 4;
                    // One differing feature is enough to set the modify bit, so the scan stops.
                    break;
                }
            } else if (beforeIsSet == afterIsSet) {
                // Neither is set
            } else {
                // One is set one is unset
                changeType |= 4;
                break;
            }
        }

        if (changeType == 0) {
            // No differences were found although the state ids differ; report it as a noop
            changeType = 16;
        }

        return changeType;
    }

    private static boolean equals(Object left, Object right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }
        // Order matters here: item handles match on item id alone before the deeper Helper, List
        // or EObject comparisons can apply.
        if (left instanceof IItemHandle && right instanceof IItemHandle) {
            // Only compare IItemHandle instances on itemId.
            return ((IItemHandle) left).sameItemId((IItemHandle) right);
        }
        if (left instanceof Helper && right instanceof Helper) {
            // Compare Helper instances on id and features.
            return equals((Helper) left, (Helper) right);
        }
        if (left instanceof List && right instanceof List) {
            // Compare Lists element by element
            return equals((List) left, (List) right);
        }
        if (left instanceof EObject && right instanceof EObject) {
            // Compare all EObjects.
            return equals((EObject) left, (EObject) right);
        }
        return left.equals(right);
    }

    private static boolean equals(EObject left, EObject right) {
        // The classes must match exactly. A feature unset on both sides counts as equal whatever
        // its default.
        if (left.eClass() != right.eClass()) {
            return false;
        }
        for (Iterator iter = left.eClass().getEAllStructuralFeatures().iterator(); iter.hasNext();) {
            EStructuralFeature feature = (EStructuralFeature) iter.next();
            boolean leftIsSet = left.eIsSet(feature);
            boolean rightIsSet = right.eIsSet(feature);
            if (leftIsSet && leftIsSet == rightIsSet) {
                // Both values are set
                if (equals(left.eGet(feature), right.eGet(feature))) {
                    // The values match
                } else {
                    // The contents DIFFER
                    return false;
                }
            } else if (leftIsSet == rightIsSet) {
                // Neither is set--the values must be default
            } else {
                // One is set the other is not
                return false;
            }
        }
        return true;
    }

    private static boolean equals(Helper left, Helper right) {
        // First compare if the internal ids are set
        UUID leftId = left.getInternalId();
        UUID rightId = right.getInternalId();
        // Differing internal ids decide inequality. If either id is null, or the ids match, the
        // features still have to match.
        if (leftId != null && rightId != null) {
            // if they are different they are NOT equal
            if (!leftId.equals(rightId)) return false;
            // if they are the same keep going
        }
        return equals((EObject) left, (EObject) right);
    }

    private static boolean equals(List left, List right) {
        // The comparison is order-sensitive and element by element.
        if (left.size() != right.size()) {
            return false;
        }
        for (int i = 0; i < left.size(); i++) {
            if (!equals(left.get(i), right.get(i)))
                return false;
        }
        return true;
    }
}
