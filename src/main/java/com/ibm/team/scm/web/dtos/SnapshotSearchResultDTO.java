/*
 * Empty result type for a snapshot search, with no fields.
 */
package com.ibm.team.scm.web.dtos;

public class SnapshotSearchResultDTO {
}
