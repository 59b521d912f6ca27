package com.ibm.team.repository.internal.discovery.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * <!-- begin-user-doc -->
 * A representation of the literals of the enumeration '<em><b>Visibility</b></em>',
 * and utility methods for working with them.
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.internal.discovery.model.DiscoveryPackage#getVisibility()
 * @model enumLiteralToString="toString"
 * @generated NOT
 */
public final class Visibility extends AbstractEnumerator {
  /**
   * The '<em><b>PRIVATE</b></em>' literal value.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered NOT
   */
  public static final int PRIVATE = 0;

  /**
   * The '<em><b>PUBLIC</b></em>' literal value.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered NOT
   */
  public static final int PUBLIC = 1;

  /**
   * The '<em><b>PRIVATE</b></em>' literal object.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   * @ordered
   */
  public static final Visibility PRIVATE_LITERAL = new Visibility(PRIVATE, "PRIVATE", "PRIVATE"); //$NON-NLS-1$ //$NON-NLS-2$

  /**
   * The '<em><b>PUBLIC</b></em>' literal object.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   * @ordered
   */
  public static final Visibility PUBLIC_LITERAL = new Visibility(PUBLIC, "PUBLIC", "PUBLIC"); //$NON-NLS-1$ //$NON-NLS-2$

  /**
   * An array of all the '<em><b>Visibility</b></em>' enumerators.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  private static final Visibility[] VALUES_ARRAY =
    new Visibility[] {
      PRIVATE_LITERAL,
      PUBLIC_LITERAL,
    };

  /**
   * A public read-only list of all the '<em><b>Visibility</b></em>' enumerators.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));
  /**
   * Returns the '<em><b>Visibility</b></em>' literal with the specified literal value.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  public static Visibility get(String literal) {
    for (int i = 0; i < VALUES_ARRAY.length; ++i) {
      Visibility result = VALUES_ARRAY[i];
      if (result.toString().equals(literal)) {
        return result;
      }
    }
    return null;
  }

  /**
   * Returns the '<em><b>Visibility</b></em>' literal with the specified name.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  public static Visibility getByName(String name) {
    for (int i = 0; i < VALUES_ARRAY.length; ++i) {
      Visibility result = VALUES_ARRAY[i];
      if (result.getName().equals(name)) {
        return result;
      }
    }
    return null;
  }

  /**
   * Returns the '<em><b>Visibility</b></em>' literal with the specified integer value.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public static Visibility get(int value) {
    switch (value) {
      case PRIVATE: return PRIVATE_LITERAL;
      case PUBLIC: return PUBLIC_LITERAL;
    }
    return null;  
  }

  /**
   * Only this class can construct instances.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  private Visibility(int value, String name, String literal) 
  {
    super(value, name, literal);
  }

} //Visibility
