/*
 * Draws one plan item's schedule as horizontal bars in a grid cell, placed against the visible
 * time range held in the shared GanttState. The constructor reads an optional rendering hint that
 * sets a shape, border colour and HTML tooltip. doCreateCellContent builds up to three bars
 * (proposed, planned, current), and updateGanttBar repositions them whenever the column width or
 * visible range changes. Those listeners are attached only while the cell is not virtual. Dragging
 * is routed through startResize, which picks a panning, rescheduling or duration-changing
 * strategy, and the other resize callbacks delegate to that strategy object.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.dojo.Coordinates;
import com.ibm.jdojo.dijit.dijit.Position;
import com.ibm.jdojo.dijit.dijit.Rectangle;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IScheduleInfoProvider;
import com.ibm.team.apt.api.client.IScheduleModifier;
import com.ibm.team.apt.api.client.IScheduleModifier.DurationChangeInfo;
import com.ibm.team.apt.api.client.IScheduleRenderingHint;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IInstant.InstantFormatOptions;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.ui.internal.gantt.GanttState;
import com.ibm.team.apt.shared.ui.internal.gantt.IRangeMediator.IRangeListener;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IColumnSizeListener;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IConnectable;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ITooltipListener;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.AvatarGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IResizeData;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IResizeDragable;

/**
 * Cell displays an item's schedule against a time-line.
 */
public class GanttCell extends CellGadget implements IConnectable, IResizeDragable, ITooltipListener {
    
    /**
     * Bar for the current time attribute; it is the tooltip anchor, the only bar that can be
     * dragged, and the bar the resize strategies restyle during a drag.
     */
    private HTMLElement fBarElement;
    /**
     * Wrapper div holding all bars; a drag that starts on it, rather than on a bar, pans the view.
     */
    private HTMLElement fBarContainer;
    private HTMLElement fPlannedBarElement;
    private HTMLElement fProposedBarElement;
    /**
     * One entry per created bar, filled only when no HTML title came from a rendering hint;
     * onTooltip turns each entry into a tooltip row.
     */
    private JSArray<BarToolTip> fBarToolTips = new JSArray();
        
    /**
     * Shared timeline state supplying the visible range and which attributes hold the current,
     * planned and proposed timespans.
     */
    private final GanttState fGanttState;
    
    /**
     * This listener is notified whenever the column for which this cell was created is resized.
     */
    private final IColumnSizeListener fSizeListener = new IColumnSizeListener() {
        public void onColumnSizeChange(IColumn changedColumn, int newValue,
                IViewModelReader oldSizeModel) {
            updateGanttBar();
        }
    };
	
	/**
	 * This listener is notified whenever the visible time range changes.
	 */
	private final IRangeListener fRangeListener = new IRangeListener() {

		@Override
		public void rangeChanged(ITimespan newRange) {
			updateGanttBar();
		}
		
	};


    /**
     * Shape, border colour and HTML title from the rendering hint; each stays null when no hint is
     * found, which selects the default bar and the date-based tooltip.
     */
    private IScheduleRenderingHint.Shape fShape;

	private String fBorderColor;

	private String fHtmlTitle;
    
