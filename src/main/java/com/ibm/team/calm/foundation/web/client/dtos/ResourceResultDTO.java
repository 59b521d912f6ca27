/*
 * Plain public-field result holding fetched content, its version and an error message.
 */
package com.ibm.team.calm.foundation.web.client.dtos;

public class ResourceResultDTO {
	public String content;
	public String version;
	public String errorMessage;
}
