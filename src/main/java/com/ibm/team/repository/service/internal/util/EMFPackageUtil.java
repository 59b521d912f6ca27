package com.ibm.team.repository.service.internal.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;

/**
 * EMFPackageUtil supplies a number of utility methods for
 * collecting dependency information about EMF packages.
 */
public class EMFPackageUtil {
    
    /**
     * Compare two package objects for dependency order using the
     * method provided in class {@link EMFPackageUtil}.
     */
    public static class PackageComparator implements Comparator {
        private final boolean rootFirst;
        
        /**
         * Create a comparator for two EPackage objects. The supplied 
         * value is used for establishing ordering. When comparing two packages, one of which
         * is dependent on the root of the other, the rootFirst value indicates whether to
         * return the dependent before the root package (rootFirst=false) or reverse (rootFirst=true).
         * If the packages do not depend on each other, then compare on the basis of nsURIs.
         * 
         * @param rootFirst
         * @see #isDependent(EPackage, EPackage)
         */
        public PackageComparator(boolean rootFirst) {
            this.rootFirst = rootFirst;
        }
        
        /**
         * Compares two packages
         * 
         * @see Comparator#compare(Object, Object)
         */
        public int compare(Object o1, Object o2) {
            // Identical objects compare equal without the dependency checks.
            if (o1 == o2) {
                return 0;
            }
            EPackage p1 = (EPackage) o1;
            EPackage p2 = (EPackage) o2;
            // With rootFirst, a package that depends on the other sorts after it. Unrelated
            // packages fall back to nsURI order.
            if (EMFPackageUtil.isDependent(p1, p2)) {
                return valueForDependent();
            } else if (EMFPackageUtil.isDependent(p2, p1)) {
                return -valueForDependent();
            } else {
                return p1.getNsURI().compareTo(p2.getNsURI());
            }
        }
        
        private int valueForDependent() {
            if (rootFirst) { 
                return +1;
            } else {
                return -1;
            }
        }
    }
    

    /**
     * Determines whether <code>child</code> depends on <code>parent</code>.
     * Cyclic dependencies are handled. A package is dependent if it is a
     * subpackage of <code>parent</code>, or if any of its classes has a
     * supertype or a structural feature type in <code>parent</code> or in a
     * package that is itself dependent on <code>parent</code>.
     * 
     * @param child
     *            The package to check for dependencies.
     * @param parent
     *            The package which is supposed to be a dependency
     */
    public static boolean isDependent(EPackage child, EPackage parent) {
        // The visited set stops the recursion on cyclic package references.
        return isDependent(child, parent, new HashSet(5));
    }
    
    private static boolean isDependent(EPackage child, EPackage parent, Set visitedPackages) {
        // Each package is examined at most once per top-level call, even when reached by several
        // paths. EcorePackage is never treated as dependent, and its classes are not scanned.
        if (visitedPackages.contains(child)
          || (child == EcorePackage.eINSTANCE)) {
            return false; 
        }
        // Marked before recursing, so a cycle back to this package returns false instead of
        // looping.
        visitedPackages.add(child);

        if (isSubpackageExtended(child, parent)) {
            return true;
        }
        
        List classifiers = child.getEClassifiers(); 
        EClassifier classifier = null;
        for (int i = 0; i < classifiers.size(); i++) {
            classifier = (EClassifier) classifiers.get(i);
            if (classifier instanceof EClass
              && isDependent((EClass) classifier, parent,
                visitedPackages)) {
                return true;
            }
        }
        return false;
    }
    
