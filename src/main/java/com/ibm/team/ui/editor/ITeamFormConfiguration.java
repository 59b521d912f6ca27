package com.ibm.team.ui.editor;

import com.ibm.team.ui.internal.editor.TeamFormConfiguration;

/**
 * Interface that defines predefined configurations for the
 * team form layout system. This interface is implemented by
 * the individual configurations.
 */
public interface ITeamFormConfiguration {
	
	/**
	 * These are guide names for the guide argument of ITeamFormLayout.add.
	 * LABEL_CONTENT_CONFIGURATION defines the label and content guides.
	 */
	String LABEL_GUIDE = "label"; //$NON-NLS-1$
	String CONTENT_GUIDE = "content"; //$NON-NLS-1$
	String WIDE_CONTENT_GUIDE = "wideContent"; //$NON-NLS-1$

	/**
	 * A second label and content pair, with its own guide names.
	 */
	String SECONDARY_LABEL_GUIDE = "label2"; //$NON-NLS-1$
	String SECONDARY_CONTENT_GUIDE = "content2"; //$NON-NLS-1$
	
	/**
	 * The empty configuration. The empty configuration has no guides.
	 * All team form parts layed out with the empty configuration will
	 * take the full width.
	 */
	ITeamFormConfiguration EMPTY_CONFIGURATION = TeamFormConfiguration.EMPTY_CONFIGURATION;
	/**
	 * The label-content configuration defines a label and a content
	 * guide. Teamform parts layed out with this configuration go in
	 * and out to the label and the content guide.
	 */
	ITeamFormConfiguration LABEL_CONTENT_CONFIGURATION = TeamFormConfiguration.LABEL_CONTENT_CONFIGURATION;
}
