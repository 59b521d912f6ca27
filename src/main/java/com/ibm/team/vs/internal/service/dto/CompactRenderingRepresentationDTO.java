package com.ibm.team.vs.internal.service.dto;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Compact Rendering Representation</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getAbout <em>About</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getTitle <em>Title</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getShortTitle <em>Short Title</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getIconLocation <em>Icon Location</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewLocation <em>Small Preview Location</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewWidth <em>Small Preview Width</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewHeight <em>Small Preview Height</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewInitialHeight <em>Small Preview Initial Height</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewLocation <em>Large Preview Location</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewWidth <em>Large Preview Width</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewHeight <em>Large Preview Height</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewInitialHeight <em>Large Preview Initial Height</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getError <em>Error</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getCompactRenderingRepresentationDTO()
 * @model kind="class"
 * @generated
 */
public interface CompactRenderingRepresentationDTO {
	/**
	 * Returns the value of the '<em><b>About</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>About</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>About</em>' attribute.
	 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getCompactRenderingRepresentationDTO_About()
	 * @model unique="false" unsettable="true"
	 * @generated
	 */
	String getAbout();

	/**
	 * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getAbout <em>About</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>About</em>' attribute.
	 * @see #isSetAbout()
	 * @see #unsetAbout()
	 * @see #getAbout()
	 * @generated
	 */
	void setAbout(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getAbout <em>About</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetAbout()
	 * @see #getAbout()
	 * @see #setAbout(String)
	 * @generated
	 */
	void unsetAbout();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getAbout <em>About</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>About</em>' attribute is set.
	 * @see #unsetAbout()
	 * @see #getAbout()
	 * @see #setAbout(String)
	 * @generated
	 */
	boolean isSetAbout();

	/**
	 * Returns the value of the '<em><b>Title</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Title</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Title</em>' attribute.
	 * @see #isSetTitle()
	 * @see #unsetTitle()
	 * @see #setTitle(String)
	 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getCompactRenderingRepresentationDTO_Title()
	 * @model unique="false" unsettable="true"
	 * @generated
	 */
	String getTitle();

	/**
	 * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getTitle <em>Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Title</em>' attribute.
	 * @see #isSetTitle()
	 * @see #unsetTitle()
	 * @see #getTitle()
	 * @generated
	 */
	void setTitle(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getTitle <em>Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetTitle()
	 * @see #getTitle()
	 * @see #setTitle(String)
	 * @generated
	 */
	void unsetTitle();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getTitle <em>Title</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Title</em>' attribute is set.
	 * @see #unsetTitle()
	 * @see #getTitle()
	 * @see #setTitle(String)
	 * @generated
	 */
	boolean isSetTitle();

	/**
	 * Returns the value of the '<em><b>Short Title</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Short Title</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Short Title</em>' attribute.
	 * @see #isSetShortTitle()
	 * @see #unsetShortTitle()
	 * @see #setShortTitle(String)
	 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getCompactRenderingRepresentationDTO_ShortTitle()
	 * @model unique="false" unsettable="true"
	 * @generated
	 */
	String getShortTitle();

	/**
	 * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getShortTitle <em>Short Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Short Title</em>' attribute.
	 * @see #isSetShortTitle()
	 * @see #unsetShortTitle()
	 * @see #getShortTitle()
	 * @generated
	 */
	void setShortTitle(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getShortTitle <em>Short Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetShortTitle()
	 * @see #getShortTitle()
	 * @see #setShortTitle(String)
	 * @generated
	 */
	void unsetShortTitle();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getShortTitle <em>Short Title</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Short Title</em>' attribute is set.
	 * @see #unsetShortTitle()
	 * @see #getShortTitle()
	 * @see #setShortTitle(String)
	 * @generated
	 */
	boolean isSetShortTitle();

	/**
	 * Returns the value of the '<em><b>Icon Location</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Icon Location</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Icon Location</em>' attribute.
	 * @see #isSetIconLocation()
	 * @see #unsetIconLocation()
	 * @see #setIconLocation(String)
	 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getCompactRenderingRepresentationDTO_IconLocation()
	 * @model unique="false" unsettable="true"
	 * @generated
	 */
	String getIconLocation();

	/**
	 * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getIconLocation <em>Icon Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Icon Location</em>' attribute.
	 * @see #isSetIconLocation()
	 * @see #unsetIconLocation()
	 * @see #getIconLocation()
	 * @generated
	 */
	void setIconLocation(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getIconLocation <em>Icon Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetIconLocation()
	 * @see #getIconLocation()
	 * @see #setIconLocation(String)
	 * @generated
	 */
	void unsetIconLocation();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getIconLocation <em>Icon Location</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Icon Location</em>' attribute is set.
	 * @see #unsetIconLocation()
	 * @see #getIconLocation()
	 * @see #setIconLocation(String)
	 * @generated
	 */
	boolean isSetIconLocation();

	/**
	 * Returns the value of the '<em><b>Small Preview Location</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Small Preview Location</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Small Preview Location</em>' attribute.
	 * @see #isSetSmallPreviewLocation()
	 * @see #unsetSmallPreviewLocation()
	 * @see #setSmallPreviewLocation(String)
	 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getCompactRenderingRepresentationDTO_SmallPreviewLocation()
	 * @model unique="false" unsettable="true"
	 * @generated
	 */
	String getSmallPreviewLocation();

	/**
	 * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewLocation <em>Small Preview Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Small Preview Location</em>' attribute.
	 * @see #isSetSmallPreviewLocation()
	 * @see #unsetSmallPreviewLocation()
	 * @see #getSmallPreviewLocation()
	 * @generated
	 */
	void setSmallPreviewLocation(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewLocation <em>Small Preview Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetSmallPreviewLocation()
	 * @see #getSmallPreviewLocation()
	 * @see #setSmallPreviewLocation(String)
	 * @generated
	 */
	void unsetSmallPreviewLocation();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewLocation <em>Small Preview Location</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Small Preview Location</em>' attribute is set.
	 * @see #unsetSmallPreviewLocation()
	 * @see #getSmallPreviewLocation()
	 * @see #setSmallPreviewLocation(String)
	 * @generated
	 */
	boolean isSetSmallPreviewLocation();

	/**
	 * Returns the value of the '<em><b>Small Preview Width</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Small Preview Width</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Small Preview Width</em>' attribute.
	 * @see #isSetSmallPreviewWidth()
	 * @see #unsetSmallPreviewWidth()
	 * @see #setSmallPreviewWidth(Long)
	 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getCompactRenderingRepresentationDTO_SmallPreviewWidth()
	 * @model unique="false" unsettable="true"
	 * @generated
	 */
	Long getSmallPreviewWidth();

	/**
	 * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewWidth <em>Small Preview Width</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Small Preview Width</em>' attribute.
	 * @see #isSetSmallPreviewWidth()
	 * @see #unsetSmallPreviewWidth()
	 * @see #getSmallPreviewWidth()
	 * @generated
	 */
	void setSmallPreviewWidth(Long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewWidth <em>Small Preview Width</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetSmallPreviewWidth()
	 * @see #getSmallPreviewWidth()
	 * @see #setSmallPreviewWidth(Long)
	 * @generated
	 */
	void unsetSmallPreviewWidth();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewWidth <em>Small Preview Width</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Small Preview Width</em>' attribute is set.
	 * @see #unsetSmallPreviewWidth()
	 * @see #getSmallPreviewWidth()
	 * @see #setSmallPreviewWidth(Long)
	 * @generated
	 */
	boolean isSetSmallPreviewWidth();

	/**
	 * Returns the value of the '<em><b>Small Preview Height</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Small Preview Height</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Small Preview Height</em>' attribute.
	 * @see #isSetSmallPreviewHeight()
	 * @see #unsetSmallPreviewHeight()
	 * @see #setSmallPreviewHeight(Long)
	 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getCompactRenderingRepresentationDTO_SmallPreviewHeight()
	 * @model unique="false" unsettable="true"
	 * @generated
	 */
	Long getSmallPreviewHeight();

	/**
	 * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewHeight <em>Small Preview Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Small Preview Height</em>' attribute.
	 * @see #isSetSmallPreviewHeight()
	 * @see #unsetSmallPreviewHeight()
	 * @see #getSmallPreviewHeight()
	 * @generated
	 */
	void setSmallPreviewHeight(Long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewHeight <em>Small Preview Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetSmallPreviewHeight()
	 * @see #getSmallPreviewHeight()
	 * @see #setSmallPreviewHeight(Long)
	 * @generated
	 */
	void unsetSmallPreviewHeight();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewHeight <em>Small Preview Height</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Small Preview Height</em>' attribute is set.
	 * @see #unsetSmallPreviewHeight()
	 * @see #getSmallPreviewHeight()
	 * @see #setSmallPreviewHeight(Long)
	 * @generated
	 */
	boolean isSetSmallPreviewHeight();

	/**
	 * Returns the value of the '<em><b>Small Preview Initial Height</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Small Preview Initial Height</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Small Preview Initial Height</em>' attribute.
	 * @see #isSetSmallPreviewInitialHeight()
	 * @see #unsetSmallPreviewInitialHeight()
	 * @see #setSmallPreviewInitialHeight(Long)
	 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getCompactRenderingRepresentationDTO_SmallPreviewInitialHeight()
	 * @model unique="false" unsettable="true"
	 * @generated
	 */
	Long getSmallPreviewInitialHeight();

	/**
	 * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewInitialHeight <em>Small Preview Initial Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Small Preview Initial Height</em>' attribute.
	 * @see #isSetSmallPreviewInitialHeight()
	 * @see #unsetSmallPreviewInitialHeight()
	 * @see #getSmallPreviewInitialHeight()
	 * @generated
	 */
	void setSmallPreviewInitialHeight(Long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewInitialHeight <em>Small Preview Initial Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetSmallPreviewInitialHeight()
	 * @see #getSmallPreviewInitialHeight()
	 * @see #setSmallPreviewInitialHeight(Long)
	 * @generated
	 */
	void unsetSmallPreviewInitialHeight();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getSmallPreviewInitialHeight <em>Small Preview Initial Height</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Small Preview Initial Height</em>' attribute is set.
	 * @see #unsetSmallPreviewInitialHeight()
	 * @see #getSmallPreviewInitialHeight()
	 * @see #setSmallPreviewInitialHeight(Long)
	 * @generated
	 */
	boolean isSetSmallPreviewInitialHeight();

	/**
	 * Returns the value of the '<em><b>Large Preview Location</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Large Preview Location</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Large Preview Location</em>' attribute.
	 * @see #isSetLargePreviewLocation()
	 * @see #unsetLargePreviewLocation()
	 * @see #setLargePreviewLocation(String)
	 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getCompactRenderingRepresentationDTO_LargePreviewLocation()
	 * @model unique="false" unsettable="true"
	 * @generated
	 */
	String getLargePreviewLocation();

	/**
	 * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewLocation <em>Large Preview Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Large Preview Location</em>' attribute.
	 * @see #isSetLargePreviewLocation()
	 * @see #unsetLargePreviewLocation()
	 * @see #getLargePreviewLocation()
	 * @generated
	 */
	void setLargePreviewLocation(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewLocation <em>Large Preview Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetLargePreviewLocation()
	 * @see #getLargePreviewLocation()
	 * @see #setLargePreviewLocation(String)
	 * @generated
	 */
	void unsetLargePreviewLocation();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewLocation <em>Large Preview Location</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Large Preview Location</em>' attribute is set.
	 * @see #unsetLargePreviewLocation()
	 * @see #getLargePreviewLocation()
	 * @see #setLargePreviewLocation(String)
	 * @generated
	 */
	boolean isSetLargePreviewLocation();

	/**
	 * Returns the value of the '<em><b>Large Preview Width</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Large Preview Width</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Large Preview Width</em>' attribute.
	 * @see #isSetLargePreviewWidth()
	 * @see #unsetLargePreviewWidth()
	 * @see #setLargePreviewWidth(Long)
	 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getCompactRenderingRepresentationDTO_LargePreviewWidth()
	 * @model unique="false" unsettable="true"
	 * @generated
	 */
	Long getLargePreviewWidth();

	/**
	 * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewWidth <em>Large Preview Width</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Large Preview Width</em>' attribute.
	 * @see #isSetLargePreviewWidth()
	 * @see #unsetLargePreviewWidth()
	 * @see #getLargePreviewWidth()
	 * @generated
	 */
	void setLargePreviewWidth(Long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewWidth <em>Large Preview Width</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetLargePreviewWidth()
	 * @see #getLargePreviewWidth()
	 * @see #setLargePreviewWidth(Long)
	 * @generated
	 */
	void unsetLargePreviewWidth();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewWidth <em>Large Preview Width</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Large Preview Width</em>' attribute is set.
	 * @see #unsetLargePreviewWidth()
	 * @see #getLargePreviewWidth()
	 * @see #setLargePreviewWidth(Long)
	 * @generated
	 */
	boolean isSetLargePreviewWidth();

	/**
	 * Returns the value of the '<em><b>Large Preview Height</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Large Preview Height</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Large Preview Height</em>' attribute.
	 * @see #isSetLargePreviewHeight()
	 * @see #unsetLargePreviewHeight()
	 * @see #setLargePreviewHeight(Long)
	 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getCompactRenderingRepresentationDTO_LargePreviewHeight()
	 * @model unique="false" unsettable="true"
	 * @generated
	 */
	Long getLargePreviewHeight();

	/**
	 * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewHeight <em>Large Preview Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Large Preview Height</em>' attribute.
	 * @see #isSetLargePreviewHeight()
	 * @see #unsetLargePreviewHeight()
	 * @see #getLargePreviewHeight()
	 * @generated
	 */
	void setLargePreviewHeight(Long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewHeight <em>Large Preview Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetLargePreviewHeight()
	 * @see #getLargePreviewHeight()
	 * @see #setLargePreviewHeight(Long)
	 * @generated
	 */
	void unsetLargePreviewHeight();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewHeight <em>Large Preview Height</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Large Preview Height</em>' attribute is set.
	 * @see #unsetLargePreviewHeight()
	 * @see #getLargePreviewHeight()
	 * @see #setLargePreviewHeight(Long)
	 * @generated
	 */
	boolean isSetLargePreviewHeight();

	/**
	 * Returns the value of the '<em><b>Large Preview Initial Height</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Large Preview Initial Height</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Large Preview Initial Height</em>' attribute.
	 * @see #isSetLargePreviewInitialHeight()
	 * @see #unsetLargePreviewInitialHeight()
	 * @see #setLargePreviewInitialHeight(Long)
	 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getCompactRenderingRepresentationDTO_LargePreviewInitialHeight()
	 * @model unique="false" unsettable="true"
	 * @generated
	 */
	Long getLargePreviewInitialHeight();

	/**
	 * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewInitialHeight <em>Large Preview Initial Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Large Preview Initial Height</em>' attribute.
	 * @see #isSetLargePreviewInitialHeight()
	 * @see #unsetLargePreviewInitialHeight()
	 * @see #getLargePreviewInitialHeight()
	 * @generated
	 */
	void setLargePreviewInitialHeight(Long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewInitialHeight <em>Large Preview Initial Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetLargePreviewInitialHeight()
	 * @see #getLargePreviewInitialHeight()
	 * @see #setLargePreviewInitialHeight(Long)
	 * @generated
	 */
	void unsetLargePreviewInitialHeight();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getLargePreviewInitialHeight <em>Large Preview Initial Height</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Large Preview Initial Height</em>' attribute is set.
	 * @see #unsetLargePreviewInitialHeight()
	 * @see #getLargePreviewInitialHeight()
	 * @see #setLargePreviewInitialHeight(Long)
	 * @generated
	 */
	boolean isSetLargePreviewInitialHeight();

	/**
	 * Returns the value of the '<em><b>Error</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Error</em>' containment reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Error</em>' containment reference.
	 * @see #isSetError()
	 * @see #unsetError()
	 * @see #setError(ResolutionErrorDTO)
	 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getCompactRenderingRepresentationDTO_Error()
	 * @model containment="true" unsettable="true"
	 * @generated
	 */
	ResolutionErrorDTO getError();

	/**
	 * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getError <em>Error</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Error</em>' containment reference.
	 * @see #isSetError()
	 * @see #unsetError()
	 * @see #getError()
	 * @generated
	 */
	void setError(ResolutionErrorDTO value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getError <em>Error</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetError()
	 * @see #getError()
	 * @see #setError(ResolutionErrorDTO)
	 * @generated
	 */
	void unsetError();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO#getError <em>Error</em>}' containment reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Error</em>' containment reference is set.
	 * @see #unsetError()
	 * @see #getError()
	 * @see #setError(ResolutionErrorDTO)
	 * @generated
	 */
	boolean isSetError();

} // CompactRenderingRepresentationDTO
