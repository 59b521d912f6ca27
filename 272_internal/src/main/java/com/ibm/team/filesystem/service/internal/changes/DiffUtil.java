/*
 * Compares two states of one versionable and reports the differences as integer bit flags.
 * getChangeDetails flags file and symbolic-link differences plus user property changes. compare
 * returns one code when only one side exists, and otherwise sets bits for a name or parent change
 * and for any other tracked change. It walks the EMF features of the before state and hands
 * property maps, file content and other values to the private helpers, which recurse through lists
 * and nested objects. No state is kept between calls.
 */
package com.ibm.team.filesystem.service.internal.changes;

import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.internal.FileContent;
import com.ibm.team.filesystem.common.internal.FileItem;
import com.ibm.team.filesystem.common.internal.FilesystemPackage;
import com.ibm.team.filesystem.common.internal.IFileContentProperties;
import com.ibm.team.filesystem.common.internal.IFileItemProperties;
import com.ibm.team.filesystem.common.internal.ISymbolicLinkProperties;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.Versionable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

@SuppressWarnings({"unchecked","rawtypes"})
public class DiffUtil {

    // Returns a bit set: 1 line delimiter, 2 content type, 4 content or symbolic-link target, 8
    // executable flag, 0x10 user properties; 0 means none differ. File checks run only when both
    // sides are file items, the target check only when both are symbolic links, and the property
    // check for any pair. For example, a file whose hash and executable flag both changed yields 4
    // | 8 = 12.
    public static int getChangeDetails(IVersionable before, IVersionable after) {
        int changeDetails = 0;
        if (before instanceof IFileItem && after instanceof IFileItem) {
            IFileContent beforeContent = ((IFileItem)before).getContent();
            IFileContent afterContent = ((IFileItem)after).getContent();

            /*
             * Line delimiter is different
             */
            if (beforeContent.getLineDelimiter() != afterContent.getLineDelimiter()) {
                changeDetails |= 1;
            }

            /*
             * Content-type is different
             */
            IFileItem beforeFile = (IFileItem)before;
            IFileItem afterFile = (IFileItem)after;
            // Two null content types count as unchanged; a non-null before type is compared with
            // equals, so a null after type counts as a change.
            if ((beforeFile.getContentType() == null && afterFile.getContentType() != null) ||
                (beforeFile.getContentType() != null && !beforeFile.getContentType().equals(afterFile.getContentType()))) {
                changeDetails |= 2;
            }

            /*
             * Content is different
             */
            if (!beforeContent.getHash().equals(afterContent.getHash()) ||
                beforeContent.getRawLength() != afterContent.getRawLength() ||
                (beforeContent.getCharacterEncoding() == null && afterContent.getCharacterEncoding() != null) ||
                (beforeContent.getCharacterEncoding() != null && 
                    !beforeContent.getCharacterEncoding().equals(afterContent.getCharacterEncoding()))) {
                // Hash, raw length and character encoding each count, with a null encoding
                // matching only another null one.
                changeDetails |= 4;
            }

            /*
             * Executable is different
             */
            if (((IFileItem)before).isExecutable() != ((IFileItem)after).isExecutable()) {
                changeDetails |= 8;
            }
        } else if (before instanceof ISymbolicLink && after instanceof ISymbolicLink) {
            if (!((ISymbolicLink)before).getTarget().equals(((ISymbolicLink)after).getTarget())) {
                changeDetails |= 4;
            }
        }

        Map<String, String> propertiesBefore = before.getUserProperties();
        Map<String, String> propertiesAfter = after.getUserProperties();
        // Maps of different sizes differ at once. With equal sizes, each after entry must find the
        // same value under its key before; a null after value matches only a key present before
        // with a null value, so a missing key is not taken for a null one. Before {a=1}, after
        // {a=2} sets 0x10 and stops the loop.
        if (propertiesAfter.size() == propertiesBefore.size()) {
            for (Map.Entry<String, String> afterEntry : propertiesAfter.entrySet()) {
                String beforeValue = propertiesBefore.get(afterEntry.getKey());
                String afterValue = afterEntry.getValue();
                if (afterValue == null) {
                    if (beforeValue == null && propertiesBefore.containsKey(afterEntry.getKey())) {
                        continue;
                    }
                } else if (afterValue.equals(beforeValue)) {
                    continue;
                }
                changeDetails |= 0x10;
                break;
            }
        } else {
            changeDetails |= 0x10;
        }

        return changeDetails;
    }

