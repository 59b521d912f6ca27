/*
 * Wraps a contributor's resource details DTO. The work-location wrapper is built eagerly in the
 * constructor. The per-weekday work-day wrappers are built lazily on first request and then cached
 * for later calls.
 */
package com.ibm.team.apt.web.client.internal.items.rm;

import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.rm.IContributorWorkEnvironment;
import com.ibm.team.apt.api.common.rm.IWorkDayDefinition;
import com.ibm.team.apt.api.common.rm.IWorkLocationDefinition;
import com.ibm.team.apt.web.client.internal.dto.ContributorResourceDetailsDTO;
import com.ibm.team.apt.web.client.internal.dto.WorkDayDefinitionDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class ContributorWorkEnvironment extends UIItem<ContributorResourceDetailsDTO> implements IContributorWorkEnvironment {

	private IWorkLocationDefinition fWorkLocationDefinition;
	
    public ContributorWorkEnvironment(ContributorResourceDetailsDTO dto) {
        super(dto);
        // Built once here, so getWorkLocationDefinition returns this same instance on every call.
        fWorkLocationDefinition = new WorkLocationDefinition(dto.workLocationDefinition);
    }
    
    public IUIItemHandle<IContributor> getContributor() {
    	return UIItemHandle.<IContributor>fromHandle(fSource.contributor);
    }
    

    public IWorkLocationDefinition getWorkLocationDefinition() {
        return fWorkLocationDefinition;
    }
    
    /**
     * Cache filled by getWorkDayDefinitions; it stays null until the first call.
     */
    private IWorkDayDefinition[] fWorkDayDefinitions;

    public IWorkDayDefinition[] getWorkDayDefinitions() {
        if (fWorkDayDefinitions == null) {
            // Slots are indexed by weekDay minus one, so weekDay must run from 1 to 7; for
            // example, weekDay 3 goes to index 2. Days absent from the DTO leave their slot null,
            // and a repeated weekDay overwrites the earlier entry.
            fWorkDayDefinitions = new IWorkDayDefinition[7];
            WorkDayDefinitionDTO[] source = fSource.workDayDefinitions;
            for (WorkDayDefinitionDTO definition : source) {
                fWorkDayDefinitions[definition.weekDay - 1] = new WorkDayDefinition(definition);
            }
        }
        return fWorkDayDefinitions;
    }
}
