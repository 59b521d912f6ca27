/*
 * Builds and hands out the colours, fonts, images, spacings and formats used to paint a plan
 * outline, all derived from the given control's font, the workbench theme and fixed values. The
 * constructor creates nearly every resource up front through the resource manager inherited from
 * the superclass, and the getters only return those fields. Two things are filled later: owner
 * images, which are resolved asynchronously per contributor and cached in a shared map, and the
 * duration format, which is built from the first plan passed to getDurationFormat and reused
 * afterwards.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.client.resource.ProjectWorkEnvironment;
import com.ibm.team.apt.internal.common.util.EstimateOutputFormat;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureAdapter;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureEvent;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.util.ContributorImageResolver;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.common.model.DurationFormat;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class PlanOutlineResources extends OutlineResources {

	private final Color fSummaryColor;
	private final Color fNoContentColor;

	private final Font fParentSummaryFont;
	private final Color fParentSummaryColor;

	private final Font fGroupTextFont;
	private final Color fGroupTextColor;

	private final Color fTextFieldColor;
	private final Font fLoadStatusFont;

	private final Image fOutOfOfficeImage;
	private final Image fCompleteImage;
	private final Image fDueDateImage;
	private final Image fDurationImage;
	private final Image fIterationImage;
	private final Image fCategoryImage;
	
	private final Color fMarkerIdColumnColor;
	private final Color fTableGridColor;
	private final LineAttributes fTableGridStyle;

	private final ILabelProvider fWorkItemLabelProvider;
	/**
	 * Cache of resolved owner images keyed by contributor; it is written from a resolver listener
	 * and read by callers, so every access synchronizes on the map itself.
	 */
	private final ItemHashMap<IContributorHandle, Image> fOwnerImages;

	private int fGroupNodeSpacing;
	private int fPlanItemSpacing;
	private Font fProgressLabelFont;
	private final Color fProgressBorderColor;
	private final Color fProgressBarColor;
	private final Color fItemCompletedColor;
	private final Color fItemSpecialColor;
	private BarResources fBarResources;
	
	/**
	 * Stays null until the first getDurationFormat call creates and configures it.
	 */
	private DurationFormat fDurationFormat;
	
	public PlanOutlineResources(Control control) {
		super(control);
		// Every derived font below is computed from this base font, and the base font is also
		// passed as the fallback when a derived font is requested.
		Font startFont= control.getFont();
		fWorkItemLabelProvider = WorkItemUI.createWorkItemLabelProvider();
		
		LocalResourceManager resourceManager= getResourceManager();
		// The summary colour is looked up in the current theme's colour registry and then created
		// through the resource manager.
		fSummaryColor= JazzResources.getColor(resourceManager, PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().getColorDescriptor("com.ibm.team.apt.ide.ui.SUMMARY")); //$NON-NLS-1$
		fNoContentColor= PlanningUIPlugin.getDefault().getDarkShadow();
		fTextFieldColor= JazzResources.getColor(resourceManager, getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		fGroupTextColor= getFormColors().getColor("org.eclipse.ui.forms.TITLE"); //$NON-NLS-1$
		
		// Group headings are two points larger with bold added, for example a 9 pt normal font
		// becomes 11 pt bold.
		FontData[] newDatas= modifyFont(startFont, 2, SWT.BOLD);
		fGroupTextFont= JazzResources.getFont(resourceManager, FontDescriptor.createFrom(newDatas), startFont);
		
		// Small fonts shrink by 2 points on the carbon platform and by 1 elsewhere, so a 9 pt base
		// gives 7 pt or 8 pt, never below the floor of 6 kept by modifyFont.
		int s= SWT.getPlatform().equals("carbon") ? 2 : 1; //$NON-NLS-1$ 
		newDatas= modifyFont(startFont, -s, SWT.NORMAL);
		fLoadStatusFont= JazzResources.getFont(resourceManager, FontDescriptor.createFrom(newDatas), startFont);
		
		fCompleteImage= JazzResources.getImageWithDefault(resourceManager, ImagePool.PLAN_ITEM_COMPLETE);
		fDueDateImage= JazzResources.getImageWithDefault(resourceManager, ImagePool.DUE_DATE);
		fDurationImage= JazzResources.getImageWithDefault(resourceManager, ImagePool.DURATION);
		fIterationImage= JazzResources.getImageWithDefault(resourceManager, ImagePool.ITERATION_PLAN_OBJ);
		fCategoryImage= JazzResources.getImageWithDefault(resourceManager, ImagePool.CATEGORY);
		fOutOfOfficeImage= JazzResources.getImageWithDefault(resourceManager, ImagePool.OUT_OF_OFFICE);
		fOwnerImages= new ItemHashMap<IContributorHandle, Image>(32);

		fGroupNodeSpacing= 0;
		// One third of the line height, truncated, so a 15-pixel font height gives (int) 4.995 = 4
		// pixels between plan items.
		fPlanItemSpacing= (int)(getFontMetrics().getHeight()*.333);
		
		fMarkerIdColumnColor= createMarkerIdColumnColor();
		fTableGridColor= createTableGridColor();
		// A one-pixel line with a custom dash pattern of 1 unit drawn and 2 units skipped.
		fTableGridStyle= new LineAttributes(1.0f);
		fTableGridStyle.style= SWT.LINE_CUSTOM;
		fTableGridStyle.dash= new float[] { 1f, 2f };
		fItemCompletedColor= PlanningUIPlugin.getDefault().getDarkShadow();
		fItemSpecialColor= blend(18, 22, 30);
		
		newDatas= modifyFont(startFont, -s, SWT.NORMAL);
		fProgressLabelFont = JazzResources.getFont(resourceManager, FontDescriptor.createFrom(newDatas), startFont);
		fProgressBorderColor= PlanningUIPlugin.getDefault().getMidShadow();
		fProgressBarColor= JazzResources.getColor(resourceManager, new RGB(162,195,162));

		newDatas= modifyFont(startFont, -s, SWT.NORMAL);
		fParentSummaryFont= JazzResources.getFont(resourceManager, FontDescriptor.createFrom(newDatas), startFont);
		fParentSummaryColor= JazzResources.getColor(resourceManager, new RGB(0x97, 0x74, 0x58));

		// Must stay last: getProgressStatusFont returns fLoadStatusFont, which has to be assigned
		// before the bar resources are built from it.
		fBarResources= new BarResources(getResourceManager(), getProgressStatusFont());
	}
	
	/**
	 * Copies each FontData entry of the font, adding size to its height with a floor of 6 and
	 * OR-ing style into its style. For example, height 7 with size -2 gives 5, which is raised to
	 * 6. Because styles are OR-ed, a bold base font stays bold even when SWT.NORMAL is passed.
	 */
	protected FontData[] modifyFont(Font startFont, int size, int style) {
		FontData[] datas= startFont.getFontData();
		FontData[] newDatas= new FontData[datas.length];
		for (int fontIndex= 0; fontIndex < datas.length; fontIndex++) {
			FontData data= datas[fontIndex];
			newDatas[fontIndex]= new FontData(data.getName(), Math.max(6, data.getHeight() + size), data.getStyle() | style);
		}
		return newDatas;
	}

	/**
	 * Protected so subclasses can supply another grid colour; it is called once from the
	 * constructor.
	 */
	protected Color createTableGridColor() {
		return blend(22, 25, 75);
	}

	protected Color createMarkerIdColumnColor() {
		return blend(22, 25, 40);
	}

	@Override
	protected void dispose() {
		// The label provider is created directly rather than through the resource manager, so it
		// is disposed here before the superclass releases its resources.
		fWorkItemLabelProvider.dispose();
		super.dispose();
	}

	public int getGroupNodeSpacing() {
		return fGroupNodeSpacing;
	}

	public int getPlanItemSpacing() {
		return fPlanItemSpacing;
	}
	
	@Override
	public int getSpaceWidth() {
		// Fixed at 2 pixels; getSummaryIdSpacing doubles this to 4.
		return 2;
	}

	public int getDescriptionSpacing() {
		return 5;
	}

	public int getStatusSpacing() {
		return 4;
	}
	
	public int getProblemMarkerSpacing() {
		return 5;
	}

	public int getIconSummarySpacing() {
		return 5;
	}

	public int getSummaryIdSpacing() {
		return 2 * getSpaceWidth();
	}
	
	public Color getGroupTextColor() {
		return fGroupTextColor;
	}

	public Color getLabelColor() {
		return fSummaryColor;
	}

	public Font getGroupTextFont() {
		return fGroupTextFont;
	}

	public Font getParentSummaryFont() {
		return fParentSummaryFont;
	}

	public Color getParentSummaryColor() {
		return fParentSummaryColor;
	}


	public Color getSummaryColor() {
		return fSummaryColor;
	}

	public Color getTextFieldColor() {
		return fTextFieldColor;
	}

	public Color getNoContentColor() {
		return fNoContentColor;
	}

	public Image getCompleteImage() {
		return fCompleteImage;
	}

	public Image getDueDateImage() {
		return fDueDateImage;
	}

	public Image getOutOfOfficeImage() {
		return fOutOfOfficeImage;
	}
	
	public Image getDurationImage() {
		return fDurationImage;
	}

	public Image getIterationImage() {
		return fIterationImage;
	}

	public Image getCategoryImage() {
		return fCategoryImage;
	}
	
	public ILabelProvider getWorkItemLabelProvider() {
		return fWorkItemLabelProvider;
	}

	/**
	 * Not cached in a field: each call asks the resource manager for the image of the type's
	 * descriptor.
	 */
	public Image getWorkItemTypeImage(IWorkItemType itemType) {
		ImageDescriptor imageDescriptor = WorkItemUI.getImageDescriptor(itemType);
		return JazzResources.getImageWithDefault(getResourceManager(), imageDescriptor);
	}

	public Font getGroupStatusFont() {
		return getTextFonts().getNormalFont();
	}

	public Color getGroupStatusColor() {
		return fGroupTextColor;
	}

	public Font getLoadStatusFont() {
		return fLoadStatusFont;
	}
	
	public Font getProgressStatusFont() {
		return fLoadStatusFont;
	}

	/**
	 * Looks the owner up in the cache under the map lock. On a hit, the image is wrapped in a
	 * future built directly from it. On a miss, a future is started with a
	 * ContributorImageResolver, and a listener stores its result when resolving is done. Until
	 * that happens nothing is cached, so each request made in the meantime creates its own
	 * resolver.
	 */
	public TeamFuture<Image> getOwnerImageFuture(Display display, final IContributor owner) {
		Image result;
		synchronized (fOwnerImages) {
			result= fOwnerImages.get(owner);
		}
		if (result != null)
			return new TeamFuture<Image>(result);
		
		final TeamFuture<Image> future = new TeamFuture<Image>(new ContributorImageResolver(display, getResourceManager(), owner));
		future.addListener(new TeamFutureAdapter<Image>() {
			@Override
			public void resolvingDone(TeamFutureEvent<Image> event) {
				synchronized (fOwnerImages) {
					fOwnerImages.put(owner, future.getResult());
				}
			}
		});
		return future;
	}

	public Color getMarkerIdColumnColor() {
		return fMarkerIdColumnColor;
	}

	public int getMarkerColumnWidth() {
		return 16;
	}

	public int getIdSpacing() {
		return 4;
	}

	public Color getItemCompletedColor() {
		return fItemCompletedColor;
	}

	public Color getItemSpecialColor() {
		return fItemSpecialColor;
	}

	public LineAttributes getTableGridStyle() {
		return fTableGridStyle;
	}

	public Color getTableGridColor() {
		return fTableGridColor;
	}

	public Font getProgressLabelFont() {
		return fProgressLabelFont;
	}

	public Color getProgressBorderColor() {
		return fProgressBorderColor;
	}

	public Color getProgressBarColor() {
		return fProgressBarColor;
	}
	
	public BarResources getBarResources() {
		return fBarResources;
	}

	/**
	 * The first call configures a new format from this plan's project work environment, using its
	 * millis per work day and work days per week. If the plan's estimate output format is Hours,
	 * the largest unit shown is capped at hours. Later calls return that same instance whatever
	 * plan is passed.
	 */
	public DurationFormat getDurationFormat(ResolvedPlan plan) {
		if (fDurationFormat != null)
			return fDurationFormat;
		ProjectWorkEnvironment env= plan.getProjectWorkEnvironment();
		fDurationFormat= createDurationFormat();
		fDurationFormat.setMillisPerDay(env.getWorkMillisPerDay());
		fDurationFormat.setDaysPerWeek(env.getWorkDaysPerWeek());
		EstimateOutputFormat eof = plan.getEstimateOutputFormat();
		if (EstimateOutputFormat.Hours.equals(eof)) {
			fDurationFormat.setUpperBoundOutputUnit(DurationFormat.Units.Hours);
		}
		return fDurationFormat;
	}

	/**
	 * Protected factory hook; the base format renders unspecified durations as "-".
	 */
	protected DurationFormat createDurationFormat() {
		DurationFormat result= new DurationFormat();
		result.setUnspecifiedString("-");
		return result;
	}
	
}
