/*
 * Prints a text description of an EMF package model to standard output, starting from
 * RepositoryPackage.eINSTANCE via main and runMain. dumpEPackage prints the package header, then
 * every classifier sorted by name, sending each through dumpEClassifier to the printer for its
 * kind, and then recurses into subpackages. Class output lists supertypes, own features and
 * inherited features, with each feature printed by dumpStructuredFeature. Every list is sorted
 * with the shared name comparator before printing, so output order does not depend on model order.
 * dumpEPackageRegistry does the same walk for every package in the global EMF registry, ordered by
 * namespace URI.
 */
package com.ibm.team.repository.common.serialize.experiments;

import com.ibm.team.repository.common.model.RepositoryPackage;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

public class DumpEPackageRegistry {
  /**
   * Zero-length typed arrays are passed to toArray so the returned array has the matching element
   * type and the casts below succeed; being empty, they are never written to and can be shared.
   */
  private static String[]            EMPTY_ARRAY_STRING            = {};
  private static EClass[]            EMPTY_ARRAY_ECLASS            = {};
  private static EClassifier[]       EMPTY_ARRAY_ECLASSIFIER       = {};
  private static EEnumLiteral[]      EMPTY_ARRAY_EENUMLITERAL      = {};
  private static EStructuralFeature[] EMPTY_ARRAY_ESTRUCTURALFEATURE = {};

  // Main
  // ------------------------------------------------------------------
  public static void main(String[] args) {
    new DumpEPackageRegistry().runMain();
  }
  
  /**
   * Instances are only created through main.
   */
  private DumpEPackageRegistry() {
    // Nothing
  }

  private void runMain() {
    dumpEPackage(RepositoryPackage.eINSTANCE);
  }

  // Dumpers
  // ------------------------------------------------------------------
  private void dumpEClass(EClass target) {
    System.out.println();
    System.out.println("--------------------------------------------------------------------------------");
    System.out.println(new StringBuilder().append("EClass: ").append(target.getName()).toString());
    String attributes = "";
    // Each flag adds a trailing space, so "abstract interface " keeps its final space when
    // printed.
    if (target.isAbstract()) {
      attributes = attributes + "abstract ";
    }
    if (target.isInterface()) {
      attributes = attributes + "interface ";
    }
    // The flags line is printed only when at least one flag is set.
    if (attributes.length() != 0) {
      System.out.println(new StringBuilder().append("   ").append(attributes).toString());
    }
    System.out.println(new StringBuilder().append("   instanceClassName: ").append(target.getInstanceClassName()).toString());
    System.out.println(new StringBuilder().append("   instanceClass:     ").append(target.getInstanceClass().getName()).toString());

    EClass[] supertypes = (EClass[])target.getESuperTypes().toArray(EMPTY_ARRAY_ECLASS);
    if (supertypes.length != 0) {
      System.out.println();
      System.out.println("   supertypes:");
      Arrays.sort(supertypes, comparatorENamedElement);
      for (int i = 0; i < supertypes.length; i++) {
        System.out.println(new StringBuilder().append("      ").append(supertypes[i].getEPackage().getNsPrefix()).append(":").append(supertypes[i].getName()).toString());
      }
    }
    EStructuralFeature[] sfs;
    sfs = (EStructuralFeature[])target.getEStructuralFeatures().toArray(EMPTY_ARRAY_ESTRUCTURALFEATURE);
    if (sfs.length != 0) {
      System.out.println();
      System.out.println("   structural features:");

      // Sorting works on the array copy, so the model's own feature list keeps its order.
      Arrays.sort(sfs, comparatorENamedElement);
      for (int i = 0; i < sfs.length; i++) {
        dumpStructuredFeature(sfs[i], null);
      }
    }
    // The all-features list also contains the class's own features, so the identity check below
    // skips them to avoid printing them twice.
    sfs = (EStructuralFeature[])target.getEAllStructuralFeatures().toArray(EMPTY_ARRAY_ESTRUCTURALFEATURE);
    if (sfs.length != 0) {
      System.out.println();
      System.out.println("   inherited structural features:");
      Arrays.sort(sfs, comparatorENamedElement);
      for (int i = 0; i < sfs.length; i++) {
        EStructuralFeature sf = sfs[i];
        
        // Already displayed?
        if (target == sf.getEContainingClass()) {
          continue;
        }
        // Passing the containing class makes dumpStructuredFeature print a "defined in" line; the
        // null passed for own features suppresses it.
        dumpStructuredFeature(sfs[i], sf.getEContainingClass());
      }
    }
  }
  
  private void dumpStructuredFeature(EStructuralFeature sf, EClass definedIn) {
    EClassifier type = sf.getEType();
    System.out.println();
    System.out.println(new StringBuilder().append("      ").append(sf.getName()).toString());
    if (definedIn != null) {
      System.out.println(new StringBuilder().append("         defined in: ").append(definedIn.getEPackage().getNsPrefix()).append(":").append(definedIn.getName()).toString());
    }
    System.out.println(new StringBuilder().append("         type:       ").append(getEClassifierName(type)).toString());
    // Each flag is added with a leading space and trimmed at the end, so many plus transient gives
    // " many transient" and prints "many transient"; with no flags, an empty attributes line is
    // still printed.
    String attributes = "";
    if (sf.isMany()) {
      attributes = new StringBuilder().append(attributes).append(" many").toString();
    }
    if (sf.isDerived()) {
      attributes = new StringBuilder().append(attributes).append(" derived").toString();
    }
    if (sf.isTransient()) {
      attributes = new StringBuilder().append(attributes).append(" transient").toString();
    }
    
    System.out.println(new StringBuilder().append("         attributes: ").append(attributes.trim()).toString());
  }
  
