package com.ibm.team.enterprise.build.buildmap.common.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * <!-- begin-user-doc -->
 * A representation of the literals of the enumeration '<em><b>Migration State</b></em>',
 * and utility methods for working with them.
 * <!-- end-user-doc -->
 * @see BuildmapPackage#getMigrationState()
 */
@SuppressWarnings("all")
public final class MigrationState extends AbstractEnumerator {
	/**
	 * The '<em><b>PROCESSING</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of '<em><b>PROCESSING</b></em>' literal object isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @see #PROCESSING_LITERAL
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int PROCESSING = 0;

	/**
	 * The '<em><b>PENDING</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of '<em><b>PENDING</b></em>' literal object isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @see #PENDING_LITERAL
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int PENDING = 1;

	/**
	 * The '<em><b>MIGRATING</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of '<em><b>MIGRATING</b></em>' literal object isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @see #MIGRATING_LITERAL
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int MIGRATING = 2;

	/**
	 * The '<em><b>COMPLETE</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of '<em><b>COMPLETE</b></em>' literal object isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @see #COMPLETE_LITERAL
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int COMPLETE = 3;

	/**
	 * The '<em><b>PROCESSING</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #PROCESSING
	 * @generated
	 * @ordered
	 */
	public static final MigrationState PROCESSING_LITERAL = new MigrationState(PROCESSING, "PROCESSING", "PROCESSING");

	/**
	 * The '<em><b>PENDING</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #PENDING
	 * @generated
	 * @ordered
	 */
	public static final MigrationState PENDING_LITERAL = new MigrationState(PENDING, "PENDING", "PENDING");

	/**
	 * The '<em><b>MIGRATING</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #MIGRATING
	 * @generated
	 * @ordered
	 */
	public static final MigrationState MIGRATING_LITERAL = new MigrationState(MIGRATING, "MIGRATING", "MIGRATING");

	/**
	 * The '<em><b>COMPLETE</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #COMPLETE
	 * @generated
	 * @ordered
	 */
	public static final MigrationState COMPLETE_LITERAL = new MigrationState(COMPLETE, "COMPLETE", "COMPLETE");

	/**
	 * An array of all the '<em><b>Migration State</b></em>' enumerators.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private static final MigrationState[] VALUES_ARRAY =
		new MigrationState[] {
			PROCESSING_LITERAL,
			PENDING_LITERAL,
			MIGRATING_LITERAL,
			COMPLETE_LITERAL,
		};

	/**
	 * A public read-only list of all the '<em><b>Migration State</b></em>' enumerators.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Migration State</b></em>' literal with the specified literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static MigrationState get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			MigrationState result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Migration State</b></em>' literal with the specified name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static MigrationState getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			MigrationState result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Migration State</b></em>' literal with the specified integer value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static MigrationState get(int value) {
		switch (value) {
			case PROCESSING: return PROCESSING_LITERAL;
			case PENDING: return PENDING_LITERAL;
			case MIGRATING: return MIGRATING_LITERAL;
			case COMPLETE: return COMPLETE_LITERAL;
		}
		return null;	
	}

	/**
	 * Only this class can construct instances.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private MigrationState(int value, String name, String literal) {
		super(value, name, literal);
	}

} //MigrationState
