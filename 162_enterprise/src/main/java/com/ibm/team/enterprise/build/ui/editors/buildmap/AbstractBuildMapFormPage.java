/*
 * Provides the shared base for build map editor pages. init casts the owning editor to
 * BuildMapEditor and copies references to its repository, lookup maps and system definition cache
 * into fields. It also takes the build map URI when the input is a BuildMapEditorInput. Callers
 * push the build map, language definition, project area and source file in through the setters.
 * createFormContent stores the form toolkit and builds a grabbing container, then hands it to the
 * subclass's createContainerContent. createSection and createNoBuildMapControl rely on
 * fFormToolkit, so they work only from createFormContent onward.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.ui.editor.TeamFormPage;

import java.net.URI;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Abstract editor page for showing build map.
 *
 */
public abstract class AbstractBuildMapFormPage extends TeamFormPage 
{
	/**
	 * These five references come from the owning BuildMapEditor in init; the page does not create
	 * them and sees whatever the editor holds.
	 */
	protected ITeamRepository fTeamRepository = null;
	protected Map<String, String> fUuidStateIDVersionIDMap = null;
	protected Map<String, String> fComponentUUIDNameMap = null;
	protected Map<URI, IBuildMap> fBuildmapMap = null;
	protected Map<String, ISystemDefinition> fSysDefCache = null;

	/**
	 * Null until createFormContent runs; createSection and createNoBuildMapControl dereference it,
	 * so calling them earlier throws a NullPointerException.
	 */
	protected FormToolkit fFormToolkit = null;

	protected URI fBuildMapURI = null;
	protected IBuildMap fBuildMap = null;

	protected Composite fDefaultControl = null;
	protected Composite fNoBuildMapControl = null;
	protected Label		fNoBuildMapLink = null;
	
	protected IProjectAreaHandle fProjectAreaHandle = null;
	protected ILanguageDefinition fLangDef = null;
	/**
	 * Stays true until setLangDefAndProjectArea supplies a value.
	 */
	protected boolean fLangDefLatest = true;
	
	protected IBuildFile fSourceFile = null;
	
	/**
	 * Defaults to true and is recomputed from the language definition on each
	 * setLangDefAndProjectArea call.
	 */
	protected boolean fIsOnZos = true;
	protected boolean fIsOldBuildMap = false;
	
