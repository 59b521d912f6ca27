/*
 * Holds the default text encoding shared by the documentation helpers.
 */
package com.ibm.team.repository.service.internal.doc;

public interface IConstants {

    public static final String TEXT_ENCODING = "UTF-8"; //$NON-NLS-1$

}
