/*
 * Lists the two picker dialog kinds; each constant is inlined as a string literal of its own name.
 */
package com.ibm.team.calm.foundation.web.client.dtos;

import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub(noRequires = true)
public enum PickerType {
	@Inline("'CREATION'") CREATION , @Inline("'SELECTION'") SELECTION;
}
