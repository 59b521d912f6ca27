/*
 * Defines the contract shared by every page of the buildable subset editor. It covers the
 * lifecycle hooks (editorInitFinished, refresh, updateEnablement) and dirty tracking. It covers
 * how a page validates and saves into a working subset. It also covers how a page contributes to
 * the overview and reacts to input or build definition changes.
 */
package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetEditorInput;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface IBuildableSubsetEditorPage extends IFormPage {

	abstract public void editorInitFinished();
	
	abstract public void setDirty(boolean state);
	
	abstract public void doSave(ISubset workingSubset, IProgressMonitor monitor);
	
	abstract public void populateForPreview(ISubset workingSubset);
		
	abstract public boolean validate(ISubset workingSubset);

	abstract public void updateEnablement();
		
	abstract public void refresh();

	abstract public void populateOverview(Composite parent, FormToolkit toolkit);
	
	abstract public void appendInput(BuildSubsetEditorInput input);
	
	abstract public void buildDefinitionChanged(IBuildDefinition buildDef);
}
