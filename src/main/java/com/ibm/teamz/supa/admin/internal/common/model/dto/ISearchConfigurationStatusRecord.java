package com.ibm.teamz.supa.admin.internal.common.model.dto;

/**
 * Status record of a search configuration.
 */
public interface ISearchConfigurationStatusRecord {

}
