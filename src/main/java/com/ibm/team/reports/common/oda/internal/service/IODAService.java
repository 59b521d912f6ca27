/*
 * Defines the contract for fetching report data. Its one method takes a project area, three
 * category and view strings, field name arrays, filter and order values, a result cap and two
 * timestamps. It returns the rows as RowDTO objects and may throw TeamRepositoryException.
 */
package com.ibm.team.reports.common.oda.internal.service;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.internal.dto.FilterDTO;
import com.ibm.team.reports.common.internal.dto.RowDTO;
import com.ibm.team.reports.common.internal.dto.ValueDTO;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;

public interface IODAService {

    RowDTO[] fetchReportData(
            IProjectAreaHandle projectAreaHandle,
            String domainCategory,
            String subjectCategory,
            String viewType,
            String[] selectFields,
            String[] dimensionFields,
            ValueDTO[] filterValues,
            int maxResults,
            Timestamp selectStartDate,
            Timestamp selectEndDate,
            FilterDTO filter,
            String[] orderFields,
            ValueDTO[] orderValues
            ) throws TeamRepositoryException;

}
