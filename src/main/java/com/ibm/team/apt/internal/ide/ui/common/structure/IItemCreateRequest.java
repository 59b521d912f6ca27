/*
 * Empty type for a create request, passed to canCreate by create handlers.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

public interface IItemCreateRequest {

}
