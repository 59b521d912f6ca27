/*
 * Shows the current build map as read-only XML text. A PageBook switches between a scrolled text
 * view and the placeholder from createNoBuildMapControl. createContainerContent builds these pages
 * and then calls initializeContent. initializeContent picks the page from fBuildMap and fills the
 * text later on the UI thread. refreshContent only clears fBuildMap, so the display changes at the
 * next initializeContent call.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.internal.buildmap.common.util.BuildMapUtil;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.part.PageBook;

/**
 * Editor page for displaying build map details.
 *
 */
public class BuildMapDetailsPage extends AbstractBuildMapFormPage {

	/**
	 * Its children are the no-build-map control, a plain composite and the scrolled view, in
	 * creation order.
	 */
	private PageBook fWholePageBook = null;
	private ScrolledComposite fViewContentParent = null;
	private Composite fDetailsComposite = null;
	private StyledText fDetailsText = null;
	
	
	/**
	 * Constructor.
	 * 
	 * @param editor
	 * @param id
	 * @param title
	 */
	public BuildMapDetailsPage(FormEditor editor, String id, String title) 
	{
		super(editor, id, title);
	}
	
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.build.ui.editors.buildmap.AbstractBuildMapFormPage#createContainerContent(org.eclipse.swt.widgets.Composite)
     */
    @Override
	protected void createContainerContent(Composite container) 
    {
		fWholePageBook = new PageBook(container, SWT.NONE);
		fWholePageBook.setBackground(container.getBackground());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fWholePageBook);
		createNoBuildMapControl(fWholePageBook);
		fFormToolkit.createComposite(fWholePageBook);
		fViewContentParent = new ScrolledComposite(fWholePageBook, SWT.V_SCROLL | SWT.H_SCROLL);
		fViewContentParent.setBackground(fFormToolkit.getColors().getBackground());
		// The details composite is the scrolled content; it is attached to fViewContentParent only
		// when text is shown.
		fDetailsComposite = fFormToolkit.createComposite(fViewContentParent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fDetailsComposite);
		fDetailsComposite.setBackground(container.getBackground());
		GridLayoutFactory.fillDefaults().applyTo(fDetailsComposite);
		
		// read-only text showing the build map XML
		fDetailsText = new StyledText(fDetailsComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);

		container.layout();
		
		// initialize content
		initializeContent();
	}

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.build.ui.editors.buildmap.AbstractBuildMapFormPage#initializeContent()
     */
    @Override
	public void initializeContent() {

		// initializeContent can run before createContainerContent has built the widgets; in that
		// case it does nothing.
		if (fWholePageBook != null)
		{
			if (fBuildMap !=null)
			{
				fWholePageBook.showPage(fViewContentParent);
				
				try {
					// A failure in the XML conversion is logged, and the scrolled page stays
					// visible with its earlier text.
					final String content = BuildMapUtil.getXmlString(fBuildMap);
					// Null or empty XML leaves the text widget unchanged.
					if (content != null && content.length() > 0)
					{
						// The runnable runs later on the UI thread, so by then fBuildMap may have
						// changed; it captures only the content string.
						Display.getDefault().asyncExec(new Runnable()
						{
							@Override
							public void run()
							{
								fDetailsText.setText(content);
								fDetailsText.getParent().layout();						
								
								// The content is set after the text so that the minimum size is
								// computed from the filled composite.
								fViewContentParent.setContent(fDetailsComposite);
								fViewContentParent.setExpandVertical(true);
								fViewContentParent.setExpandHorizontal(true);
								// Together with the expand flags, this minimum size makes
								// scrollbars appear only when the text is larger than the view.
								fViewContentParent.setMinSize(fDetailsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
							}
						});
					}
				}
				catch (Exception e)
				{
					Activator.getDefault().logError(e);
				}
			}
			else
			{
				fWholePageBook.showPage(fNoBuildMapControl);
			}
		}
	}

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.build.ui.editors.buildmap.AbstractBuildMapFormPage#refreshContent()
     */
    @Override
	public void refreshContent() {
		// Only the reference is cleared; the shown page and text stay until initializeContent runs
		// again.
		fBuildMap=null;
	}

}
