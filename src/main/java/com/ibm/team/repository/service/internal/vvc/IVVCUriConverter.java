/*
 * Maps an input string to its VVC-related URI string form.
 */
package com.ibm.team.repository.service.internal.vvc;

public interface IVVCUriConverter {
	public String getVVCRelatedUri(String input);
}
