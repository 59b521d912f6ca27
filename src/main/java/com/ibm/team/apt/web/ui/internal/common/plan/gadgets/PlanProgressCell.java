/*
 * Grid cell that renders plan progress as three inline parts in the row element: a numbers label,
 * a progress bar and an estimate-quality label. If the ResultEntry already holds the progress DTO,
 * the cell builds at once. Otherwise it parks a callback on the entry that builds once the DTO
 * arrives. After building, a column-size listener keeps the bar filling whatever column width the
 * two labels leave. doDestroy detaches both the callback and the listener.
 */
package com.ibm.team.apt.web.ui.internal.common.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window.IDeferredRunnable;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.AbstractProgressLabelProvider.IParamaterProvider;
import com.ibm.team.apt.shared.client.internal.progress.AbstractProgressLabelProvider.LabelProviderOptions;
import com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider2;
import com.ibm.team.apt.web.client.internal.dto.IterationPlanProgressDTO;
import com.ibm.team.apt.web.client.internal.progress.DTOBasedProgressInformation;
import com.ibm.team.apt.web.client.internal.query.SearchResult.IProgressLoadCallBack;
import com.ibm.team.apt.web.client.internal.query.SearchResult.ResultEntry;
import com.ibm.team.apt.web.ui.internal.view.widgets.ProgressBar;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IColumnSizeListener;

public class PlanProgressCell extends CellGadget {
	private ProgressBar fProgressBar;
	private HTMLElement fProgressNumbers;
	private HTMLElement fEstimateBlock;
	private HTMLElement fCellContainer;
	
	/**
	 * Shared with the search result: its fLoadDTO and fProgressLoadCallBack fields are the handoff
	 * between loading progress data and rendering it.
	 */
	protected final ResultEntry fResultEntry;

	public PlanProgressCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer, ResultEntry resultEntry) {
		super(column, rowEntry, viewer);
		fResultEntry = resultEntry;
	}

	/**
	 * Registered in loadProgressBar and removed in doDestroy, so resizes only reach a cell that
	 * has been built.
	 */
	private final IColumnSizeListener fSizeListener = new IColumnSizeListener() {
		public void onColumnSizeChange(IColumn column, int newSize, IViewModelReader readAccessor) {
			setBarSize(newSize);
		}
	};
	
	@Override
	protected void doCreateCellContent(HTMLElement row) {
		fCellContainer = row;
		if (fResultEntry.fLoadDTO != null) {
			loadProgressBar(fResultEntry.fLoadDTO);
		} else {
			// Progress is not loaded yet, so building waits for the callback; the callback clears
			// itself afterwards so the entry no longer refers to this cell.
			fResultEntry.fProgressLoadCallBack = new IProgressLoadCallBack() {
				
				@Override
				public void onProgressLoaded(final IterationPlanProgressDTO progressInfoDTO) {
					loadProgressBar(progressInfoDTO);
					fResultEntry.fProgressLoadCallBack = null;
				}
				
			};
		}
		
	}

	private void loadProgressBar(final IterationPlanProgressDTO progressInfoDTO) {
		dojo.addClass(fCellContainer, "progress"); //$NON-NLS-1$
		
		DTOBasedProgressInformation progressInformation = new DTOBasedProgressInformation(-1, -1, progressInfoDTO);
		LabelProviderOptions options = new LabelProviderOptions(new IParamaterProvider() {

			@Override
			public String getParameter(String paramName) {
				// Labels are always hidden; complexity label and unit are answered only when the
				// DTO has a complexity attribute, and any other name yields null.
				if (paramName == "showLabels") { //$NON-NLS-1$
					return "false"; //$NON-NLS-1$
				} else if (progressInfoDTO.complexityAttribute != null) {
					if (paramName == "complexityLabel") { //$NON-NLS-1$
						return progressInfoDTO.complexityAttribute.label;
					} else if (paramName == "complexityUnit") { //$NON-NLS-1$
						return progressInfoDTO.complexityAttribute.unit;
					}
				}
				return null;
			}
		});
		IProgressLabelProvider labelProvider = new ProgressLabelProvider2(options);
		
		// The numbers div, bar and estimate div are appended in that order, which is their
		// left-to-right order in the cell.
		fProgressNumbers = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs()
				.className("progressNumbers inline-block").innerHTML(labelProvider.getProgressText(progressInformation)), fCellContainer); //$NON-NLS-1$
		
		fProgressBar = new ProgressBar(ProgressBar.constructorArgs(progressInformation, labelProvider, "25em", "1em"), null); //$NON-NLS-1$ //$NON-NLS-2$
		dojo.place(fProgressBar.domNode, fCellContainer);
		dojo.addClass(fProgressBar.domNode, "progressBar inline-block"); //$NON-NLS-1$
		
		fEstimateBlock = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs()
				.className("estimate inline-block") //$NON-NLS-1$
				.innerHTML(labelProvider.getQualityText(progressInformation)), fCellContainer);
		
		// Added only after the three parts exist, because setBarSize measures the two label divs.
		fViewer.addColumnSizeListener(fColumn, fSizeListener);
		
		// A zero timeout runs the first sizing after the current script turn, when the new
		// elements can be measured.
		BrowserEnvironment.window.setTimeout(new IDeferredRunnable() {
			@Override
			public void run() {
				setBarSize(fViewer.getColumnWidth(fColumn));
			}
		}, 0);
	}

	@Override
	protected void doDestroy() {
		// Cleared even if the DTO never arrived, so a late load cannot build into a destroyed
		// cell.
		fResultEntry.fProgressLoadCallBack = null;
		
		fViewer.removeColumnSizeListener(fColumn, fSizeListener);
		
		// Still null when the DTO never arrived, so there is nothing to destroy.
		if (fProgressBar != null) {
			fProgressBar.destroy(false);
		}

		super.doDestroy();
	}
	
	
	/**
	 * Bar width is the column width minus both labels' margin-box widths minus 4px; for example,
	 * 400 - 120 - 60 - 4 gives "216px". A RuntimeException from measuring or setting the width is
	 * ignored.
	 */
	protected void setBarSize(int size) {
		try {
			int numWidth = dojo.marginBox(fProgressNumbers).w;
			int estimateWidth = dojo.marginBox(fEstimateBlock).w;
			
			fProgressBar.setWidth((size - numWidth - estimateWidth - 4) + "px"); //$NON-NLS-1$
		} catch (RuntimeException e) {
			// probably not laid out yet
		}
	}
}