    private static boolean isDependent(EClass classInChild, EPackage parent, Set visitedPackages) {
        
        // The "All" variants include inherited supertypes and features, so inheritance from parent
        // counts as a dependency.
        List supertypes = classInChild.getEAllSuperTypes();
        Set refPackages = new HashSet(5);
        EPackage refPackage = null;
        EClass supertype = null;
        for (int i = 0; i < supertypes.size(); i++) {
            supertype = (EClass) supertypes.get(i);
            // An unresolved proxy has no real package, so the check cannot be answered and fails
            // instead.
            if (supertype.eIsProxy()) {
                throw new IllegalStateException("Supertype could not be resolved: "+((InternalEObject)supertype).eProxyURI()); //$NON-NLS-1$
            }
            refPackage = supertype.getEPackage();
            if (refPackage == parent) {
                return true;
            }
            // Referenced packages are collected and recursed into only after every direct
            // reference has been checked against parent.
            refPackages.add(refPackage);
        }
        
        List features = classInChild.getEAllStructuralFeatures();
        EStructuralFeature feature = null;
        EClassifier refType = null;
        for (int i = 0; i < features.size(); i++) {
            feature = (EStructuralFeature) features.get(i);
            refType = feature.getEType();
            if (refType == null) {
              throw new IllegalStateException("No type for feature: "+classInChild.getEPackage().getName()+'#'+classInChild.getName()+'#'+feature.getName());  //$NON-NLS-1$
            }
            if (refType.eIsProxy()) {
              throw new IllegalStateException("Type not resolvable for feature: "+classInChild.getEPackage().getName()+'#'+classInChild.getName()+'#'+feature.getName()+"[type = "+((InternalEObject)refType).eProxyURI()+']');  //$NON-NLS-1$ //$NON-NLS-2$
          }
            refPackage = feature.getEType().getEPackage();
            if (refPackage == parent) {
                return true;
            }
            refPackages.add(refPackage);
        }
        // Indirect dependency: a referenced package that itself depends on parent makes this class
        // dependent.
        for (Iterator iter = refPackages.iterator(); iter.hasNext();) {
            refPackage = (EPackage) iter.next();
            if (isDependent(refPackage, parent, visitedPackages)) {
                return true;
            }
        }
        
        return false; 
    }
    
    /**
     * Check whether <code>child</code> is dependent on
     * <code>parent</code> because it is a subpackage of    
     * <code>parent</code> or some subpackage of 
     * <code>parent</code>.
     * 
     * @return true if <code>child</code> is a subpackage 
     *         of <code>parent</code> or of one of its subpackages;
     *         false if <code>child</code> is <code>parent</code>
     */
    public static boolean isSubpackageExtended(EPackage child, EPackage parent) {
        // A package is never its own subpackage, so isSubpackageExtended(p, p) is false.
        if (child == parent) {// that would be a cycle!
            return false; 
        }
        List subs = parent.getESubpackages();
        if (subs.contains(child)) {
            return true;
        }
        // Depth-first walk over the whole subpackage tree below parent.
        for (int i = 0; i < subs.size(); i++) {
            if (isSubpackageExtended(child, (EPackage) subs.get(i))) {
                return true;
            }
        }
        return false;
    }
    
    public static final EMFPackageUtil INSTANCE = new EMFPackageUtil();

    private EMFPackageUtil() {
    }

    /**
     * Arrange a list of EPackages in an array such that dependencies come first
     * (where defined in {@link #isDependent(EPackage, EPackage)}).
     * 
     * @param packages
     * @param rootFirst
     *            Reverse the order of the results if false
     * @return array
     */
    public EPackage[] asDependencySortedArray(EPackage[] packages, boolean rootFirst) {
        List result = new LinkedList();
        EPackage source = null;
        EPackage target = null;
        for (int i = 0; i < packages.length; i++) {
            source = packages[i];
            boolean inserted = false;
            // Each package is inserted before the first package already in the list that depends
            // on it, or appended if none does. E.g. input [B, A] with B depending on A gives [A,
            // B].
            for (int j = 0; j < result.size(); j++) {
                target = (EPackage) result.get(j);
                // This costs one isDependent search per pair, so sorting is quadratic in the
                // number of packages.
                boolean shouldInsert = isDependent(target, source);
                if (shouldInsert) {
                    result.add(j, source);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                result.add(source);
            }
        }
        if (!rootFirst) {
            // Reversal turns dependencies-first into dependents-first.
            Collections.reverse(result);
        }
        return (EPackage[]) result.toArray(new EPackage[result.size()]);
    }
    
    /**
     * Collect all packages in <code>allPackages</code> that are 
     * dependent on the given <code>aPackage</code>. The result is
     * sorted by dependency order.
     * 
     * @param aPackage
     *           Select all the packages that fulfill 
     * <code>isDependent(EPackage, aPackage)</code>
     * . This means both, directly or indirectly depend
     *           on aPackage. 
     * @param rootFirst
     *           if rootFirst is true then dependencies are sorted before
     *           the packages that depend on them, otherwise the order is reversed
     * @return an array of all resolved dependent packages
     * @see #isDependent(EPackage, EPackage)
     */
    public EPackage[] collectDependentsSorted(EPackage aPackage, 
      EPackage[] allPackages, boolean rootFirst) {
        List dependents = new ArrayList();
        EPackage testPackage = null;
        for (int i = 0; i < allPackages.length; i++) {
            testPackage = allPackages[i];
            // Includes indirect dependents as well as subpackages of aPackage.
            if (isDependent(testPackage, aPackage)) {
                dependents.add(testPackage);
            }
        }
        return asDependencySortedArray((EPackage[]) dependents.toArray(
          new EPackage[dependents.size()]), rootFirst);
    }

}
