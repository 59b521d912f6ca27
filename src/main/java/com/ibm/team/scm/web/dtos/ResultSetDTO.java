/*
 * Generic result holder with untyped elements and a separate count.
 */
package com.ibm.team.scm.web.dtos;

public class ResultSetDTO {
	public Object [] elements;
	public int count;
}
