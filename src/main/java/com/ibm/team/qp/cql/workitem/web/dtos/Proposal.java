package com.ibm.team.qp.cql.workitem.web.dtos;

import com.ibm.team.qp.cql.workitem.proposals.IMarker;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;

import java.util.List;
import java.util.Map;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Proposal</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getDisplayString <em>Display String</em>}</li>
 *   <li>{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getText <em>Text</em>}</li>
 *   <li>{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getType <em>Type</em>}</li>
 *   <li>{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getIconUrl <em>Icon Url</em>}</li>
 *   <li>{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getSelection <em>Selection</em>}</li>
 *   <li>{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getNext <em>Next</em>}</li>
 *   <li>{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getAdditionalInfo <em>Additional Info</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage#getProposal()
 * @model extendedMetaData="name='Proposal' kind='elementOnly'"
 * @generated
 */
public interface Proposal extends IProposal {
	/**
	 * Returns the value of the '<em><b>Display String</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Display String</em>' attribute.
	 * @see #isSetDisplayString()
	 * @see #unsetDisplayString()
	 * @see #setDisplayString(String)
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage#getProposal_DisplayString()
	 * @model unsettable="true"
	 *        extendedMetaData="kind='attribute' name='displayString'"
	 * @generated
	 */
	@Override
	String getDisplayString();

	/**
	 * Sets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getDisplayString <em>Display String</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Display String</em>' attribute.
	 * @see #isSetDisplayString()
	 * @see #unsetDisplayString()
	 * @see #getDisplayString()
	 * @generated
	 */
	void setDisplayString(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getDisplayString <em>Display String</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetDisplayString()
	 * @see #getDisplayString()
	 * @see #setDisplayString(String)
	 * @generated
	 */
	void unsetDisplayString();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getDisplayString <em>Display String</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Display String</em>' attribute is set.
	 * @see #unsetDisplayString()
	 * @see #getDisplayString()
	 * @see #setDisplayString(String)
	 * @generated
	 */
	boolean isSetDisplayString();

	/**
	 * Returns the value of the '<em><b>Text</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Text</em>' attribute.
	 * @see #isSetText()
	 * @see #unsetText()
	 * @see #setText(String)
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage#getProposal_Text()
	 * @model unsettable="true"
	 *        extendedMetaData="kind='attribute' name='text'"
	 * @generated
	 */
	@Override
	String getText();

	/**
	 * Sets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getText <em>Text</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Text</em>' attribute.
	 * @see #isSetText()
	 * @see #unsetText()
	 * @see #getText()
	 * @generated
	 */
	void setText(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getText <em>Text</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetText()
	 * @see #getText()
	 * @see #setText(String)
	 * @generated
	 */
	void unsetText();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getText <em>Text</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Text</em>' attribute is set.
	 * @see #unsetText()
	 * @see #getText()
	 * @see #setText(String)
	 * @generated
	 */
	boolean isSetText();

	/**
	 * Returns the value of the '<em><b>Type</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Type</em>' attribute.
	 * @see #isSetType()
	 * @see #unsetType()
	 * @see #setType(String)
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage#getProposal_Type()
	 * @model unsettable="true"
	 *        extendedMetaData="kind='attribute' name='type'"
	 * @generated
	 */
	@Override
	String getType();

	/**
	 * Sets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getType <em>Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Type</em>' attribute.
	 * @see #isSetType()
	 * @see #unsetType()
	 * @see #getType()
	 * @generated
	 */
	void setType(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getType <em>Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetType()
	 * @see #getType()
	 * @see #setType(String)
	 * @generated
	 */
	void unsetType();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getType <em>Type</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Type</em>' attribute is set.
	 * @see #unsetType()
	 * @see #getType()
	 * @see #setType(String)
	 * @generated
	 */
	boolean isSetType();

	/**
	 * Returns the value of the '<em><b>Icon Url</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Icon Url</em>' attribute.
	 * @see #isSetIconUrl()
	 * @see #unsetIconUrl()
	 * @see #setIconUrl(String)
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage#getProposal_IconUrl()
	 * @model unsettable="true"
	 *        extendedMetaData="kind='attribute' name='iconUrl'"
	 * @generated
	 */
	@Override
	String getIconUrl();

	/**
	 * Sets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getIconUrl <em>Icon Url</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Icon Url</em>' attribute.
	 * @see #isSetIconUrl()
	 * @see #unsetIconUrl()
	 * @see #getIconUrl()
	 * @generated
	 */
	void setIconUrl(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getIconUrl <em>Icon Url</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetIconUrl()
	 * @see #getIconUrl()
	 * @see #setIconUrl(String)
	 * @generated
	 */
	void unsetIconUrl();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getIconUrl <em>Icon Url</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Icon Url</em>' attribute is set.
	 * @see #unsetIconUrl()
	 * @see #getIconUrl()
	 * @see #setIconUrl(String)
	 * @generated
	 */
	boolean isSetIconUrl();

	/**
	 * Returns the value of the '<em><b>Selection</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Selection</em>' containment reference.
	 * @see #isSetSelection()
	 * @see #unsetSelection()
	 * @see #setSelection(IMarker)
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage#getProposal_Selection()
	 * @model containment="true" unsettable="true"
	 *        extendedMetaData="kind='element' name='selection' namespace='##targetNamespace'"
	 * @generated
	 */
	@Override
	IMarker getSelection();

	/**
	 * Sets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getSelection <em>Selection</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Selection</em>' containment reference.
	 * @see #isSetSelection()
	 * @see #unsetSelection()
	 * @see #getSelection()
	 * @generated
	 */
	void setSelection(IMarker value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getSelection <em>Selection</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetSelection()
	 * @see #getSelection()
	 * @see #setSelection(IMarker)
	 * @generated
	 */
	void unsetSelection();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getSelection <em>Selection</em>}' containment reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Selection</em>' containment reference is set.
	 * @see #unsetSelection()
	 * @see #getSelection()
	 * @see #setSelection(IMarker)
	 * @generated
	 */
	boolean isSetSelection();

	/**
	 * Returns the value of the '<em><b>Next</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Next</em>' containment reference list.
	 * @see #isSetNext()
	 * @see #unsetNext()
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage#getProposal_Next()
	 * @model containment="true" resolveProxies="true" unsettable="true" keysUnique="true"
	 *        extendedMetaData="kind='element' name='next' namespace='##targetNamespace'"
	 * @generated
	 */
	@Override
	List getNext();

	/**
	 * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getNext <em>Next</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetNext()
	 * @see #getNext()
	 * @generated
	 */
	void unsetNext();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getNext <em>Next</em>}' containment reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Next</em>' containment reference list is set.
	 * @see #unsetNext()
	 * @see #getNext()
	 * @generated
	 */
	boolean isSetNext();

	/**
	 * Returns the value of the '<em><b>Additional Info</b></em>' map.
	 * The key is of type {@link java.lang.String},
	 * and the value is of type {@link java.lang.String},
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Additional Info</em>' map.
	 * @see #isSetAdditionalInfo()
	 * @see #unsetAdditionalInfo()
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage#getProposal_AdditionalInfo()
	 * @model mapType="com.ibm.team.qp.cql.workitem.web.dtos.Entry<org.eclipse.emf.ecore.EString, org.eclipse.emf.ecore.EString>" unsettable="true"
	 *        extendedMetaData="kind='element' name='addInfo' namespace='##targetNamespace'"
	 * @generated
	 */
	@Override
	Map getAdditionalInfo();

	/**
	 * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getAdditionalInfo <em>Additional Info</em>}' map.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetAdditionalInfo()
	 * @see #getAdditionalInfo()
	 * @generated
	 */
	void unsetAdditionalInfo();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getAdditionalInfo <em>Additional Info</em>}' map is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Additional Info</em>' map is set.
	 * @see #unsetAdditionalInfo()
	 * @see #getAdditionalInfo()
	 * @generated
	 */
	boolean isSetAdditionalInfo();

} // Proposal
