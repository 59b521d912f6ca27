package com.ibm.team.enterprise.packaging.common.internal.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

		public final class ContainerType extends AbstractEnumerator
	{
		/**
		 * The '<em><b>CONTAINER PDS</b></em>' literal value.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see <code>CONTAINER_TYPE_PDS_LITERAL</code>
		 * @generated
		 * @ordered
		 */
		public static final int CONTAINER_TYPE_PDS = 0;

		/**
		 * The '<em><b>CONTAINER IBM I LIBRARY</b></em>' literal value.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see <code>CONTAINER_TYPE_IBMI_LIBRARY_LITERAL</code>
		 * @generated
		 * @ordered
		 */
		public static final int CONTAINER_TYPE_IBMI_LIBRARY = 1;

		/**
		 * The '<em><b>CONTAINER DIRECTORY</b></em>' literal value.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see <code>CONTAINER_TYPE_DIRECTORY_LITERAL</code>
		 * @generated
		 * @ordered
		 */
		public static final int CONTAINER_TYPE_DIRECTORY = 2;

		/**
		 * The '<em><b>CONTAINER SEQUENTIAL</b></em>' literal value.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see <code>CONTAINER_TYPE_SEQUENTIAL_LITERAL</code>
		 * @generated
		 * @ordered
		 */
		public static final int CONTAINER_TYPE_SEQUENTIAL = 3;



		/**
		 * The '<em><b>CONTAINER PDS</b></em>' literal object.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see <code>CONTAINER_TYPE_PDS</code>
		 * @generated
		 * @ordered
		 */
		public static final ContainerType CONTAINER_TYPE_PDS_LITERAL = new ContainerType(CONTAINER_TYPE_PDS, "CONTAINER_TYPE_PDS", "PDS"); //$NON-NLS-2$

		/**
		 * The '<em><b>CONTAINER IBM I LIBRARY</b></em>' literal object.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see <code>CONTAINER_TYPE_IBMI_LIBRARY</code>
		 * @generated
		 * @ordered
		 */
		public static final ContainerType CONTAINER_TYPE_IBMI_LIBRARY_LITERAL = new ContainerType(CONTAINER_TYPE_IBMI_LIBRARY, "CONTAINER_TYPE_IBMI_LIBRARY", "IBMiLibrary"); //$NON-NLS-2$

		/**
		 * The '<em><b>CONTAINER DIRECTORY</b></em>' literal object.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see <code>CONTAINER_TYPE_DIRECTORY</code>
		 * @generated
		 * @ordered
		 */
		public static final ContainerType CONTAINER_TYPE_DIRECTORY_LITERAL = new ContainerType(CONTAINER_TYPE_DIRECTORY, "CONTAINER_TYPE_DIRECTORY", "directory"); //$NON-NLS-2$

		/**
		 * The '<em><b>CONTAINER SEQUENTIAL</b></em>' literal object.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see <code>CONTAINER_TYPE_SEQUENTIAL</code>
		 * @generated
		 * @ordered
		 */
		public static final ContainerType CONTAINER_TYPE_SEQUENTIAL_LITERAL = new ContainerType(CONTAINER_TYPE_SEQUENTIAL, "CONTAINER_TYPE_SEQUENTIAL", "sequential"); //$NON-NLS-2$

	


		/**
		 * An array of all the '<em><b>Container Type</b></em>' enumerators.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		private static final ContainerType[] VALUES_ARRAY =
			new ContainerType[] {
				CONTAINER_TYPE_PDS_LITERAL,
				CONTAINER_TYPE_IBMI_LIBRARY_LITERAL,
				CONTAINER_TYPE_DIRECTORY_LITERAL,
				CONTAINER_TYPE_SEQUENTIAL_LITERAL,
			};

		/**
		 * A public read-only list of all the '<em><b>Container Type</b></em>' enumerators.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

		/**
		 * Returns the '<em><b>Container Type</b></em>' literal with the specified literal value.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		public static ContainerType get(String literal) {
			for (int i = 0; i < VALUES_ARRAY.length; ++i) {
				ContainerType result = VALUES_ARRAY[i];
				if (result.toString().equals(literal)) {
					return result;
				}
			}
			return null;
		}

		/**
		 * Returns the '<em><b>Container Type</b></em>' literal with the specified name.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		public static ContainerType getByName(String name) {
			for (int i = 0; i < VALUES_ARRAY.length; ++i) {
				ContainerType result = VALUES_ARRAY[i];
				if (result.getName().equals(name)) {
					return result;
				}
			}
			return null;
		}

		/**
		 * Returns the '<em><b>Container Type</b></em>' literal with the specified integer value.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		public static ContainerType get(int value) {
			switch (value) {
			case CONTAINER_TYPE_PDS: return CONTAINER_TYPE_PDS_LITERAL;
			case CONTAINER_TYPE_IBMI_LIBRARY: return CONTAINER_TYPE_IBMI_LIBRARY_LITERAL;
			case CONTAINER_TYPE_DIRECTORY: return CONTAINER_TYPE_DIRECTORY_LITERAL;
			case CONTAINER_TYPE_SEQUENTIAL: return CONTAINER_TYPE_SEQUENTIAL_LITERAL;
			}
			return null;
		}

		/**
		 * Only this class can construct instances.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		private ContainerType(int value, String name, String literal) {
			super(value, name, literal);
		}

	} //ContainerType
