/*
 * The description form of a practice element. It adds nothing to DescriptionRepresentation and
 * carries no presentation-type condition, unlike the practice and library description forms.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("PracticeElement")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class PracticeElementDescriptionRepresentation extends DescriptionRepresentation
{
}
