/*
 * Lock-holder reference that adds no fields. It declares the element locked-by in the shared
 * element namespace, with the holder in the inherited rdf resource attribute.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("locked-by")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class LockedByRepresentation extends AbstractReferenceRepresentation {

}