  private void dumpEDataType(EDataType target) {
    System.out.println();
    System.out.println("--------------------------------------------------------------------------------");
    System.out.println(new StringBuilder().append("EDataType: ").append(target.getName()).toString());
    System.out.println(new StringBuilder().append("   instanceClass: ").append(target.getInstanceClassName()).toString());
  }
  
  private void dumpEEnum(EEnum target) {
    System.out.println();
    System.out.println("--------------------------------------------------------------------------------");
    System.out.println(new StringBuilder().append("EEnum: ").append(target.getName()).toString());
    System.out.println(new StringBuilder().append("   instanceClass: ").append(target.getInstanceClassName()).toString());
    // Each literal prints as name, numeric value, then the literal string after "//", in name
    // order rather than value order.
    EEnumLiteral[] eels = (EEnumLiteral[])target.getELiterals().toArray(EMPTY_ARRAY_EENUMLITERAL);
    Arrays.sort(eels, comparatorENamedElement);
    System.out.println();
    System.out.println("   values: ");
    for (int i = 0; i < eels.length; i++) {
      EEnumLiteral eel = eels[i];
      System.out.println(new StringBuilder().append("      ").append(eel.getName()).append(": ").append(eel.getValue()).append(" // ").append(eel.getLiteral()).toString());
    }
  }
  
  private void dumpEClassifier(EClassifier target) {
    // EEnum must be tested before EDataType because in Ecore an enum is also a data type; in the
    // reverse order enums would print without their literals. Any other kind of classifier throws
    // and ends the dump.
    if (target instanceof EClass) {
      dumpEClass((EClass)target);
    } else if (target instanceof EEnum) {
      dumpEEnum((EEnum)target);
    } else if (target instanceof EDataType) {
      dumpEDataType((EDataType)target);
    } else {
      throw new RuntimeException(new StringBuilder().append("Unexpected type of EClassifier! : ").append(target.getName()).toString());
    }
  }
  
  /**
   * Output is depth-first: a package's classifiers are all printed before any subpackage, and each
   * subpackage is fully printed before the next.
   */
  private void dumpEPackage(EPackage target) {
    System.out.println();
    System.out.println("================================================================================");
    System.out.println(new StringBuilder().append("EPackage: ").append(target.getNsURI()).toString());
    System.out.println(new StringBuilder().append("   name:     ").append(target.getName()).toString());
    System.out.println(new StringBuilder().append("   NSPrefix: ").append(target.getNsPrefix()).toString());
    EClassifier[] classifiers = (EClassifier[])target.getEClassifiers().toArray(EMPTY_ARRAY_ECLASSIFIER);
    Arrays.sort(classifiers, comparatorENamedElement);
    for (int i = 0; i < classifiers.length; i++) {
      dumpEClassifier(classifiers[i]);
    }
    List subpackages = target.getESubpackages();
    if (!subpackages.isEmpty()) {
      for (Iterator iter = subpackages.iterator(); iter.hasNext();) {
        dumpEPackage((EPackage)iter.next());
      }
    }
  }
  
  private void dumpEPackageRegistry() {
    EPackage.Registry registry = EPackage.Registry.INSTANCE;
    // Registry keys are namespace URIs, sorted lexicographically so packages come out in a stable
    // order.
    String[] nsURIs = (String[])registry.keySet().toArray(EMPTY_ARRAY_STRING);
    Arrays.sort(nsURIs);
    for (int i = 0; i < nsURIs.length; i++) {
      dumpEPackage(registry.getEPackage(nsURIs[i]));
    }
  }

  // Support methods
  // ------------------------------------------------------------------
  private Comparator comparatorENamedElement = new Comparator() {
    @Override
    public int compare(Object o1, Object o2) {
      ENamedElement each1 = (ENamedElement)o1;
      ENamedElement each2 = (ENamedElement)o2;
      return each1.getName().compareTo(each2.getName());
    }
  };

  /**
   * Enums and classes are shown as prefix:name, such as a class Item in a package with prefix
   * repository giving "repository:Item"; other data types show their Java instance class name
   * instead. The enum test comes first because an enum is also a data type, and the final branch
   * covers classes.
   */
  private String getEClassifierName(EClassifier classifier){
    if (classifier instanceof EEnum) {
      return new StringBuilder().append(classifier.getEPackage().getNsPrefix()).append(":").append(classifier.getName()).toString();
    } else if (classifier instanceof EDataType) {
      return classifier.getInstanceClassName();
    } else {
      return new StringBuilder().append(classifier.getEPackage().getNsPrefix()).append(":").append(classifier.getName()).toString();
    }
  }
}