    // Returns 16 for no difference, 1 when only after exists, 2 when only before exists, otherwise
    // a mix of 8 (name or parent) and 4 (another tracked feature). Identical references, including
    // two nulls, and equal state ids give 16 before any feature is read. Non-null states must
    // share an item id and both carry state ids, or IllegalArgumentException is thrown.
    @SuppressWarnings("nls")
    public static int compare(IVersionable before, IVersionable after) {
        if (before == after) {
            return 16;
        }
        if (before == null && after != null) {
            return 1;
        }
        if (before != null && after == null) {
            return 2;
        }
        if (!before.sameItemId(after)) {
            throw new IllegalArgumentException();
        }
        if (!before.hasStateId() || !after.hasStateId()) {
            throw new IllegalArgumentException();
        }
        if (before.sameStateId(after)) {
            return 16;
        }

        int changeType = 0;

        /*
         * Parent State was changed
         */
        /* 
         * Handle string comparison manually because not every child contains a name
         * so we'll hit a null deref if we call equals on a null reference object
         */
        String beforeName = before.getName();
        if (beforeName == null) {
            beforeName = "";
        }
        String afterName = after.getName();
        if (afterName == null) {
            afterName = "";
        }

        // Names are compared with null read as empty, parents by item id only; two null parents
        // count as unchanged.
        if (!beforeName.equals(afterName) ||
            (before.getParent() != null && !before.getParent().sameItemId(after.getParent())) ||
            (before.getParent() == null && after.getParent() != null)) {
            changeType |= 8;
        }
        EObject beforeEObject = (EObject)before;
        EObject afterEObject = (EObject)after;
        // Holds every base versionable feature except properties; the loop skips these, so it sees
        // only subtype features plus the properties map.
        Set<EStructuralFeature> versionableFeatures = new HashSet<EStructuralFeature>();
        versionableFeatures.addAll(ScmPackage.eINSTANCE.getVersionable().getEAllStructuralFeatures());
        versionableFeatures.remove(ScmPackage.eINSTANCE.getVersionable_Properties());
 
        /*
         * Do a feature by feature compare so we stop looking as soon as 
         * we know there has been a change
         */
        Iterator<EStructuralFeature> iter = beforeEObject.eClass().getEAllStructuralFeatures().iterator();
        while (iter.hasNext()) {
            EStructuralFeature feature = iter.next();
            if (!versionableFeatures.contains(feature) || feature.equals(ScmPackage.eINSTANCE.getVersionable_Properties())) {
                boolean beforeIsSet = beforeEObject.eIsSet(feature);
                boolean afterIsSet = afterEObject.eIsSet(feature);
                // A feature set on both sides is compared by value, one set on only one side is a
                // change, and one set on neither side is ignored.
                if (beforeIsSet && beforeIsSet == afterIsSet) {
                    
                    if (feature.equals(ScmPackage.eINSTANCE.getVersionable_Properties())) {
                        Map<String, String> beforeProperties = ((Versionable)beforeEObject).getProperties();
                        Map<String, String> afterProperties = ((Versionable)afterEObject).getProperties();
                        // Keys in the type's non-mergable set skip the value check in
                        // sameProperties but must still exist on both sides; other types exclude
                        // nothing.
                        Set<String> nonMergable = Collections.EMPTY_SET;
                        if (before instanceof IFileItem) {
                            nonMergable = IFileItemProperties.nonMergable;
                        } else if (before instanceof ISymbolicLink) {
                            nonMergable = ISymbolicLinkProperties.nonMergable;
                        }
                        if (!sameProperties(beforeProperties, afterProperties, nonMergable)) {
                            changeType |= 4;
                            break;
                        }
                    } else {
                        // Content is compared field by field through sameContent; this branch does
                        // not leave the loop, so later features are still visited.
                        if (feature.equals(FilesystemPackage.eINSTANCE.getFileItem_Content())) {
                            FileContent beforeContent = (FileContent)((FileItem)beforeEObject).getContent();
                            FileContent afterContent = (FileContent)((FileItem)afterEObject).getContent();
                            if (!sameContent(beforeContent, afterContent)) {
                                changeType |= 4;
                            }
                        } else if (!equals(beforeEObject.eGet(feature), afterEObject.eGet(feature))) {
                            changeType |= 4;
                            break;
                        }
                    }
                } else if (beforeIsSet != afterIsSet) {
                    changeType |= 4;
                    break;
                }
            }
        }

        // Zero means nothing differed, reported as 16, the same value as equal state ids.
        if (changeType == 0) {
            changeType = 16;
        }
        return changeType;
    }

