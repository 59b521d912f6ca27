/*
 * Computes bit flags that describe how two states of one versionable item differ. compare sorts a
 * pair into added (1), deleted (2), unchanged (16), or a mix of renamed or moved (8) and data
 * changed (4). It finds data changes by walking EMF structural features reflectively.
 * getChangeDetails adds finer flags for file items. Feature values go through the overloaded
 * private equals methods, which recurse through item handles, Helper objects, lists and EObjects,
 * while property lists are matched by key. The methods are static and share no state.
 */
package com.ibm.team.filesystem.service.internal.changes;

import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.FilesystemPackage;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.ScmPackage;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class DiffUtil {
	
	/**
	 * Returns 0 unless both arguments are file items, then ORs 1 for line delimiter, 2 for content
	 * type, 4 for content and 8 for the executable flag. For example, a toggled executable flag
	 * plus a new character encoding gives 4 | 8 = 12.
	 */
	public static int getChangeDetails(IVersionable left, IVersionable right) {
		int changeDetails = 0;

		if (left instanceof IFileItem && right instanceof IFileItem) {
            IFileContent leftContent = ((IFileItem)left).getContent();
            IFileContent rightContent = ((IFileItem)right).getContent();
            if (leftContent.getLineDelimiter() != rightContent.getLineDelimiter()) {
                // line delimiter changed
                changeDetails |= 1;
            }
            
            IFileItem leftFile = (IFileItem)left;
            IFileItem rightFile = (IFileItem)right;
            // Counts as a change when only the right type is set, or the left is set and not equal
            // to the right; two null types count as unchanged.
            if ((leftFile.getContentType() == null && rightFile.getContentType() != null) ||
                (leftFile.getContentType() != null && !leftFile.getContentType().equals(rightFile.getContentType())))
            {
                // content type changed
                changeDetails |= 2;
            }
            // Content counts as changed if the hash, raw length or character encoding differs,
            // with the same null rule as the content type.
            if (
                (!leftContent.getHash().equals(rightContent.getHash())) ||
                (leftContent.getRawLength() != rightContent.getRawLength()) ||
                (leftContent.getCharacterEncoding() == null && rightContent.getCharacterEncoding() != null) ||
                (leftContent.getCharacterEncoding() != null && !leftContent.getCharacterEncoding().equals(rightContent.getCharacterEncoding()))
            )
            {
                // content changed
                changeDetails |= 4;
            }
            if (((IFileItem)left).isExecutable() != ((IFileItem)right).isExecutable()){
                // executable flag changed
                changeDetails |= 8;
            }
		}

		return changeDetails;
	}

	public static int compare(IVersionable left, IVersionable right) {
		if (left == null && right != null) {
			// added
			return 1;
		}
		if (left != null && right == null) {
			// deleted
			return 2;
		}
		// From here both arguments are non-null, and they must be states of the same item that
		// both carry state ids, or IllegalArgumentException is thrown.
		if (!left.sameItemId(right)) {
			throw new IllegalArgumentException();
		}
		if (!left.hasStateId() || !right.hasStateId()) {
			throw new IllegalArgumentException();
		}
		// Identical state ids return 16 before any feature is examined.
		if (left.sameStateId(right)) {
			// no difference
			return 16;
		}

		int changeType = 0;

		// Flag 8 can combine with flag 4, so a renamed and edited item returns 12.
		if (!left.getName().equals(right.getName()) || !left.getParent().sameItemId(right.getParent())) {
			// renamed or moved
			changeType |= 8;
		}

		EObject leftEObject = (EObject) left;
		EObject rightEObject = (EObject) right;
		// Features that every versionable has are skipped in the loop below, but the properties
		// feature is removed from this set so it is still compared.
		Set<EStructuralFeature> versionableFeatures = new HashSet<EStructuralFeature>();
		versionableFeatures.addAll(ScmPackage.eINSTANCE.getVersionable().getEAllStructuralFeatures());
		versionableFeatures.remove(ScmPackage.eINSTANCE.getVersionable_Properties());

		List<EStructuralFeature> itemFeatures = leftEObject.eClass().getEAllStructuralFeatures();
		loop: for (EStructuralFeature feature : itemFeatures) {
			if (versionableFeatures.contains(feature)
					&& !feature.equals(ScmPackage.eINSTANCE.getVersionable_Properties())) {
				continue;
			}
			// A feature is compared only when both sides set it; exactly one side set is a change,
			// and neither side set is ignored.
			boolean isLeftSet = leftEObject.eIsSet(feature);
			boolean isRightSet = rightEObject.eIsSet(feature);
			if (isLeftSet && isLeftSet == isRightSet) {
				if (feature.equals(ScmPackage.eINSTANCE.getVersionable_Properties())
						|| feature.equals(FilesystemPackage.eINSTANCE.getFileContent_Properties())) {
					//both have properties set, compare them
					@SuppressWarnings("unchecked")
					List<Entry<String, String>> leftProperties = (List<Entry<String, String>>) leftEObject.eGet(feature);
					@SuppressWarnings("unchecked")
					List<Entry<String, String>> rightProperties = (List<Entry<String, String>>) rightEObject
							.eGet(feature);
					if (!sameProperties(leftProperties, rightProperties)) {
						// data changed
						changeType |= 4;
						// The first data difference ends the walk, since flag 4 is already set.
						break loop;
					}
				}
				//both have value set, compare them
				else if (!equals(leftEObject.eGet(feature), rightEObject.eGet(feature))) {
					changeType |= 4;
					break loop;
				}
			} else { 
				//one of them is not set
				if (isLeftSet != isRightSet) {
					changeType |= 4;
					break loop;
				}
			}
		}

		// With no rename and no data change, 16 is returned, so compare never returns 0.
		if (changeType == 0) {
			// no data difference
			changeType = 16;
		}

		return changeType;
	}
	
	/**
	 * Lists of different sizes differ; otherwise each left key must find an equal key on the right
	 * with an equal value, whatever the order. [(a,1),(b,2)] and [(b,2),(a,1)] match. If a key
	 * repeats on the right, only its first entry is checked.
	 */
	private static boolean sameProperties(List<Entry<String, String>> leftProperties,
			List<Entry<String, String>> rightProperties) {
		if (leftProperties.size() != rightProperties.size()) {
			return false;
		}
		loop: for (Entry<String, String> left : leftProperties) {
			for (Entry<String, String> right : rightProperties) {
				if (left.getKey().equals(right.getKey())) {
					if (!left.getValue().equals(right.getValue())) {
						return false;
					}
					continue loop;
				}
			}
			//no key on the right matched left
			return false;
		}
		return true;
	}
	
	/**
	 * Checks run in order: identity, then null, then handles compared by item id alone, so two
	 * states of one item are equal. Helper is tested before EObject so that internal ids are
	 * checked first.
	 */
	private static boolean equals(Object left, Object right) {
        if (left == right) {
            return true;
        } else if (left == null || right == null) {
            return false;
        } else if (left instanceof IItemHandle && right instanceof IItemHandle) {
            return ((IItemHandle)left).sameItemId((IItemHandle)right);
        } else if (left instanceof Helper && right instanceof Helper) {
            return equals((Helper)left, (Helper)right);
        } else if (left instanceof List && right instanceof List) {
            return equals((List)left, (List)right);
        } else if (left instanceof EObject && right instanceof EObject) {
            return equals((EObject)left, (EObject)right);
        } else {
            return left.equals(right);
        }
    }

    /**
     * Requires the same EClass, then applies compare's set and unset rules to every feature,
     * recursing through the dispatching equals.
     */
    private static boolean equals(EObject left, EObject right) {
        if (left.eClass() != right.eClass()) {
            return false;
        }
        EClass eClass = left.eClass();
        for (Iterator iter = eClass.getEAllStructuralFeatures().iterator(); iter.hasNext();) {
            EStructuralFeature feature = (EStructuralFeature) iter.next();
            boolean isLeftSet = left.eIsSet(feature);
            boolean isRightSet = right.eIsSet(feature);
            if (isLeftSet && isLeftSet == isRightSet) {
                if (!equals(left.eGet(feature), right.eGet(feature))) {
                    return false;
                }
            } else {
                if (isLeftSet != isRightSet) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean equals(Helper left, Helper right) {
        UUID leftId =  ((Helper)left).getInternalId();
        UUID rightId =  ((Helper)right).getInternalId();
        // Only two non-null, different ids decide inequality; if either id is null, the result
        // comes from the feature comparison.
        if (leftId != null && rightId != null && !leftId.equals(rightId)) {
                return false;
        }
        return equals((EObject)left, (EObject)right);
    }

    /**
     * Compares element by element by position, so unlike sameProperties, order matters here.
     */
    private static boolean equals(List left, List right) {
        if (left.size() != right.size()) {
            return false;
        }
        for (int i = 0; i < left.size(); i++) {
            if (!equals(left.get(i), right.get(i))) {
                return false;
            }
        }
        return true;
    }
}