    /**
     * Looks up the rendering hint through a chain (accumulated-time attribute, then its
     * IScheduleInfoProvider adapter, then the hint for this item); a null at any step leaves the
     * hint fields null.
     */
    public GanttCell(GanttState ganttState, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
        super(column, rowEntry, viewer);
        fGanttState = ganttState;    	
        fShape = null;
        
        IPlanElement item = (IPlanElement)fRowEntry.getElement();

        // See if there is an AccumulatedTime attribute in this plan
        IPlanningAttribute<Object> accumulatedAttribute = item.getPlanModel().findAttribute(IPlanItem.ACCUMULATED_TIME);
        if (accumulatedAttribute != null) {

            // Is there a ScheduleInfoProvider
            IScheduleInfoProvider infoProvider = (IScheduleInfoProvider) accumulatedAttribute.getAdapter(IScheduleInfoProvider.class);
            if (infoProvider != null) {                
            	
                // Is there a ScheduleRenderingHint
                IScheduleRenderingHint hint = infoProvider.getScheduleRenderingHint(item);
                if (hint != null) {
                	fBorderColor = hint.getBorderColor();
                	fShape = hint.getShape();
                	fHtmlTitle = hint.getHtmlTitle();
                }

            }
        }
    }
    
    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {
    	// The bar container is kept in a field because startResize compares the drag target
    	// against it to decide on panning.
    	dojo.addClass(cellContainer, "gantt");
    	fBarContainer = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("container"), cellContainer);
        createGanttBar(fBarContainer);
    }

    // ITooltipListener
    
    public TooltipParameters onTooltip(HTMLElement target) {
    	
    	// Only if we have a tooltip set
		if (fHtmlTitle != null) {
			
			// With a hint-supplied HTML title, the tooltip is shown only over the current bar or
			// its children, and the planned and proposed bars fall through to the generic branch
			// below.
			if (dojo.isDescendant(target, fBarElement)) {
				TooltipParameters params = new TooltipParameters();
				params.html = fHtmlTitle;
				params.around = fBarElement;
				return params;
			}
		}
		
		// If target is inside (or self) the bar
		if (target == fBarElement || target == fPlannedBarElement || target == fProposedBarElement ||
			dojo.isDescendant(target, fBarElement) || dojo.isDescendant(target, fPlannedBarElement) || dojo.isDescendant(target, fProposedBarElement)) {
	
			// Contents are built lazily through a callback, so the DOM for the rows is created
			// only when the tooltip is actually shown.
			TooltipParameters params = new TooltipParameters();
			params.createContents = new TooltipParameters.ICreateContentsCallback() {
				
				public Node invoke() {
					HTMLElement container = dojo.create(HTMLTags.DIV, null);

					// Create a tooltip row for each bar
					for (int i=0; i<fBarToolTips.length; i++) {

						// Each row is a colour swatch styled like its bar, a label and the date
						// range text; rows follow the push order in createGanttBar: proposed,
						// planned, then current.
						HTMLElement list = dojo.create(HTMLTags.DIV, null);
						HTMLElement bar = dojo.create(HTMLTags.SPAN, new HTMLElementAttrs());
						if (fShape != null) {
							if (fShape == IScheduleRenderingHint.Shape.Summary) {
								dojo.addClass(bar, "summary");							
							} else if (fShape == IScheduleRenderingHint.Shape.Diamond) {
								dojo.addClass(bar, "diamond");
								CSS2Attrs barStyle = new CSS2Attrs();
								if (fBorderColor != null) {				
									barStyle.borderColor = fBorderColor;																			
								}
								dojo.create(HTMLTags.SPAN, new HTMLElementAttrs().className("left").style(barStyle), bar);
								dojo.create(HTMLTags.SPAN, new HTMLElementAttrs().className("right").style(barStyle), bar);							
							}
						} 
						dojo.addClass(bar, fBarToolTips.get(i).className);						
					    list.appendChild(bar);

						HTMLElement labelText = dojo.create(HTMLTags.SPAN, new HTMLElementAttrs());
						dojo.addClass(labelText, "gantt label");
					    // Compares against the label literals assigned in createGanttBar; only the
					    // current-time swatch, whose label matches neither, takes the hint border
					    // colour.
					    if (fBarToolTips.get(i).toolTipLabel == "Planned: ") {
					    	dojo.addClass(labelText, "planned");
						} else if (fBarToolTips.get(i).toolTipLabel == "Proposed: ") {
							dojo.addClass(labelText, "proposed");
						} else if (fBorderColor != null) {
							bar.style.borderColor =  fBorderColor;
						}
					    dojo.place( dojo.doc.createTextNode(fBarToolTips.get(i).toolTipLabel), labelText );
					    list.appendChild(labelText);
	
					    HTMLElement tooltipText = dojo.create(HTMLTags.SPAN, new HTMLElementAttrs());
					    dojo.place( dojo.doc.createTextNode(fBarToolTips.get(i).toolTipText), tooltipText );
					    list.appendChild(tooltipText);

					    
					    dojo.place( list, container);
					}
					
					return container;    				
				}
			};
			params.around = target;
			
			return params;
		}

		// Returning null means no tooltip for targets outside the bars.
		return null;
    }


    
    @Override
    protected void setVirtual(boolean value) {
        // Listeners are added or removed only when the virtual state actually flips, so repeated
        // calls with the same value do not register duplicates; super is called afterwards so
        // fIsVirtual still holds the old value during this check.
        if (fIsVirtual != value) {
            if (value) {
               fViewer.removeColumnSizeListener(fColumn, fSizeListener);
               fGanttState.removeRangeListener(fRangeListener);
            } else {
                fViewer.addColumnSizeListener(fColumn, fSizeListener);
                fGanttState.addRangeListener(fRangeListener);
                // The range or column width may have changed while the cell was virtual and
                // unsubscribed, so the bars are repositioned right away.
                updateGanttBar();
            }
        }
        super.setVirtual(value);
    }
    
    /**
     * A bar is created only for timespans that are non-null at this moment; updateGanttBar never
     * adds a bar that was skipped here.
     */
    private void createGanttBar(HTMLElement cellContainer) {
    	
    	// Proposed time 
        ITimespan proposedTimeValue = getProposedTimespan();
        if (proposedTimeValue != null) {
    		BarToolTip t = new BarToolTip();
    		t.toolTipLabel = "Proposed: ";
    		t.className = "gantt bar proposed";
            fProposedBarElement = createBarElement(proposedTimeValue, cellContainer, t);
            dojo.addClass(fProposedBarElement, "proposed"); 
        }

    	// Planned time
        ITimespan plannedTimeSpan = getPlannedTimespan();
        if (plannedTimeSpan != null) {
        	BarToolTip t = new BarToolTip();
            t.toolTipLabel = "Planned: ";
            t.className = "gantt bar planned";
            fPlannedBarElement = createBarElement(plannedTimeSpan, cellContainer, t);
            dojo.addClass(fPlannedBarElement, "planned");
        }

        // Scheduled/current time
        ITimespan scheduledTimeSpan = getAttributeValue();
        if (scheduledTimeSpan != null) {
          	BarToolTip t = new BarToolTip();
        	t.toolTipLabel = "Current: ";
        	t.className = "gantt bar";
            // The current bar is created last, after the planned and proposed bars in the same
            // container, and is the one given the hint border colour.
            fBarElement = createBarElement(scheduledTimeSpan, cellContainer, t);
            // Directly override based on a style property
            if (fBorderColor != null) {
            	fBarElement.style.borderColor = fBorderColor;
            }
        }
    }

	/**
	 * Returns null when no style can be computed, leaving the caller's field null so later updates
	 * and tooltip checks skip that bar.
	 */
	private HTMLElement createBarElement(ITimespan timeSpan, HTMLElement cellContainer, BarToolTip t) {
	
		HTMLElement ganttBarElement = null;
        
        CSS2Attrs ganttBarStyle = calculateStyle(timeSpan);
        if (ganttBarStyle != null) {

			// Directly override based on a style property
		    if (fBorderColor != null) {
				ganttBarStyle.borderColor = fBorderColor;				
			}

			ganttBarElement = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("bar").style(ganttBarStyle), cellContainer);

            // If no HTML title was specified from a rendering hint, fall back to use the dates
			if (fHtmlTitle == null) {
	            InstantFormatOptions options = new InstantFormatOptions();
	            options.formatLength = "medium";
	            // Builds the date-range text, for example "start - end" in medium format, and
	            // registers the tooltip entry only for bars that were actually created.
	            t.toolTipText = NLS.bind("${0} - ${1}", timeSpan.getStart().format(options), new Object[]{timeSpan.getEnd().format(options)});
	            fBarToolTips.push(t);     		
			}
            
            if (fShape != null) {
	            // Add a shape class
            	if (fShape == IScheduleRenderingHint.Shape.Summary) {
            		dojo.addClass(ganttBarElement, "summary");
            	} else if (fShape == IScheduleRenderingHint.Shape.Diamond) {
        			dojo.addClass(ganttBarElement, "diamond");
        			
        			// Center the diamond on the end date
        			int pos = BrowserEnvironment.parseInt(ganttBarStyle.left) + BrowserEnvironment.parseInt(ganttBarStyle.width);
        			dojo.style(ganttBarElement, (ganttBarStyle.width("12px")).left(pos-6 + "px"));
        			
                	CSS2Attrs elementStyle = new CSS2Attrs();
        			if (ganttBarStyle.borderColor != null) {				
        				elementStyle.borderColor = ganttBarStyle.borderColor;																			
        			}
        			// The left and right halves of the diamond carry the same border colour as the
        			// bar.
        			dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("left").style(elementStyle), ganttBarElement);
        			dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("right").style(elementStyle), ganttBarElement);
        		}
            }
        }
        return ganttBarElement;		
	}

    /**
     * Converts a timespan to CSS left and width in pixels; returns null for a null timespan.
     */
    private CSS2Attrs calculateStyle(ITimespan scheduledTime) {
        if (scheduledTime == null) {
            return null;
        }
        Rectangle ganttBarSize = calculateBarSize(scheduledTime);
        if (ganttBarSize == null) {
            return null;
        }
        // The left edge is drawn 3px before the computed x. Example: x 100 and width 150 give left
        // 97px and width 150px.
        return new CSS2Attrs().width(ganttBarSize.width + "px").left((ganttBarSize.x-3) + "px");
    }
    
    /**
     * Restyles only bars that exist and whose current timespan still yields a style; a bar whose
     * value has become null keeps its last position.
     */
    private void updateGanttBar() {
        CSS2Attrs style;     	
    	
    	// Update scheduled/current time
    	style = calculateStyle(getAttributeValue());
        if (fBarElement != null && style != null) {
            dojo.style(fBarElement, style);
        }
    	    	
    	// Update planned time
    	style = calculateStyle(getPlannedTimespan());
        if (fPlannedBarElement != null && style != null) {
            dojo.style(fPlannedBarElement, style);
        }        

        // Update proposed time 
        style = calculateStyle(getProposedTimespan());
        if (fProposedBarElement != null && style != null) {
            dojo.style(fProposedBarElement, style);                    	
        }                
    }
    
    /**
     * Returns the current time attribute value for our item
     * @return the current timespan, or null if there is no current time attribute
     */
    protected ITimespan getAttributeValue() {
        // Null when GanttState has no current-time attribute configured; otherwise the item's
        // value for that attribute, cast to ITimespan.
        IPlanningAttribute<? extends ITimespan> scheduled = fGanttState.getCurrentTimeAttribute();
        if (scheduled != null) {
            return (ITimespan)((IPlanElement)fRowEntry.getElement()).getAttributeValue(scheduled);
        } else {
            return null;
        }
    }

    /**
     * Returns the planned time attribute value for our item
     * @return the planned timespan, or null if there is no planned time attribute
     */
    protected ITimespan getPlannedTimespan() {
        // Reads the attribute GanttState marks as planned time; no planned bar is drawn when this
        // is null.
        IPlanningAttribute<?> planned = fGanttState.getPlannedTimeAttribute();
        if (planned != null) {
            ITimespan plannedTimespan = (ITimespan) ((IPlanElement)fRowEntry.getElement()).getAttributeValue(planned);
            return plannedTimespan;
        } else {
            return null;
        }
    }
	
    /**
     * Returns the proposed time attribute value for our item
     * @return the proposed timespan, or null if there is no proposed time attribute
     */
    protected ITimespan getProposedTimespan() {
        // Reads the attribute GanttState marks as proposed time; no proposed bar is drawn when
        // this is null.
        IPlanningAttribute<?> proposed = fGanttState.getProposedTimeAttribute();
        if (proposed != null) {
        	ITimespan proposedTimespan = (ITimespan) ((IPlanElement)fRowEntry.getElement()).getAttributeValue(proposed);
            return proposedTimespan;
        } else {
            return null;
        }
    }    
    
    /**
	 * {@inheritDoc}
	 */
    public Position getConnectionPosition(boolean outgoing) {
        // Gives the point where dependency connectors attach, based only on the current bar; null
        // when the item has no current timespan.
        Rectangle ganttBarSize = calculateBarSize(getAttributeValue());
        if (ganttBarSize == null) {
            return null;
        }
        // Vertical middle of the bar: a regular bar gives 8 + 7/2 = 11 with integer division, and
        // a diamond gives 5 + 12/2 = 11, so both attach at the same height.
        int y = ganttBarSize.y + (ganttBarSize.height / 2);
        int x = ganttBarSize.x;
        if (fShape == IScheduleRenderingHint.Shape.Diamond) {
        	x += 6;
        }
        // Outgoing connectors start from the right end of the bar, pushed out by 5px for Regular
        // and 11px for Summary; with no shape hint no extra offset is added.
        if (outgoing) {
            x += ganttBarSize.width;
            if (fShape != null) {
                switch (fShape) {
                case Regular:
                	// Arbitrary space offset from the end of the Gantt bar
                	x += 5;
                	break;
                case Summary:
                	// Arbitrary space offset from the end of the Gantt bar
                	x += 11;
                	break;
                case Diamond:
                	// Center on the end of the bar
                	x += 0;
                }
            }
        }
        return new Position(x, y);
    }
    
    /**
     * Computes the shape of a gantt bar for the specified timespan
     * @param scheduledTime timespan to draw 
     * @return Rectangle of size and position.
     */
    private Rectangle calculateBarSize(ITimespan scheduledTime) {
        // Maps the timespan proportionally onto the column width. Example: a 10-day range in a
        // 500px column and an item starting on day 2 and lasting 3 days give width
        // round(0.3*500)=150 and x round(0.2*500)=100.
        if (scheduledTime == null)  {
            return null;
        }
        Rectangle result = new Rectangle();
        ITimespan range = fGanttState.getRange();
        int width = fViewer.getColumnWidth(fColumn);
        long rangeLength = range.getDuration().getMilliseconds();
        long scheduledTimeLength = scheduledTime.getDuration().getMilliseconds();
        // Measured from the start of the visible range, so items starting before the range get a
        // negative x.
        long scheduledTimeStart = (scheduledTime.getStart().getTime() - range.getStart().getTime());
        result.width = JSMath.round((scheduledTimeLength / (double)rangeLength) * width);
        result.x = JSMath.round((scheduledTimeStart / (double)rangeLength) * width);
        // If is milestone then draw a small bar in the centre
        if (fShape == IScheduleRenderingHint.Shape.Diamond) {
        	// A milestone becomes a 12px square ending 6px past the bar end, centring it on the
        	// end date: with the example above, x=100+150-6=244.
        	result.x += result.width - 6;
        	result.width = 12;
        	result.y = 5;
        	result.height = 12;
        } else {
        	result.y = 8;
            result.height = 7;
        }
        return result;
    }

	/**
	 * Chooses the drag behaviour, or returns null to refuse the drag. Read-only cells, a missing
	 * current-time attribute, resolved items and secondary locations are refused.
	 */
	public IResizeData startResize(HTMLElement feedbackBounds, int clientX,
			int clientY) {
		
		// If we're read only don't allow it
		if (isReadOnly()) {
			return null;
		}
		
		IPlanningAttribute<? extends ITimespan> scheduled = fGanttState.getCurrentTimeAttribute();
		if (scheduled == null) {
			return null;
		}
		
		IScheduleModifier scheduleModifier = (IScheduleModifier)scheduled.getAdapter(IScheduleModifier.class);
		// Drags on anything other than the current bar, or on a bar whose attribute offers no
		// IScheduleModifier, can only pan, and only when they start on the bar container.
		if (scheduleModifier == null || feedbackBounds != fBarElement) {
			if (feedbackBounds != fBarContainer) {
				// Nothing can be done here, don't support resizing.
				return null;
			} else {
				// Pan the view
				return new PanGanttViewportFeedback(fGanttState, clientX, dojo.position(fGadgetNode).w);
			}
		}
		IPlanElement item = (IPlanElement)fRowEntry.getElement();
		if ((Boolean)item.getAttributeValue(IPlanItem.RESOLVED) || !fRowEntry.hasTag(PrimaryLocationTag.INSTANCE)) {
			// Nothing can be done here, we don't support resizing on resolved items or secondary locations
			return null;
		}
		Coordinates barPosition = dojo.position(fBarElement);
		// A press within 5px of the bar's right edge changes the duration; anywhere else on the
		// bar moves the item in time.
		if (JSMath.abs(barPosition.x + barPosition.w - clientX) < 5) {
			// We're close to the bar end, change duration
			return new ChangeDurationStrategy(this, scheduleModifier, getAttributeValue(), fGanttState.getRange(), clientX, dojo.position(fGadgetNode).w);
		}
		return new RescheduleItemStrategy(this, scheduleModifier, fGanttState.getRange(), clientX, dojo.position(fGadgetNode));

	}

	/**
	 * The IResizeData returned by startResize is always one of the strategy objects, so these
	 * callbacks cast it back and delegate.
	 */
	public void onResizeDrag(IResizeData resizeData, int newX, int newY) {
		((IGanttResizeStrategy)resizeData).onResizeDrag(resizeData, newX, newY);
	}

	public void doResize(IResizeData resizeData, int newX, int newY) {
		((IGanttResizeStrategy)resizeData).doResize(resizeData, newX, newY);
	}
	
	public void cancelResize(IResizeData resizeData) {
		((IGanttResizeStrategy)resizeData).cancelResize(resizeData);
	}
	
	public AvatarGadget createResizeAvatar(IResizeData resizeData) {
		return ((IGanttResizeStrategy)resizeData).createResizeAvatar(resizeData);
	}
	
	/**
	 * Moves the item: converts horizontal pointer travel into a time offset and asks the schedule
	 * modifier for the resulting schedule.
	 */
	private static class RescheduleItemStrategy extends DojoObject implements IResizeData, IGanttResizeStrategy {
		
		public final IScheduleModifier fScheduleModifier;
		
		private EstimateChangeAvatar fAvatar;

		private final double fMillisecondsPerPixel;

		private final int fStartX;

		private final IInstant fStart;
		
		private final GanttCell fCell;
		
		public RescheduleItemStrategy(GanttCell cell, IScheduleModifier scheduleModifier, ITimespan currentTimerange, int startX, Coordinates gridBounds) {
			this.fCell = cell;
			this.fScheduleModifier = scheduleModifier;
			fStartX = startX;
			// Milliseconds per pixel across the cell. Example: a 30-day range over 600px gives
			// 4,320,000 ms (1.2 hours) per pixel.
			fMillisecondsPerPixel = (double)currentTimerange.getDuration().getMilliseconds() / gridBounds.w;
			// The instant under the pointer when the drag started, measured from the cell's left
			// edge.
			fStart = Instant.time(currentTimerange.getStart().getTime() + fMillisecondsPerPixel * (startX - gridBounds.x));
		}

		public ResizeType getResizeType() {
			return ResizeType.Move;
		}

		public IInstant getTargetDate(int currentX) {
			// Pointer travel since the press, scaled to time. In the example above, 40px to the
			// right adds 172,800,000 ms, which is two days.
			long delta = (long)((currentX - fStartX) * fMillisecondsPerPixel);
			return Instant.time(fStart.getTime() + delta);
		}
		
		public void onResizeDrag(IResizeData resizeData, int newX, int newY) {
			IPlanElement item = (IPlanElement)fCell.fRowEntry.getElement();
			// Previews only: the bar is restyled to the modifier's proposed timespan, and the item
			// is left unchanged until doResize.
			IScheduleModifier.ScheduleChangeInfo changeInformation = fScheduleModifier.getScheduleChangeInfo(item, getTargetDate(newX));
			if (changeInformation != null) {
				dojo.style(fCell.fBarElement, fCell.calculateStyle(changeInformation.timespan));
			}
		}
		
		public void doResize(IResizeData resizeData, int newX, int newY) {
			IPlanElement item = (IPlanElement)fCell.fRowEntry.getElement();
			// Commits the move by handing the target date to the schedule modifier.
			fScheduleModifier.doSchedule(item, getTargetDate(newX));
		}

		public void cancelResize(IResizeData resizeData) {
			// Change nothing, just update the display.
			dojo.style(fCell.fBarElement, fCell.calculateStyle(fCell.getAttributeValue()));
		}

		public AvatarGadget createResizeAvatar(IResizeData resizeData) {
			return null;
		}
	}

	/**
	 * Changes the item's duration by dragging the bar's right end; the start stays fixed and the
	 * result is written as the estimate.
	 */
	private static class ChangeDurationStrategy extends DojoObject implements IResizeData, IGanttResizeStrategy {
		
		public final IScheduleModifier fScheduleModifier;
		
		private EstimateChangeAvatar fAvatar;

		private final double fMillisecondsPerPixel;

		private final int fStartX;

		private final IInstant fStart;
		
		private final IInstant fEnd;

		private int fGrowDirectionChange = -1;

		private boolean fIsGrowing = true;
		
		private final GanttCell fCell;
		
		public ChangeDurationStrategy(GanttCell cell, IScheduleModifier scheduleModifier, ITimespan initialTimespan, ITimespan currentTimerange, int startX, int barWidth) {
			this.fCell = cell;
			this.fScheduleModifier = scheduleModifier;
			fStartX = startX;
			// Scale is the range duration over the width passed in, which startResize takes from
			// the whole cell, not from the bar.
			fMillisecondsPerPixel = (double)currentTimerange.getDuration().getMilliseconds() / barWidth;
			fStart = initialTimespan.getStart();
			fEnd = initialTimespan.getEnd();
		}

		public ResizeType getResizeType() {
			return ResizeType.Horizontal;
		}

		/**
		 * Shifts the original end by the pointer travel and clamps it so the timespan never ends
		 * before its start, giving a zero-length span at the minimum.
		 */
		public ITimespan getCurrentTimespan(int currentX) {
			long delta = JSMath.round((currentX - fStartX) * fMillisecondsPerPixel);
			IInstant end = Instant.time(fEnd.getTime() + delta);
			if (end.before(fStart)) {
				end = fStart;
			}
			return new Timespan(fStart, end);
		}
		
		/**
		 * Direction with hysteresis: the first move off the press point sets it, and later it
		 * flips only after more than 4px of travel from the last reference. Example: press at 100,
		 * move to 102 (growing, reference 102), to 99 (3px, still growing), to 97 (5px, now
		 * shrinking, reference 97).
		 */
		public boolean isGrowing(int currentX) {
			if (fGrowDirectionChange == -1 && fStartX != currentX) {
				fIsGrowing = fStartX < currentX;
				fGrowDirectionChange = currentX;
			}
			if (JSMath.abs(fGrowDirectionChange - currentX) > 4) {
				fIsGrowing = fGrowDirectionChange < currentX ;
				fGrowDirectionChange = currentX;
			}
			return fIsGrowing;
		}
		
		public void onResizeDrag(IResizeData resizeData, int newX, int newY) {
			IPlanElement item = (IPlanElement)fCell.fRowEntry.getElement();
			// The modifier converts the raw duration and direction into the timespan and duration
			// it would apply; the bar previews that, and the avatar shows the duration once it
			// exists.
			DurationChangeInfo changeInfo = fScheduleModifier.getDurationChangeInfo(item, getCurrentTimespan(newX).getDuration(), isGrowing(newX));
			dojo.style(fCell.fBarElement, fCell.calculateStyle(changeInfo.timespan));
			if (fAvatar != null) {
				fAvatar.update(changeInfo.duration);
			}
		}

		public void doResize(IResizeData resizeData, int newX, int newY) {
			IPlanElement item = (IPlanElement)fCell.fRowEntry.getElement();
			// Recomputes the change info at the release point and stores its duration as the
			// item's estimate.
			DurationChangeInfo changeInfo = fScheduleModifier.getDurationChangeInfo(item, getCurrentTimespan(newX).getDuration(), isGrowing(newX));
			item.setAttributeValue(IPlanItem.ESTIMATE, changeInfo.duration);
		}

		public void cancelResize(IResizeData resizeData) {
			// Nothing to do, just reset gantt bar
			dojo.style(fCell.fBarElement, fCell.calculateStyle(fCell.getAttributeValue()));
		}

		public AvatarGadget createResizeAvatar(IResizeData resizeData) {
			// The avatar is kept so onResizeDrag can update its displayed duration during the
			// drag.
			fAvatar = new EstimateChangeAvatar(fCell.fViewer);
			return fAvatar;
		}
	}
    
    
    /**
     * Tooltip row data: the label shown before the dates, the formatted date range, and the CSS
     * classes for the row's swatch.
     */
    private static class BarToolTip {
    	String toolTipLabel; 
        String toolTipText;
        String className;
    }   
}
