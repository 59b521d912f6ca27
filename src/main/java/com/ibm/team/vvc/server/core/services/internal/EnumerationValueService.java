/*
 * A CRUD service for enumeration value resources, inheriting all behaviour from its base service.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.shared.core.models.EnumerationValue;

public class EnumerationValueService extends AbstractModelCrudService<EnumerationValue> {

}
