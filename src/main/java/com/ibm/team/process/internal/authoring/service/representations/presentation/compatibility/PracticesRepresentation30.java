/*
 * Adds to PracticesRepresentation a mapping named Practices that binds the JTP namespace to the
 * jtp prefix instead of the empty prefix, and it inherits every field unchanged.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation.compatibility;

import com.ibm.team.process.internal.authoring.service.representations.presentation.PracticesRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("Practices")
@Namespace(prefix = "jtp", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class PracticesRepresentation30 extends PracticesRepresentation {

}
