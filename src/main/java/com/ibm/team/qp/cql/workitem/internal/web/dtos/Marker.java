package com.ibm.team.qp.cql.workitem.internal.web.dtos;

import com.ibm.team.qp.cql.workitem.proposals.IMarker;

/**
 * Marks a range to be highlighted in the query text
 */
public interface Marker extends IMarker {

    /**
     * Returns the value of the '<em><b>From</b></em>' attribute. Start character offset
     * 
     * @return the value of the '<em>From</em>' attribute.
     * @see #isSetFrom()
     * @see #unsetFrom()
     * @see #setFrom(int)
     */
    @Override
    int getFrom();

    /**
     * Sets the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Marker#getFrom <em>From</em>}' attribute.
     * 
     * @param value
     *        the new value of the '<em>From</em>' attribute.
     * @see #isSetFrom()
     * @see #unsetFrom()
     * @see #getFrom()
     */
    void setFrom(int value);

    /**
     * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Marker#getFrom <em>From</em>}' attribute.
     * 
     * @see #getFrom()
     * @see #isSetFrom()
     * @see #setFrom(int)
     */
    void unsetFrom();

    /**
     * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Marker#getFrom <em>From</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>From</em>' attribute is set.
     * @see #unsetFrom()
     * @see #getFrom()
     * @see #setFrom(int)
     */
    boolean isSetFrom();

    /**
     * Returns the value of the '<em><b>Till</b></em>' attribute. End character offset
     * 
     * @return the value of the '<em>Till</em>' attribute.
     * @see #isSetTill()
     * @see #unsetTill()
     * @see #setTill(int)
     * @see com.ibm.team.qp.cql.workitem.internal.web.dtos.DtosPackage#getMarker_Till()
     */
    @Override
    int getTill();

    /**
     * Sets the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Marker#getTill <em>Till</em>}' attribute.
     * 
     * @param value
     *        the new value of the '<em>Till</em>' attribute.
     * @see #isSetTill()
     * @see #unsetTill()
     * @see #getTill()
     */
    void setTill(int value);

    /**
     * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Marker#getTill <em>Till</em>}' attribute.
     * 
     * @see #isSetTill()
     * @see #getTill()
     * @see #setTill(int)
     */
    void unsetTill();

    /**
     * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Marker#getTill <em>Till</em>}' attribute is
     * set.
     * 
     * @return whether the value of the '<em>Till</em>' attribute is set.
     * @see #unsetTill()
     * @see #getTill()
     * @see #setTill(int)
     */
    boolean isSetTill();

} // Marker
