package com.ibm.team.rtc.trs.common.internal.rest.dto;

import java.util.List;

public interface ValidationResultsDTO{

	/**
	 * Returns the value of the '<em><b>Results</b></em>' containment reference list. The
	 * list contents are of type {@link com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationResultDTO}.
	 * <!-- begin-user-doc --> This field or accessor methods provided by {@link com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoPackage} package are
	 * non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
	 *
	 * @return the value of the '<em>Results</em>' containment reference list.
	 * @see com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoPackage#getValidationResultsDTO_Results()
	 * @generated
	 */
	List getResults();

	void unsetResults();

	boolean isSetResults();

	/**
	 * Returns the value of the '<em><b>Next Page</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * This field or accessor methods provided by {@link com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoPackage}
	 * package are non-API and subject to change. Extreme care should be taken!
	 * </p>
	 * <!-- end-user-doc --><!-- begin-model-doc --> A descriptor, including any information needed, for retrieving the next page of results. <!-- end-model-doc -->
	 * 
	 * @return the value of the '<em>Next Page</em>' attribute.
	 * @see #setNextPage(String)
	 * @generated
	 */
	String getNextPage();

	/**
	 * Sets the value of the '{@link com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationResultsDTO#getNextPage <em>Next Page</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * This field or accessor methods provided by {@link com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoPackage}
	 * package are non-API and subject to change. Extreme care should be taken!
	 * </p>
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Next Page</em>' attribute.
	 * @see #getNextPage()
	 * @generated
	 */
	void setNextPage(String value);

	void unsetNextPage();

	boolean isSetNextPage();

} // ValidationResultsDTO
