/*
 * Names the reference element "association" in the default-prefix namespace. It declares no
 * members, so its data is whatever AbstractReferenceRepresentation holds.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.AbstractReferenceRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("association")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class AssociationReferenceRepresentation extends AbstractReferenceRepresentation
{
}
