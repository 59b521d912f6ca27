package com.ibm.team.ui.editor;

import com.ibm.team.ui.internal.editor.TeamFormLayout;

import org.eclipse.swt.widgets.Composite;

/**
 * A very simple base class for the parts of a team form. Intended to be
 * subclassed.
 * <p>
 * Clients may subclass this class.
 * </p>
 */
abstract public class TeamFormPart {

	/**
	 * Character count width hint for Text elements when there is no space
	 * allocated to an icon or decoration.
	 */
	public static final int MAGIC_WIDTH_HINT_IN_CHARS = 16;

	/**
	 * Character count width hint for Text elements when there is the regular
	 * amount of space allocated for an icon or decoration is preserved.
	 */
	public static final int MAGIC_DECORATION_WIDTH = 7;

	/**
	 * Character count width hint for Text elements when space for an 
	 * icon is needed.
	 */
	public static final int MAGIC_ICON_WIDTH = 16;
	
	/**
	 * A character count width hint for Text elements that will be a long, wide
	 * element (with space allocated for an icon or decoration if needed).
	 */
	public static final int MAGIC_BIG_WIDTH_HINT_IN_CHARS = 35;

	private ITeamFormPartSite fSite;

	private String fId;

	/**
	 * Creates a new part.
	 */
	public TeamFormPart() {
	}

	/**
	 * Stores the site this part reaches its toolkit through; createContent needs it set first.
	 */
	public void init(ITeamFormPartSite site) {
		fSite = site;
	}

	public ITeamFormPartSite getSite() {
		return fSite;
	}

	public String getId() {
		return fId;
	}

	public void setId(String id) {
		fId = id;
	}

	/**
	 * Wraps the part in a composite placed by the layout, then builds into it. The layout must be
	 * a TeamFormLayout or the cast fails. Subclasses must override this overload or the Composite
	 * one, since each default calls the other.
	 */
	public void createContent(ITeamFormLayout formLayout) {
		Composite container= getSite().getToolkit().createComposite(formLayout.getContainer());
		TeamFormLayout teamFormLayout= ((TeamFormLayout) formLayout);
		teamFormLayout.fill(container, stretchHorizontally(), stretchVertically());
		createContent(container);
	}

	/**
	 * Creates this part's content using the form toolkit (consistent with the
	 * rest of the form) and places it inside the provided parent container.
	 */
	public void createContent(Composite parent) {
		// Gives the parent a fresh label/content layout before handing it to the layout overload.
		ITeamFormLayout formLayout = TeamFormLayouts.createLayout(parent,
				ITeamFormConfiguration.LABEL_CONTENT_CONFIGURATION);
		createContent(formLayout);
	}

	public boolean stretchHorizontally() {
		return false;
	}

	public boolean stretchVertically() {
		return false;
	}
	
	/**
	 * Causes content controls that fall within this part to have focus. The
	 * implementation should ensure that its has a meaningful focus content.
	 */
	public void setFocus() {
	}

	public abstract void setInput(Object input);

	public void commit() {
	}

	/**
	 * A null site afterwards makes TeamFormSectionPart.setFormInput skip this part.
	 */
	public void dispose() {
		fSite = null;
	}

}
