/*
 * Draws a progress bar for one IProgressInformation on a canvas, with progress and quality labels
 * beside it when they fit. Label texts and messages come from an IProgressLabelProvider and are
 * parsed by HtmlStyle into plain text plus colour ranges. The bar itself is drawn by a drawing
 * strategy that receives the same input and provider. Both setters must have been called before
 * anything is painted or sized from content, and each setter calls layout, repaints and forces the
 * paint through update. One TextLayout is shared by painting and computeSize and released on
 * dispose.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.internal.ide.ui.progress.ProgressBarDrawingStrategy;
import com.ibm.team.apt.internal.ide.ui.util.HtmlStyle;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarPainters;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.TextStyleRange;
import com.ibm.team.jface.DoubleBufferPainter;
import com.ibm.team.jface.tooltip.TooltipSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Shows {@link IProgressInformation} as a bar, together with labels for the
 * progress and the quality when there is enough room.
 */
public final class IterationPlanProgressBar extends Canvas {

	private BarResources fResources;
	private TextLayout fTextLayout;
	private int fXPadding;
	/**
	 * True while the control has keyboard focus; set by the focus listener and read by the paint
	 * handler to draw a focus rectangle.
	 */
	private boolean fFocus;
	private IProgressInformation fInput;
	/**
	 * Source of label and message texts; painting and content-based sizing are skipped while
	 * either this or fInput is null.
	 */
	private IProgressLabelProvider fLabelProvider;

	/**
	 * Draws the bar; the setters keep it in step with the input and the label provider.
	 */
	private ProgressBarDrawingStrategy fDrawingStrategy;

