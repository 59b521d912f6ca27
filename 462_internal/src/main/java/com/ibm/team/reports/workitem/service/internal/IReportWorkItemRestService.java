package com.ibm.team.reports.workitem.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.workitem.common.internal.query.rest.dto.QueryDTO;

/**
 * Defines the Report Work-Item REST Service. This service is responsible for returning query information.
 */
public interface IReportWorkItemRestService extends ITeamModelledRestService {

  QueryDTO getQueryDTO(ParamsGetQueryDTO params) throws TeamRepositoryException;

  /**
   * parameterName and parameterValue are parallel arrays: entry i of each forms one pair, so both
   * must have the same length.
   */
  public final static class ParamsGetQueryDTO implements IParameterWrapper {
    public String projectAreaUUID, parameterName[], parameterValue[];
  }
}
