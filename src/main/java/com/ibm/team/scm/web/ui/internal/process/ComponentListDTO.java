/*
 * Data holder whose items array carries a list of ComponentDTO entries.
 */
package com.ibm.team.scm.web.ui.internal.process;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.scm.web.dtos.ComponentDTO;

@Stub("com.ibm.team.scm.common.internal.rest.dto")
public class ComponentListDTO {
    public ComponentDTO[] items;
}