	public IterationPlanProgressBar(Composite parent, int style, final int horizontalAlignment) {
		super(parent, style | SWT.NO_BACKGROUND);
		fResources = new BarResources(this);
		fDrawingStrategy = new ProgressBarDrawingStrategy(fResources);
		fTextLayout = new TextLayout(parent.getDisplay());
		// A quarter of UI.height of the control's font, used as the gap on each side of every
		// slot.
		fXPadding = UI.height(getFont()) / 4;
		new DoubleBufferPainter(this) {
			@Override
			public void doPaint(PaintEvent e) {
				if (fLabelProvider == null || fInput == null) {
					return;
				}
				e.gc.setAdvanced(true);
				Rectangle clientArea = getClientArea();
				// Resets the shared layout to defaults with wrapping off, since computeSize and
				// earlier paints leave their own text and settings on it.
				fTextLayout.setAscent(-1);
				fTextLayout.setDescent(-1);
				fTextLayout.setWidth(-1);
				fTextLayout.setText(""); //$NON-NLS-1$
				fTextLayout.setAlignment(SWT.LEFT);
				fTextLayout.setFont(e.gc.getFont());
				// The provider's texts are parsed with the bar resources' styles; only the plain
				// text is measured here, and the ranges are applied when drawing.
				HtmlStyle formattedProgress = HtmlStyle.parse(fLabelProvider.getProgressText(fInput), fResources.getStyles());
				fTextLayout.setText(formattedProgress.getTextValue());
				Rectangle extentHourLabel = fTextLayout.getBounds();
				HtmlStyle formattedQuality = HtmlStyle.parse(fLabelProvider.getQualityText(fInput), fResources.getStyles());
				fTextLayout.setText(formattedQuality.getTextValue());
				Rectangle extentQualityLabel = fTextLayout.getBounds();

				int barWidth = 0;
				// A non-null message replaces both labels, and only the bar is painted.
				String message = fLabelProvider.getMessage(fInput);
				// Right alignment cuts the area to its right-most part: twice the message width
				// plus two paddings, or, with no message, 44 average message-font characters plus
				// six paddings. The cut is skipped when the area is already narrower.
				if ((horizontalAlignment & SWT.RIGHT) != 0) {
					int xOffset = 0;
					int totalXPadding = 0;
					if (message != null) {
						totalXPadding = 2 * fXPadding;
						xOffset = e.gc.stringExtent(message).x * 2;
						barWidth = xOffset;
					} else {
						totalXPadding = 6 * fXPadding;
						barWidth = fResources.getMessageFontMetrics().getAverageCharWidth() * 22;
						xOffset = barWidth * 2;
					}
					xOffset = xOffset + totalXPadding;
					xOffset = clientArea.width - xOffset;
					xOffset = Math.max(0, xOffset);
					clientArea.x += xOffset;
					clientArea.width -= xOffset;
				}
				if (message != null) {
					// bounds is the whole area less one padding on each side; the later narrowing
					// of clientArea only affects the focus rectangle.
					Rectangle bounds = divide(clientArea, new int[] { -1 }, fXPadding)[0];
					if (clientArea.width > barWidth) {
						int delta = clientArea.width - barWidth;
						clientArea.x += delta;
						clientArea.width -= delta;
					}
					fDrawingStrategy.paint(e.gc, bounds);
				} else {
					// Example: labels of 50 and 40 pixels in a 200-pixel area with padding 3 allow
					// (200 - 18) * 0.5 = 91, which is at least 90, so they fit. One more pixel of
					// label and only the bar is drawn.
					if (extentQualityLabel.width + extentHourLabel.width > (clientArea.width - 6 * fXPadding) * 0.5f) {
						if (clientArea.width > barWidth) {
							int delta = clientArea.width - barWidth;
							clientArea.x += delta;
							clientArea.width -= delta;
						}
						fDrawingStrategy.paint(e.gc, clientArea);
					} else {
						// Three slots: progress label, flexible bar and quality label, each label
						// slot exactly as wide as its measured text.
						Rectangle[] rectangles = divide(clientArea, new int[] { extentHourLabel.width, -1, extentQualityLabel.width }, fXPadding);
						// The layout last held the quality text, so the progress text is set again
						// before its parsed colour ranges are added.
						fTextLayout.setText(formattedProgress.getTextValue());
						for (TextStyleRange range : formattedProgress.getStyleRanges()) {
							range.addTo(fTextLayout);
						}
						Point point = BarPainters.align(rectangles[0], extentHourLabel.width, extentHourLabel.height, BarPainters.Alignment.Center);
						fTextLayout.draw(e.gc, point.x, point.y);
						fDrawingStrategy.paint(e.gc, rectangles[1]);

						point = BarPainters.align(rectangles[2], extentQualityLabel.width, extentQualityLabel.height, BarPainters.Alignment.Center);
						// Only the plain text of the parsed quality is drawn, transparently, with
						// drawString.
						e.gc.drawString(formattedQuality.getTextValue(), point.x, point.y, true);
					}
				}
				if (fFocus) {
					e.gc.drawFocus(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
				}
			}

			// Splits bounds into slots with xPadding on both sides of each, where -1 entries share
			// the width left after paddings and fixed widths. The remainder of that integer
			// division is dropped, so the slots can end short of the right edge. Example: width
			// 101, widths {-1, -1} and padding 0 give two slots of 50, leaving one pixel.
			private Rectangle[] divide(Rectangle bounds, int[] widths, int xPadding) {
				Rectangle[] result = new Rectangle[widths.length];
				int remainingWidth = bounds.width;
				int nDefaultWidth = 0;
				for (int i = 0; i < widths.length; i++) {
					int width = widths[i];
					remainingWidth -= 2 * xPadding;
					if (width != -1)
						remainingWidth -= Math.max(0, width);
					else
						nDefaultWidth++;
					result[i] = new Rectangle(-1, bounds.y, width, bounds.height);
				}
				if (nDefaultWidth > 0) {
					for (Rectangle rect : result) {
						if (rect.width == -1) {
							rect.width = remainingWidth / nDefaultWidth;
						}
					}
				}

				int currentX = bounds.x;
				for (Rectangle rect : result) {
					currentX += xPadding;
					rect.x = currentX;
					currentX += rect.width + xPadding;
				}
				return result;
			}

		};

		// The tooltip element is the current input wherever the pointer is.
		new TooltipSupport(this, true, false) {
			@Override
			public Object getElement(Control control, int x, int y) {
				return fInput;
			}
		};

		// The layout was created by this control, so it is released together with it.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				fTextLayout.dispose();
			}
		});

		addKeyListener(new KeyAdapter() {
			// doing nothing
		});
		// Focus changes trigger a repaint so the focus rectangle appears or disappears.
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				fFocus = true;
				redraw();
			}

			@Override
			public void focusLost(FocusEvent e) {
				fFocus = false;
				redraw();
			}
		});
		// Setting doit lets escape, return, tab and page traversals go ahead instead of being
		// cancelled by the canvas.
		addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				switch (e.detail) {
				case SWT.TRAVERSE_ESCAPE:
				case SWT.TRAVERSE_RETURN:
				case SWT.TRAVERSE_TAB_PREVIOUS:
				case SWT.TRAVERSE_TAB_NEXT:
				case SWT.TRAVERSE_PAGE_PREVIOUS:
				case SWT.TRAVERSE_PAGE_NEXT:
					e.doit = true;
					break;
				}
			}
		});

		getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				// Prefers the message; otherwise the plain progress text is bound into the
				// accessible progress label.
				if (fLabelProvider != null && fInput != null) {
					String message = fLabelProvider.getMessage(fInput);
					if (message != null) {
						e.result = message;
					} else {
						HtmlStyle progress = HtmlStyle.parse(fLabelProvider.getProgressText(fInput), fResources.getStyles());
						e.result = Messages.bind(Messages.IterationPlanProgressBar_ACCESSIBLE_PROGRESS_LABEL, progress.getTextValue());
					}
				} else
					e.result = Messages.IterationPlanProgressBar_ACCESSIBLE_DEFAULT;
			}
		});
	}

	/**
	 * Three width cases. A message gives its width, but at least twelve times the height. A
	 * non-zero delta direction gives twice the progress and quality widths plus six paddings.
	 * Otherwise only the quality width is doubled, plus four paddings. These widths are measured
	 * on the unparsed provider texts, and explicit hints override the result.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = wHint;
		int height = computeMinimalHeight();

		if (fLabelProvider != null && fInput != null) {
			boolean msg = fLabelProvider.getMessage(fInput) != null;
			boolean proj = fLabelProvider.getDeltaDirection(fInput) != 0.0f;
			width = 0;
			if (msg) {
				fTextLayout.setText(fLabelProvider.getMessage(fInput));
				width = Math.max(fTextLayout.getBounds().width, height * 12);
			} else if (proj) {
				fTextLayout.setText(fLabelProvider.getProgressText(fInput));
				width += fTextLayout.getBounds().width;
				fTextLayout.setText(fLabelProvider.getQualityText(fInput));
				width += fTextLayout.getBounds().width;
				width = width * 2;
				width = width + 6 * fXPadding;
			} else {
				fTextLayout.setText(fLabelProvider.getQualityText(fInput));
				width += fTextLayout.getBounds().width;
				width = width * 2;
				width = width + 4 * fXPadding;
			}
		}

		if (wHint != SWT.DEFAULT)
			width = wHint;
		if (hHint != SWT.DEFAULT)
			height = hHint;

		return new Point(width, height);
	}

	/**
	 * Delegates to the drawing strategy; computeSize uses it as the default height.
	 */
	public int computeMinimalHeight() {
		return fDrawingStrategy.computeMinimalHeight();
	}

	public int computeTrimHeight(int height) {
		return fDrawingStrategy.computeTrimHeight(height);
	}

	/**
	 * The input also goes to the drawing strategy so the bar and the labels describe the same
	 * object; update makes the repaint happen before returning.
	 */
	public void setProgressInformation(IProgressInformation progressInformation) {
		fInput = progressInformation;
		fDrawingStrategy.setInput(progressInformation);
		layout();
		redraw();
		update();
	}

	/**
	 * The provider also goes to the drawing strategy; like setProgressInformation, this lays out,
	 * repaints and flushes the paint at once.
	 */
	public void setLabelProvider(IProgressLabelProvider labelProvider) {
		fLabelProvider = labelProvider;
		fDrawingStrategy.setLabelProvider(labelProvider);
		layout();
		redraw();
		update();
	}
}