	/**
	 * Constructor.
	 * 
	 * @param editor
	 * @param id
	 * @param title
	 */
	public AbstractBuildMapFormPage(FormEditor editor, String id,
			String title) {
		super(editor, id, title);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.ui.editor.TeamFormPage#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) 
	{
		super.init(site, input);
		
		// The cast assumes the page is hosted by a BuildMapEditor; any other FormEditor causes a
		// ClassCastException here.
		BuildMapEditor editor = (BuildMapEditor) getEditor();

		// For a null input or another input type, fBuildMapURI keeps its previous value, which is
		// null on the first init.
		if (input != null && input instanceof BuildMapEditorInput)
		{
			fBuildMapURI = ((BuildMapEditorInput) input).getBuildMapURI();
		}
		
		fTeamRepository = editor.getTeamRepository();
		fUuidStateIDVersionIDMap = editor.getUUIDStateIDVersionIDMap();
		fComponentUUIDNameMap = editor.getComponentUUIDNameMap();
		fBuildmapMap = editor.getBuildMapMap();
		fSysDefCache = editor.getSysDefCache();
	}
	
	/**
	 * Set build map.
	 * @param buildMap
	 */
	public void setBuildMap(IBuildMap buildMap)
	{
		this.fBuildMap = buildMap;
	}
	
	/**
	 * Set language definition and project area.
	 * 
	 * @param projectAreaHandle
	 * @param langDef
	 * @param langDefLatest
	 * @param isOldBuildMap
	 */
	public void setLangDefAndProjectArea(IProjectAreaHandle projectAreaHandle,
										 ILanguageDefinition langDef, 
										 boolean langDefLatest,
										 boolean isOldBuildMap)
	{
		this.fProjectAreaHandle = projectAreaHandle;
		this.fLangDef = langDef;
		this.fLangDefLatest = langDefLatest;
		// Derived from langDef rather than passed in, so changing the language definition always
		// refreshes this flag as well.
		fIsOnZos = BuildReportUtil.isOnZos(langDef);
		
		this.fIsOldBuildMap = isOldBuildMap;
	}
	
	/**
	 * Set build file.
	 * 
	 * @param sourceFile
	 */
	public void setSourceFile(IBuildFile sourceFile)
	{
		this.fSourceFile = sourceFile;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.ui.editor.TeamFormPage#createFormContent(org.eclipse.ui.forms.IManagedForm)
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) 
	{
		fFormToolkit = managedForm.getToolkit();
       
	    // Set before any widget is created, so composites and sections made by this toolkit
	    // afterwards use the bordered style.
	    fFormToolkit.setBorderStyle(SWT.BORDER);
	    
		Composite body = managedForm.getForm().getBody();
	    
        // Set layout data
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(body);
        
		// The container grabs all space in the body, so the subclass content fills the form.
		Composite container = fFormToolkit.createComposite(body);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		GridLayoutFactory.fillDefaults().applyTo(container);
		
	    // Called only after fFormToolkit is assigned, so subclass code may use the toolkit and the
	    // helper methods.
	    createContainerContent(container);

	    // Reflow makes the form recompute its layout and scroll extents after the subclass has
	    // added its widgets.
	    managedForm.reflow(true);
	}

	/**
	 * Create no build map control.
	 *
	 * @param parentCom parent composite
	 */
	protected void createNoBuildMapControl(Composite parentCom)
	{
		// Subclasses place this composite where they want to show that no build map is present.
		fNoBuildMapControl = fFormToolkit.createComposite(parentCom);
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(fNoBuildMapControl);
		
		
		// The label starts with empty text and is kept in fNoBuildMapLink so its text can be set
		// later.
		fNoBuildMapLink = fFormToolkit.createLabel(fNoBuildMapControl, "");
	}
	
	/**
	 * Create content.
	 * 
	 * @param parentCom
	 */
	protected abstract void createContainerContent(Composite parentCom);
	
	/**
	 * Initialize the page content.
	 */
	public abstract void initializeContent();
	
	/**
	 * Refresh the page content.
	 */
	public abstract void refreshContent();
	
	
	/**
	 * Create section with the given title, description, style and sizing info.
	 * @param parent
	 * @param title
	 * @param description
	 * @param style
	 * @param grabH
	 * @param grabV
	 * @return the created section.
	 */
	protected Section createSection(Composite parent,
			String title,
			String description,
			int style,
			boolean grabH,
			boolean grabV) 
	{
		Section result = null;
		
		// With a null parent nothing is created and null is returned, so callers must check the
		// result.
		if (parent != null) {
			// TITLE_BAR is always present and the caller's bits are OR-ed in; for example, passing
			// Section.TWISTIE gives TITLE_BAR | TWISTIE.
			int origStyle = Section.TITLE_BAR;
			origStyle |= style;

			boolean isDescription = false;
			
			// if description is there, add the description style to the section.
			if (description != null && description.length() > 0) {
				// SWT fixes style bits at construction, so DESCRIPTION must be added before
				// createSection; a null or empty description leaves it off.
				origStyle |= Section.DESCRIPTION;
				isDescription = true;
			}
			
			result = fFormToolkit.createSection(parent, origStyle);

			result.setText(title);
			
			if (isDescription) {
				result.setDescription(description);
			}
			
			// grabH and grabV control whether the section takes the extra horizontal and vertical
			// space of a GridLayout parent.
			GridDataFactory.fillDefaults().grab(grabH, grabV).applyTo(result);			
		}

		return result;
	}	
}
