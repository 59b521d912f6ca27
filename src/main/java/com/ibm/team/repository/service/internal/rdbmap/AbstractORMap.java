package com.ibm.team.repository.service.internal.rdbmap;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Abstract OR Map</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getSubclassContributions <em>Subclass Contributions</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getFeatureMaps <em>Feature Maps</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getColumnMaps <em>Column Maps</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.IRDBMappingPackage#getAbstractORMap()
 * @model abstract="true"
 * @generated
 */
public interface AbstractORMap extends MapElement {

	/**
	 * Returns the value of the '<em><b>Subclass Contributions</b></em>' map.
	 * The key is of type {@link org.eclipse.emf.ecore.EClass},
	 * and the value is of type {@link com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap},
	 * <!-- begin-user-doc -->
	 * <p>
	 * The parameterized type of which this map is an instance can be summarized by the following:
	 * <table border=1 cellspacing=0 cellpadding=3>
	 *   <tr><td>key type</td><td><b>org.eclipse.emf.ecore.EClass</b></td></tr>
	 *   <tr><td>value type</td><td><b>com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap</b></td></tr>
	 * </table>
	 * </p>
	 * <!-- end-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Subclass Contributions</em>' map isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * <p>
	 * The following features are supported:
	 * <ul>
	 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.SubclassContributionMapImpl <em>Subclass Contributions</em>}</li>
	 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap#getRdbClass <em>Rdb Class</em>}</li>
	 * </ul>
	 * </p>
	 *
	 * @return the value of the '<em>Subclass Contributions</em>' map.
	 * @see com.ibm.team.repository.service.internal.rdbmap.IRDBMappingPackage#getAbstractORMap_SubclassContributions()
	 * @see com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap#getRdbClass
	 * @model mapType="com.ibm.team.repository.service.internal.rdbmap.RDBClassToSubclassContributionMap<org.eclipse.emf.ecore.EObject, com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap>" containment="true"
	 */
	EList<SubclassContributionMap> getSubclassContributions();

	/**
	 * Returns the value of the '<em><b>Feature Maps</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Feature Maps</em>' reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * <p>
	 * The following features are supported:
	 * <ul>
	 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getParent <em>Parent</em>}</li>
	 * </ul>
	 * </p>
	 *
	 * @return the value of the '<em>Feature Maps</em>' reference list.
	 * @see com.ibm.team.repository.service.internal.rdbmap.IRDBMappingPackage#getAbstractORMap_FeatureMaps()
	 * @see com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getParent
	 * @model opposite="parent" containment="true"
	 * @generated
	 */
	EList<FeatureMap> getFeatureMaps();

	/**
	 * Returns the value of the '<em><b>Column Maps</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.repository.service.internal.rdbmap.ColumnMap}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Column Maps</em>' reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * <p>
	 * The following features are supported:
	 * <ul>
	 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getParent <em>Parent</em>}</li>
	 * </ul>
	 * </p>
	 *
	 * @return the value of the '<em>Column Maps</em>' reference list.
	 * @see com.ibm.team.repository.service.internal.rdbmap.IRDBMappingPackage#getAbstractORMap_ColumnMaps()
	 * @see com.ibm.team.repository.service.internal.rdbmap.ColumnMap#getParent
	 * @model opposite="parent" containment="true"
	 * @generated
	 */
	EList<ColumnMap> getColumnMaps();

	/**
	 * Returns the FeatureMap for the given feature (if any).
	 * The feature is found relative to structural features and not
	 * shadowed features.
	 *
	 * @param feature the UML feature to look for.
	 * @return the corresponding map, which may be null.
	 */
	FeatureMap getFeatureMap(EStructuralFeature feature);

	/**
	 * Returns the FeatureMap for the given feature, if any
	 * if found on a superclass (not through the map of a subordinate class)
	 * or if found in the map or a superclass but not in this class's
	 * legal features list.
	 *
	 * @param feature the UML feature corresponding to the mapped feature.
	 * @return the corresponding map, which may be null.
	 */
	FeatureMap primGetFeatureMap(EStructuralFeature feature);

	/**
	 * Computes and returns a string-encoded feature path from the
	 * immediate class
	 *
	 * @return String
	 */
	String computeFeaturePath();

	/**
	 * Searches this instance and its feature map instances (and maps for subclasses)
	 * for a column map of the specificed kind. This assumes there is a single
	 * mapping for that column and returns that one (if found).
	 *
	 * @param kind
	 * @return column map for the given column if found, else null
	 */
	ColumnMap findColumnByKind(int kind);

	/**
	 * Return all feature map instances for the given EClass in the hierarchy.
	 *
	 * @param owner
	 * @return list of maps
	 */
	List<FeatureMap> getFeatureMaps(EClass owner);

	/**
	 * @return <code>true</code> if this is an inlined table map.
	 */
	boolean isInlined();

	/**
	 * @return <code>true</code> if a row is required in the table for this table map.
	 */
	boolean isRequiredInTable();

	/**
	 * Returns the table map for the table for this map, if any.
	 * This could be this instance (if it is itself a table map)
	 * or an implied or explicit table map in a parent (or, in
	 * exceedingly rare cases, a grandparent.)
	 *
	 * @return table map containing the columns for this instance
	 */
	TableMap getTableMap();

	/**
	 * @return <code>true</code> if this is a table map instance.
	 */
	boolean ownsTable();

	/**
	 * @return <code>true</code> if this map is contributed to the table of some other (parent) map
	 */
	boolean isSubordinateMap();

	/**
	 * If this map is contributed to the table of another (parent) map
	 * then this methods returns the parent/owning map.
	 *
	 * @return the parent/owning map. May be null.
	 */
	AbstractORMap getSubordinateParent();
}
