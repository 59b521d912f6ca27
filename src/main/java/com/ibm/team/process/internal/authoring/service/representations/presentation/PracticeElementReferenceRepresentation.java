/*
 * A reference to a practice element under the name "element". It uses the data of
 * PublicReferenceRepresentation unchanged and is one of the node kinds a grouping may hold.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("element")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class PracticeElementReferenceRepresentation extends PublicReferenceRepresentation
{
}
