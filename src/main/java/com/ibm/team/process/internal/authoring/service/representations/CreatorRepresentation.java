/*
 * Creator reference that adds no fields. It declares the element creator in the dc namespace, with
 * the target in the inherited rdf resource attribute.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("creator")
@Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
public class CreatorRepresentation extends AbstractReferenceRepresentation {

}
