package com.ibm.team.repository.service.internal.doc;

import com.ibm.team.repository.service.IJazzRestResource;

/**
 * <p>This service provides a Rest Front End to the internal Rest Documentation
 * as returned by the JavaDoc strings and by the Annotations for Rest APIs.</p>
 * 
 */
public interface IRestDocumentationFrontService extends IJazzRestResource {
}
