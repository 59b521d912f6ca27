package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.ui.editors.buildengine.BuildEngineEditor;
import com.ibm.team.build.ui.editors.buildengine.AbstractEngineConfigurationElementEditor;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Editor for SMP/E Build options.
 */
public class BuildOrchestratorEngineConfigEditor
	extends AbstractEngineConfigurationElementEditor {

	/**
	 * Build engine editor.
	 */
	private BuildEngineEditor buildEngineEditor;
	
	/**
	 * Parent composite.
	 */
	private Composite parent;
	
	/**
	 * Form toolkit.
	 */
	private FormToolkit toolkit;
	
	/**
	 * Repository object.
	 */
	private ITeamRepository repository;
	
	/**
	 * Build engine object with current configuration element.
	 */
	private IBuildEngine buildEngine;
	
	/**
	 * General section.
	 */
	protected Section generalSection;
	
	/**
	 * Class constructor.
	 * 
	 * @param elementId       configuration element unique identifier
	 * @param editorTitle     configuration element title
	 */
	public BuildOrchestratorEngineConfigEditor(String elementId,
			String editorTitle) {
		super(elementId, editorTitle);
	}

	/**
	 * Initializer.
	 * 
	 * @param parent build engine editor 
	 */
	@Override
	public void initialize(BuildEngineEditor parent) {
		// The superclass is initialised first; the editor and its repository are then kept for
		// this element.
		super.initialize(parent);
		buildEngineEditor = parent;
		repository = buildEngineEditor.getTeamRepository();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.buildengine.AbstractEngineConfigurationElementEditor#createContent(org.eclipse.swt.widgets.Composite, org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	public void createContent(Composite parent, FormToolkit toolkit) {
		
		this.parent = parent;
		this.toolkit = toolkit;
		
		TableWrapLayout layout = new TableWrapLayout();
		// Two columns, with 10 pixels between columns and 15 pixels between rows.
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 15;
		parent.setLayout(layout);
		
		// Built after the layout is set, so the section is laid out in the two columns.
		createContentGeneralSection(parent);
		
	}
	
	/**
	 * Create the General section of the SMP/E Build options panel.
	 * 
	 * @param parent the parent composite
	 */
	private void createContentGeneralSection(Composite parent) {
		
	}
	
	public void setWorkingCopy(IBuildEngine workingCopy) {
		// Only stores the engine; no control is updated here.
		buildEngine = workingCopy;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.buildengine.AbstractEngineConfigurationElementEditor#validate()
	 */
	public boolean validate() {
		return false;
	}

}
