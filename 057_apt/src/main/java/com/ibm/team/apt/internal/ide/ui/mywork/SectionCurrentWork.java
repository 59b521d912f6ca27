/*
 * Shows the user's current work as a plan item viewer, with an optional load bar canvas above it
 * and extra section menus for load and tempo. After each model update, a registered finder records
 * the first unresolved schedule item or message, which the viewer scrolls to and the canvas marks
 * as current. onInit restores the load bar choice, registers the settings listener and the finder;
 * onDispose removes them and cancels the timer job. Each input change rebuilds the
 * per-development-line load items and restarts a self-rescheduling job that advances the plan's
 * reference time.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.ILoadListener;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IScheduleItem;
import com.ibm.team.apt.internal.client.MyWorkLoadInformation;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPersonalPlan;
import com.ibm.team.apt.internal.client.teamload.LoadInformation;
import com.ibm.team.apt.internal.client.teamload.LoadItem;
import com.ibm.team.apt.internal.client.teamload.LoadItems;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.common.util.PlanRunnable;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.IOutlineSettingsListener;
import com.ibm.team.apt.internal.ide.ui.common.MessageElement;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModelViewerRunnable;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelSequenceTransformer;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.LoadBarPainter;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Rectangles;
import com.ibm.team.jface.DoubleBufferPainter;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.dashboard.SectionLabel;
import com.ibm.team.jface.internal.dashboard.ColorRegistry;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;

/**
 * Viewer section for the My Work .
 * 
 */
public class SectionCurrentWork extends AbstractPlanItemViewerSection {

	/**
	 * Memento key for fShowMyLoad, stored as "true" or "false"; a missing key parses to false.
	 */
	private static final String MYLOAD_SHOW_KEY = "myLoadShow"; //$NON-NLS-1$

	/**
	 * Memento key for the UUID string of the chosen development line; it is written only when a
	 * line is set.
	 */
	private static final String MYLOAD_DEVLINE_KEY = "myLoadDevLine"; //$NON-NLS-1$

	public static final String SECTION_ID = "com.ibm.team.apt.internal.ui.mywork.SectionMyCurrentWork"; //$NON-NLS-1$

	/**
	 * Registered in onInit and removed in onDispose; only time-span mode changes are handled.
	 */
	private IOutlineSettingsListener fSettingsListener;

	/**
	 * Single-column container that holds the load bar canvas above the inherited viewer content;
	 * showMyLoad lays it out again when the bar appears or disappears.
	 */
	private Composite fContainer;

	/**
	 * The user's request to show the load bar. The bar is actually displayed only if a load item
	 * also exists for fMyLoadDevLine.
	 */
	private boolean fShowMyLoad= false;
	/**
	 * Key into fLoadItems; null means no line is chosen, so getLoadItem returns null.
	 */
	private UUID fMyLoadDevLine= null;
	private LoadBarPainter fProgressBarPainter;
	/**
	 * Each value is disposed and the map cleared on every input change.
	 */
	private Map<UUID, MyWorkLoadInformation> fMyWorkLoadInformation= new HashMap<UUID, MyWorkLoadInformation>();
	/**
	 * Development line item id to the plan owner's load item, rebuilt in onInputChanged; if two
	 * planned iterations share a line, the later one overwrites the earlier.
	 */
	private Map<UUID, LoadItem> fLoadItems= new HashMap<UUID, LoadItem>();
	/**
	 * Null until createMyLoadCanvas runs; showMyLoad does nothing while it is null.
	 */
	private Canvas fProgressBarCanvas;
	/**
	 * At most one pending job is held; it is cancelled before a successor is scheduled and on
	 * dispose.
	 */
	private TimespanUpdateJob fTimespanUpdateJob;

	/**
	 * Target of doShowCurrent and of the canvas's current-item marker; null when no entry
	 * qualifies.
	 */
	private IViewEntry<?> fCurrentElement= null;