    // Matches when both are the same reference, or both are non-null with equal encoding (null
    // matching only null), hash, size and line delimiter setting, and property maps agreeing apart
    // from derived property values.
    private static boolean sameContent(FileContent left, FileContent right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }
        if (left.getCharacterEncoding() == null) {
            if (right.getCharacterEncoding() != null) {
                return false;
            }
        } else if (!left.getCharacterEncoding().equals(right.getCharacterEncoding())) {
            
            return false;
        }
        if (!left.getHash().equals(right.getHash())) {
            return false;
        }
        if (left.getSize() != right.getSize()) {
            return false;
        }
        if (left.getLineDelimiterSetting() != right.getLineDelimiterSetting()) {
            return false;
        }
        Map<String, String> beforeProperties = left.getProperties();
        Map<String, String> afterProperties = right.getProperties();
        if (!sameProperties(beforeProperties, afterProperties, IFileContentProperties.derivedProperties)) {
            return false;
        }
        return true;
    }
    // Equal sizes plus every before key present after means the key sets are equal. Values of keys
    // outside exclusions must match, null only null. Before {e=A, x=1}, after {e=B, x=1} returns
    // true with exclusions {e} and false with none.
    private static boolean sameProperties(Map<String, String> beforeProperties, Map<String, String> afterProperties, Set<String> exclusions) {
        if (beforeProperties.size() != afterProperties.size()) {
            return false;
        }
        for (Map.Entry<String, String> beforeEntry : beforeProperties.entrySet()) {
            if (!afterProperties.containsKey(beforeEntry.getKey())) {
                return false;
            }
            if (!exclusions.contains(beforeEntry.getKey())) {
                String beforeValue = beforeEntry.getValue();
                String afterValue = afterProperties.get(beforeEntry.getKey());
                if ((beforeValue != null && !beforeValue.equals(afterValue)) ||
                    (beforeValue == null && beforeValue != afterValue)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Order matters: item handles match by item id alone, ahead of the structural Helper, List and
    // EObject checks; anything else falls back to Object.equals.
    private static boolean equals(Object left, Object right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }
        if (left instanceof IItemHandle && right instanceof IItemHandle) {
            return ((IItemHandle)left).sameItemId((IItemHandle)right);
        }
        if (left instanceof Helper && right instanceof Helper) {
            return equals((Helper)left, (Helper)right);
        }
        if (left instanceof List && right instanceof List) {
            return equals((List)left, (List)right);
        }
        if (left instanceof EObject && right instanceof EObject) {
            return equals((EObject)left, (EObject)right);
        }
        return left.equals(right);
    }

    // Needs the same EClass, and each feature unset on both sides or set on both with values
    // matching through equals(Object, Object), which recurses into nested values.
    private static boolean equals(EObject left, EObject right) {
        if (left.eClass() != right.eClass()) {
            return false;
        }
        Iterator iter = left.eClass().getEAllStructuralFeatures().iterator();
        while (iter.hasNext()) {
            EStructuralFeature feature = (EStructuralFeature)iter.next();
            boolean leftIsSet = left.eIsSet(feature);
            boolean rightIsSet = right.eIsSet(feature);
            if (leftIsSet && leftIsSet == rightIsSet) {
                if (!equals(left.eGet(feature), right.eGet(feature))) {
                    return false;
                }
                continue;
            }
            if (leftIsSet != rightIsSet) {
                return false;
            }
        }
        return true;
    }

    // Ids are compared only when both exist; a missing id defers to the structural check.
    private static boolean equals(Helper left, Helper right) {
        UUID leftId = left.getInternalId();
        UUID rightId = right.getInternalId();
        if (leftId != null && rightId != null) {
            if (!leftId.equals(rightId)) {
                return false;
            }
        }
        return equals((EObject)left, (EObject)right);
    }

    // Elements are compared pairwise in order, so reordering counts as a difference.
    private static boolean equals(List left, List right) {
        if (left.size() != right.size()) {
            return false;
        }
        for (int i = 0; i < left.size(); ++i) {
            if (!equals(left.get(i), right.get(i))) {
                return false;
            }
        }
        return true;
    }
}
