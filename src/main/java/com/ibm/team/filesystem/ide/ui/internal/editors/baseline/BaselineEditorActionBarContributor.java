/*
 * Action bar contributor for the baseline editor; it adds nothing to the inherited behaviour.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.baseline;

import org.eclipse.ui.part.EditorActionBarContributor;

public class BaselineEditorActionBarContributor extends EditorActionBarContributor {
}
