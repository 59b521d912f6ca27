/*
 * Declares a modelled REST service whose queries return arrays of DTOs: project areas,
 * configuration search results, snapshots, baselines and SCM components. Each query except
 * getProjectAreas takes a parameter wrapper whose public fields carry the request inputs. Every
 * call can fail with TeamRepositoryException.
 */
package com.ibm.team.scm.oslc.common.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO;

public interface IScmConfigSelectionService extends ITeamModelledRestService {
	OslcProcessAreaDTO[] getProjectAreas() throws TeamRepositoryException;
	OslcScmConfigurationDTO[] getSearch(ParmsSearch parms) throws TeamRepositoryException;
	OslcScmConfigurationDTO[] getSnapshots(ParmsSnapshotSearch parms) throws TeamRepositoryException;
	OslcScmConfigurationDTO[] getBaselines(ParmsBaselineComponentSearch parms) throws TeamRepositoryException;
	OslcScmComponentDTO[] getScmComponents(ParmsComponentSearch parms) throws TeamRepositoryException;
	
	static final class ParmsSearch implements IParameterWrapper
    {
        public String processArea;

        /**
         * Numeric item kind. ItemKind.fromEValue accepts 0, 1 and 2 (Stream, Snapshot, Baseline)
         * and throws for any other code.
         */
        public int itemKind;

        public String searchValue;

    }
	
    static final class ParmsSnapshotSearch implements IParameterWrapper
    {
        /**
         * Identifies the stream whose snapshots getSnapshots lists.
         */
        public String stream;
    }

    static final class ParmsBaselineComponentSearch implements IParameterWrapper
    {
        /**
         * Identifies the component whose baselines getBaselines lists.
         */
        public String component;
    }
    
    static final class ParmsComponentSearch implements IParameterWrapper
    {
        public String processArea;

        public String searchValue;

    }
}
