package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

/**
 * A label source is a source for a label or title of a plan link.
 */
public interface ILabelSource {

    /**
     * @return the label
     */
    public String /* @nullable @ */getLabel();
}