	/**
	 * Scans groups and then their items in order, and stops at the first unresolved schedule item
	 * or message element. If that item is its group's first child, the group entry is stored
	 * instead. Example: group A holds [resolved, unresolved], so A's second child is chosen; group
	 * B whose first child is unresolved yields B itself.
	 */
	private final IViewModelUpdateFunction<Void, RuntimeException> fCurrentElementFinder= new IViewModelUpdateFunction<Void, RuntimeException>() {
		@Override
		public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
			// Reset first so that an empty or fully resolved model leaves no stale element behind.
			fCurrentElement= null;
			IViewEntry<?> planRoot= updateAccessor.getRootEntry(IViewModel.Domain.Content);
			if (planRoot!=null) {
				IViewModelNavigator naviagor= updateAccessor.getEntryNavigator(true);
				childLoop : for (IViewEntry<?> planGroup : naviagor.childEntries(planRoot)) {
					for (IViewEntry<?> planItem : naviagor.childEntries(planGroup)) {
						if ((EntryUtils.isType(planItem, IScheduleItem.class) && !((IScheduleItem)planItem.getElement()).isResolved()) || EntryUtils.isType(planItem, MessageElement.class)) {
							fCurrentElement= naviagor.isFirst(planItem) ? planGroup : planItem;
							// The labelled break leaves both loops at the first match, so later
							// groups are not inspected.
							break childLoop;
						}
					}
				}
			}
			return null;
		}
	};

	/**
	 * Non-null exactly between onInit and onDispose; the asserts there catch a second init or a
	 * second dispose.
	 */
	private IViewModel.IPostUpdateRunnerHandle fCurrentElementFinderToken;

	/**
	 * Constructor
	 */
	public SectionCurrentWork() {
		super("com.ibm.team.apt.actions.mywork.currentWork"); //$NON-NLS-1$
	}

	/**
	 * Does nothing when there is no current element or no viewer.
	 */
	public void showCurrent() {
		doShowCurrent();
	}

	@Override
	protected void onInit(IMemento memento) {
		super.onInit(memento);
		if (memento!=null) {
			fShowMyLoad= Boolean.parseBoolean(memento.getString(MYLOAD_SHOW_KEY));
			String devLineUuidString= memento.getString(MYLOAD_DEVLINE_KEY);
			if (devLineUuidString!=null) {
				fMyLoadDevLine= UUID.valueOf(devLineUuidString);
			}
		}

		IMyWorkSettings settings= getSettings();
		fSettingsListener= new MyWorkSettingsListener(settings) {
			@Override
			public void timeSpansModeChanged(TimeSpansMode mode) {
				handleTimeSpansModeChanged(mode);
			}
		};
		settings.addSettingsChangeListener(fSettingsListener);

		// The finder may be registered only once per section lifetime.
		Assert.isTrue(fCurrentElementFinderToken==null);
		fCurrentElementFinderToken= getViewModel().addPostUpdateRunnable(fCurrentElementFinder, false);
	}

	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		memento.putString(MYLOAD_SHOW_KEY, Boolean.toString(fShowMyLoad));
		if (fMyLoadDevLine!=null) {
			memento.putString(MYLOAD_DEVLINE_KEY, fMyLoadDevLine.getUuidValue());
		}
	}

	@Override
	public void sectionOpened() {
		Composite headerComposite= getHeaderComposite();
		if (headerComposite==null || headerComposite.isDisposed()) {
			return;
		}
		Display display= headerComposite.getDisplay();
		if (display==null || display.isDisposed()) {
			return;
		}

		ResolvedPersonalPlan resolvedPersonalPlan= getPlan();
		if (resolvedPersonalPlan==null) {
			return;
		}
		ItemCollection<IIterationPlanRecord> relatedPlans= resolvedPersonalPlan.getRelatedPlans();
		if (relatedPlans.isEmpty()) {
			return;
		}

		Point mousePosition= display.getCursorLocation();
		// The related plans are copied into a new list before being handed to the menu.
		PlanningUIPlugin.openIterationPlanMenu(getSectionSite().getViewSite().getPage(), mousePosition, new ArrayList<IIterationPlanRecord>(relatedPlans.toCollection()));
	}

	/*
	 * @see com.ibm.team.apt.internal.ide.ui.mywork.AbstractPlanItemViewerSection#createGroupByDescription()
	 */
	@Override
	protected GroupByDescription createGroupByDescription() {
		return new GroupByMyCurrentWorkSequenceDescription();
	}

	@Override
	protected void onInitializePlan() {
		// Scrolls to the current element once the plan is initialized.
		doShowCurrent();
	}

	@Override
	protected boolean hasGroupByColorMenuItem() {
		return false;
	}

	@Override
	protected void onUpdateSectionHeader(SectionLabel teaserLabel) {
		StringBuilder teaserTextBuilder= new StringBuilder();
		PlanViewModel viewModel= getViewModel();
		if (viewModel!=null) {
			final int counts[]= new int[3];
			viewModel.readModel(new IViewModelReadFunction<int[], RuntimeException>() {
				@Override
				public int[] run(IViewModelReader readAccessor) throws RuntimeException {
					readAccessor.accept(new IViewEntryVisitor() {
						@Override
						public boolean visit(IViewEntry<?> entry) {
							if (EntryUtils.isType(entry, PlanElement.class)) {
								counts[0]++;
								if (entry.isVisible()) {
									counts[1]++;
								}
								if (EntryUtils.isType(entry, PlanItem.class) && !((PlanItem)entry.getElement()).isMarkedRead()) {
									counts[2]++;
								}
							}
							// Returning true descends into children, so nested entries are counted
							// too.
							return true;
						}
					}, null);
					return null;
				}
			});
			int totalCount= counts[0];
			int visibleCount= counts[1];
			int newCount= counts[2];
			if (isQuickFilterActive()) {
				teaserTextBuilder.append(MessageFormat.format(Messages.SectionCurrentWork_TEASER_QUICK_FILTER, visibleCount, totalCount));
			} else if (newCount==1) {
				teaserTextBuilder.append(Messages.SectionCurrentWork_TEASER_ITEM);
			} else if (newCount>1) {
				teaserTextBuilder.append(NLS.bind(Messages.SectionCurrentWork_TEASER_ITEMS, newCount));
			}
		}
		teaserLabel.setText(teaserTextBuilder.toString());
	}

	@Override
	protected void doSetPostFilterState() {
		// After the filter state is applied, the viewer returns to the current element.
		super.doSetPostFilterState();
		doShowCurrent();
	}

	@Override
	protected void onDispose() {
		Assert.isNotNull(fCurrentElementFinderToken);
		getViewModel().removePostUpdateRunnable(fCurrentElementFinderToken);
		fCurrentElementFinderToken= null;

		getSettings().removeSettingsChangeListener(fSettingsListener);
		if (fTimespanUpdateJob!=null) {
			fTimespanUpdateJob.cancel();
			fTimespanUpdateJob= null;
		}
		super.onDispose();
	}

	@Override
	protected void onInputChanged(ResolvedPersonalPlan oldInput, ResolvedPersonalPlan newInput) {
		for (MyWorkLoadInformation loadInformation : fMyWorkLoadInformation.values()) {
			loadInformation.dispose();
		}
		fMyWorkLoadInformation.clear();
		fLoadItems.clear();

		super.onInputChanged(oldInput, newInput);

		if (newInput!=null) {
			List<LoadItem> iterationLoadItems= new ArrayList<LoadItem>();
			for (IIteration iteration : newInput.getPlannedIterations()) {
				LoadInformation loadInformation= newInput.getLoadInformation(iteration);
				if (loadInformation!=null) {
					loadInformation.addTeamLoadListener(new ILoadListener() {
						@Override
						public void loadItemChanged(LoadItem loadItem) {
							runInUI(new Runnable() {
								@Override
								public void run() {
									if (fProgressBarCanvas!=null && !fProgressBarCanvas.isDisposed()) {
										// A bar excluded from layout is hidden, so redrawing it is
										// skipped.
										if (((GridData)fProgressBarCanvas.getLayoutData()).exclude) {
											return;
										}
										fProgressBarCanvas.redraw();
									}
								}
							});
						}
					});
					LoadItem loadItem= loadInformation.getLoadItem(newInput.getPlanOwner());
					iterationLoadItems.add(loadItem);
					fLoadItems.put(iteration.getDevelopmentLine().getItemId(), loadItem);
				}
			}
		}
		// false only cancels and reschedules the timer; the reference time is not changed now.
		updateTimespans(false);
		runInUI(new Runnable() {
			@Override
			public void run() {
				// Visibility is reapplied because the rebuilt map may gain or lose the item for
				// the chosen line.
				showMyLoad(fShowMyLoad);
			}
		});
	}

	@Override
	protected boolean onPlanElementChanged(IPlanElementDelta delta) {
		if (delta.getPlanElement() instanceof PlanItem) {
			PlanItem workItem= (PlanItem)delta.getPlanElement();
			if (delta.isAdded() || delta.isRemoved() ||
					delta.affectsAttribute(PlanItem.MARKED_READ) ||
					delta.affectsAttribute(PlanItem.NEW_ITEM) ||
					delta.affectsAttribute(PlanItem.TARGET)) {
				updateSectionHeader();
				return false;
			}
		}
		return super.onPlanElementChanged(delta);
	}


	@Override
	public void createTeaser(Composite parent) {
		super.createTeaser(parent);
		Menu sectionMenu= getSectionSite().getSectionMenu();
		// Create my own menus in the section menu
		String groupAllOrNothing= "group.allOrNothing"; //$NON-NLS-1$
		String groupDevLines= "group.devLines"; //$NON-NLS-1$
		final MenuManager myLoadMenu= new MenuManager(Messages.SectionCurrentWork_MENU_MY_LOAD);
		myLoadMenu.add(new Action("Dummy") {
		}); //$NON-NLS-1$
		myLoadMenu.fill(sectionMenu, -1);
		myLoadMenu.setRemoveAllWhenShown(true);
		myLoadMenu.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// The groups are re-added on every show because everything was removed: the first
				// holds the disable entry, the second one radio entry per development line.
				myLoadMenu.add(new Separator(groupAllOrNothing));
				myLoadMenu.add(new Separator(groupDevLines));
				ResolvedPersonalPlan plan= getPlan();

				ItemCollection<IDevelopmentLine> developmentLines= plan.getDevelopmentLines();
				myLoadMenu.appendToGroup(groupAllOrNothing, new ChooseDevelopmentLineAction(null));
				for (IDevelopmentLine developmentLine : developmentLines) {
					myLoadMenu.appendToGroup(groupDevLines, new ChooseDevelopmentLineAction(developmentLine.getItemId()));
				}
			}
		});

		final MenuManager myTempoMenu= new MenuManager(Messages.SectionCurrentWork_MENU_TEMPO);
		myTempoMenu.add(new Action("Dummy") {
		}); //$NON-NLS-1$
		myTempoMenu.fill(sectionMenu, -1);
		myTempoMenu.setRemoveAllWhenShown(true);
		myTempoMenu.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// These actions read service state in their constructors, so rebuilding them keeps
				// enablement and checks current.
				myTempoMenu.add(new EnableTempoAction());
				myTempoMenu.add(new ShowTempoColorsAction());
				myTempoMenu.add(new RunTempoSimulationAction());
			}
		});
		UI.hookHelpListener(parent.getParent(), "com.ibm.team.apt.ide.ui.section_myWorkCurrent"); //$NON-NLS-1$
	}

	@Override
	public void createContent(Composite parent) {
		GridLayoutFactory.swtDefaults().margins(0, 0).spacing(0, 0).applyTo(parent);
		fContainer= new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fContainer);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(fContainer);

		createMyLoadCanvas(fContainer);
		super.createContent(fContainer);
		getCanvas().setCurrentItemProvider(new MyWorkCanvas.CurrentItemProvider() {
			@Override
			public OutlineItem getCurrentItem() {
				IViewEntry<?> currentElement= getCurrentElement();
				if (currentElement!=null) {
					return (getViewer().findOutlineItem(currentElement));
				}
				return null;
			}
		});
		UI.hookHelpListener(fContainer, "com.ibm.team.apt.ide.ui.section_myWorkCurrent"); //$NON-NLS-1$
	}

	private void createMyLoadCanvas(Composite parent) {
		// Tied to parent, so fonts and colors allocated through it are released when the parent is
		// disposed.
		ResourceManager resourceManager= new LocalResourceManager(JFaceResources.getResources(), parent);

		/* ----- extra small font ----- */

		FontData[] dialogFontDatas= JFaceResources.getDefaultFont().getFontData();
		// Each font height is reduced by one; for example, 9 becomes 8.
		for (FontData fontData : dialogFontDatas) {
			fontData.setHeight(fontData.getHeight()-1);
		}
		final Font statusFont= resourceManager.createFont(FontDescriptor.createFrom(dialogFontDatas));

		/* ----- reference text layout ----- */

		final Display display= parent.getDisplay();
		final Color color= display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
		// Used once here to measure one line of status text and reused for painting; it is
		// disposed together with the canvas.
		final TextLayout textLayout= new TextLayout(display);
		textLayout.setFont(statusFont);
		int statusFontHeight= textLayout.getBounds().height;

		/* ----- progress bar painter ----- */

		BarResources barResources= new BarResources(resourceManager, statusFont);
		fProgressBarPainter= new LoadBarPainter(barResources);
		final int BAR_HEIGHT= fProgressBarPainter.computeTrimHeight(statusFontHeight);
		// Canvas height is the bar's trim height plus one status text line drawn beneath the bar.
		int PROGRESSBAR_CANVAS_HEIGHT= BAR_HEIGHT+statusFontHeight;

		/* ----- progress bar canvas ----- */

		fProgressBarCanvas= new Canvas(parent, SWT.NULL | SWT.NO_BACKGROUND);
		new TooltipSupport(fProgressBarCanvas, true, false) {
			@Override
			public Object getElement(Control tipControl, int x, int y) {
				// The tooltip shows the chosen load item wherever the pointer is.
				return getLoadItem();
			}
		};
		GridDataFactory.fillDefaults().grab(true, false).hint(-1, PROGRESSBAR_CANVAS_HEIGHT).applyTo(fProgressBarCanvas);

		ColorRegistry colorRegistry= ColorRegistry.getDefault();
		fProgressBarCanvas.setBackground(JazzResources.getColor(resourceManager, colorRegistry.getColorDescriptor("TEAM_CENTRAL_BACKGROUND"))); //$NON-NLS-1$

		new DoubleBufferPainter(fProgressBarCanvas) {
			@Override
			public void doPaint(PaintEvent e) {
				// Nothing is painted until a load item exists for the chosen line.
				LoadItem loadItem= getLoadItem();
				if (loadItem==null) {
					return;
				}

				GC gc= e.gc;
				Rectangle bounds= fProgressBarCanvas.getBounds();
				// The bar uses the top BAR_HEIGHT pixels, inset by a quarter of BAR_HEIGHT on each
				// side. Example: width 200 and BAR_HEIGHT 16 give padding 4, so the bar shifts
				// right by 4 and is 192 wide.
				bounds.height= BAR_HEIGHT;
				int padding= BAR_HEIGHT/4;
				Rectangles.resize(bounds, -2*padding, 0);
				Rectangles.move(bounds, padding, 0);

				fProgressBarPainter.paint(gc, bounds, loadItem);

				int x= bounds.x;
				int y= bounds.y+bounds.height;

				textLayout.setFont(statusFont);

				/* ----- capacity (remaining available hours) ----- */

				String status= LoadItems.getTextHours(loadItem);
				textLayout.setText(status);
				// The whole status is styled grey first. The part after the last '|', ending one
				// character before the last 'h', is then coloured red when overbooked and green
				// otherwise. For a text such as "10h | 5h", '|' is at 4 and the last 'h' at 7, so
				// indices 5 to 6 are recoloured. Without an 'h', recolouring runs to the end.
				textLayout.setStyle(new TextStyle(null, color, null), 0, status.length());
				Color deltaColor= LoadItems.isOverbooked(loadItem) ? barResources.getRed() : barResources.getGreen();
				int pipeIndex= status.lastIndexOf('|');
				if (pipeIndex!=-1) {
					int hourIndex= status.lastIndexOf('h');
					if (hourIndex==-1) {
						hourIndex= status.length();
					}
					textLayout.setStyle(new TextStyle(null, deltaColor, null), pipeIndex+1, Math.max(pipeIndex+1, hourIndex-1));
					// The status line is drawn only when a '|' was found.
					textLayout.draw(gc, x, y);
				}

				/* ----- estimate (available hours) ----- */

				gc.setForeground(color);
				gc.setFont(statusFont);
				String estimateInfo= LoadItems.getTextEstimate(loadItem);
				Point sizeStr= gc.stringExtent(estimateInfo);
				// The estimate is right-aligned to the bar's right edge on the same line as the
				// status.
				gc.drawString(estimateInfo, x+bounds.width-sizeStr.x, y, true);
			}
		};

		fProgressBarCanvas.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The TextLayout is not owned by the resource manager, so it is disposed
				// explicitly.
				textLayout.dispose();
			}
		});
	}

	/**
	 * Radio entry of the load menu. A null id is the disable entry, checked while the bar is not
	 * requested. Any other id is labelled with the resolved line and checked when it is the chosen
	 * line. Running it stores the id, requests the bar only for a non-null id, and redraws.
	 */
	public class ChooseDevelopmentLineAction extends Action {

		private final UUID fDevLineId;

		public ChooseDevelopmentLineAction(UUID devLineId) {
			super(null, AS_RADIO_BUTTON);
			fDevLineId= devLineId;
			if (devLineId==null) {
				setText(Messages.SectionCurrentWork_LABEL_DISABLE);
			} else {
				// The label stays unset if the line cannot be resolved.
				IDevelopmentLine devLine= getPlan().getResolvedDevelopmentLine((IDevelopmentLineHandle)IDevelopmentLine.ITEM_TYPE.createItemHandle(devLineId, null));
				if (devLine!=null) {
					setText(devLine.getLabel());
				}
			}
			if (devLineId==null) {
				setChecked(!fShowMyLoad);
			} else {
				setChecked(devLineId.equals(fMyLoadDevLine));
			}
		}

		@Override
		public void run() {
			fMyLoadDevLine= fDevLineId;
			showMyLoad(fDevLineId!=null);
			fProgressBarCanvas.redraw();
		}
	};

	/**
	 * Expands to the current entry and makes it the top item, synchronously through the viewer
	 * runnable; it does nothing without a current element or viewer.
	 */
	private void doShowCurrent() {
		final MyWorkViewer viewer= getViewer();
		final IViewEntry<?> currentElement= getCurrentElement();

		if (currentElement!=null && viewer!=null) {
			new OutlineModelViewerRunnable(viewer) {
				@Override
				protected void doRun() {
					viewer.expandToLevel(currentElement, 0);
					viewer.setTopItem(currentElement);
				}
			}.syncExec();
		}
	}

	private IViewEntry<?> getCurrentElement() {
		return fCurrentElement;
	}

	/**
	 * Synchronized because it runs both from onInputChanged and from the job's thread, and each
	 * call replaces fTimespanUpdateJob. With doUpdate, the UI thread sets the plan's reference
	 * time and refreshes the model while preserving viewer state. A new job is scheduled only
	 * while the plan is connected.
	 */
	private synchronized void updateTimespans(boolean doUpdate) {
		// Captured once so that the refresh and the delay calculation use the same instant.
		final Timestamp newReferenceTime= new Timestamp(System.currentTimeMillis());
		final ResolvedPersonalPlan plan= getPlan();
		if (fTimespanUpdateJob!=null) {
			fTimespanUpdateJob.cancel();
			fTimespanUpdateJob= null;
		}
		if (plan!=null) {
			if (doUpdate) {
				runInUI(new Runnable() {
					@Override
					public void run() {
						plan.runConnected(new PlanRunnable<RuntimeException>() {
							@Override
							public void run() {
								MyWorkCanvas canvas= getCanvas();
								MyWorkViewer viewer= getViewer();
								MyWorkViewModel viewModel= getViewModel();
								if (viewModel!=null) {
									if (canvas==null || viewer==null) {
										plan.setReferenceTime(newReferenceTime);
										viewModel.viewerPreservingRefresh();
									} else {
										// Redraw is suspended in a try/finally so that a failing
										// refresh still re-enables drawing.
										canvas.setRedraw(false);
										try {
											plan.setReferenceTime(newReferenceTime);
											viewModel.viewerPreservingRefresh();
										} finally {
											canvas.setRedraw(true);
										}
									}
								}
							}
						});
					}
				});
			}
			if (plan!=null && plan.isConnected()) {
				// The current transformer must be a PlanModelSequenceTransformer here; otherwise
				// the cast throws.
				Date timeSpanExpiration= ((PlanModelSequenceTransformer)getPlanModelTransformer()).getTimeSpanExpiration();
				// Without an expiration the delay stays -1 and is clamped up to one minute.
				// Examples: expiry in 30 s gives 60000; in 5 min gives 300000; in 2 h gives
				// 600000.
				long delay= -1;
				if (timeSpanExpiration!=null) {
					delay= timeSpanExpiration.getTime()-newReferenceTime.getTime();
				}
				fTimespanUpdateJob= new TimespanUpdateJob();
				// rerun between one and ten minutes from now, sooner if the time spans expire earlier
				fTimespanUpdateJob.schedule(Math.max(Math.min(delay, 600000L), 60000L));
			}
		}
	}

	/**
	 * A system job, so it is kept out of the progress UI. Each run calls updateTimespans(true),
	 * which refreshes the view and schedules the next job, forming a chain until it is cancelled
	 * or the plan disconnects.
	 */
	private class TimespanUpdateJob extends Job {

		public TimespanUpdateJob() {
			super(Messages.SectionCurrentWork_JOB_UPDATE_PLAN_REFERENCE_TIME);
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			updateTimespans(true);
			return Status.OK_STATUS;
		}
	}

	/**
	 * The request is stored even when no load item exists. The bar shows only if it is requested
	 * and an item exists. When visibility or the exclude flag disagrees with that, both are set
	 * and the container is laid out again; otherwise a shown bar is just redrawn. Example:
	 * requested, but no item for the line, so the bar is hidden and excluded.
	 */
	private void showMyLoad(boolean show) {
		if (fProgressBarCanvas==null) {
			return;
		}
		fShowMyLoad= show;
		boolean doShow= show && getLoadItem()!=null;
		if (doShow!=fProgressBarCanvas.isVisible() || doShow==((GridData)fProgressBarCanvas.getLayoutData()).exclude) {
			fProgressBarCanvas.setVisible(doShow);
			((GridData)fProgressBarCanvas.getLayoutData()).exclude= !doShow;
			fContainer.layout(true, true);
		} else if (doShow) {
			fProgressBarCanvas.redraw();
		}
	}

	/**
	 * Null when no line is chosen or no planned iteration lies on the chosen line.
	 */
	private LoadItem getLoadItem() {
		return (fMyLoadDevLine!=null) ? fLoadItems.get(fMyLoadDevLine) : null;
	}

	private void handleTimeSpansModeChanged(TimeSpansMode mode) {
		// The mode argument is not read; a fresh transformer from the current group mode is
		// installed.
		setPlanModeTransformer(getGroupMode().createModelTransformer(this));
	}

	/**
	 * Check box enabled only with a tempo license; running it stores the checked state and
	 * refreshes the viewer.
	 */
	public class EnableTempoAction extends Action {

		public EnableTempoAction() {
			super(Messages.SectionCurrentWork_MENU_TEMPO_ENABLE, Action.AS_CHECK_BOX);
			setEnabled(getPersonalPlanService().hasTempoLicense());
			setChecked(getPersonalPlanService().isTempoSimulationEnabled());
		}

		@Override
		public void run() {
			getPersonalPlanService().setTempoSimulationEnabled(isChecked());
			getViewer().refresh();
		}
	}

	/**
	 * Enabled only when tempo simulation is on and licensed; it toggles tempo colouring.
	 */
	public class ShowTempoColorsAction extends Action {

		public ShowTempoColorsAction() {
			super(Messages.SectionCurrentWork_MENU_TEMPO_COLORIZE, Action.AS_CHECK_BOX);
			setEnabled(getPersonalPlanService().isTempoSimulationEnabled() && getPersonalPlanService().hasTempoLicense());
			setChecked(getPersonalPlanService().isShowTempoColorsEnabled());
		}

		@Override
		public void run() {
			getPersonalPlanService().setShowTempoColorsEnabled(isChecked());
		}
	}

	/**
	 * Push action with the same enablement as ShowTempoColorsAction; it starts a simulation run.
	 */
	public class RunTempoSimulationAction extends Action {

		public RunTempoSimulationAction() {
			super(Messages.SectionCurrentWork_MENU_TEMPO_TRIGGER);
			setEnabled(getPersonalPlanService().isTempoSimulationEnabled() && getPersonalPlanService().hasTempoLicense());
		}

		@Override
		public void run() {
			getPersonalPlanService().triggerTempoSimulation();
		}
	}
}
