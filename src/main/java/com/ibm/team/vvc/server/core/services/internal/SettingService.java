/*
 * Provides the CRUD service for Setting models through AbstractModelCrudService, marked as a
 * SingletonService, and adds no members of its own.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.common.services.SingletonService;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.shared.core.models.Setting;

public class SettingService extends 
		AbstractModelCrudService<Setting> implements SingletonService {

}
