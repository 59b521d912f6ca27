/*
 * An editor action bar contributor that adds nothing to the inherited EditorActionBarContributor
 * behaviour.
 */
package com.ibm.team.filesystem.ui.views;

import org.eclipse.ui.part.EditorActionBarContributor;

public class TeamPlaceActionBarContributor extends EditorActionBarContributor {

}
