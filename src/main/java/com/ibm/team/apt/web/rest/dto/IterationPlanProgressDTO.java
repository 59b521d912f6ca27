/*
 * Empty stub type used for an iteration plan's teamLoad field.
 */
package com.ibm.team.apt.web.rest.dto;

import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class IterationPlanProgressDTO {
}
