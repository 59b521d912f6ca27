package com.ibm.team.enterprise.common.ui.elements;

import com.ibm.team.enterprise.common.ui.IDialogItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Generic implementation of {@link IDialogItem}
 * <p>
 * Composed of setters that can be chained upon this object instance.
 * <p>
 * Setters applied on this object allows to configure label, value item,
 * label help & help, width, height or listeners, used while creating composite
 * for dialog fragments.
 *
 * @param <T> Type of value item
 */
public abstract class AbstractDialogItem<T, U> implements IDialogItem<T, U> {

	public static final int defaultButtonHeight = 22;

	private static final int defaultLabelHeight = -1;
	private static final int defaultLabelWidth = 100;
	private static final int defaultValueHeight = -1;
	private static final int defaultValueWidth = 400;

	private static final int defaultLabelSpanC = 1;
	private static final int defaultLabelSpanR = 1;

	private static final int defaultValueLimit = 0;
	private static final int defaultValueSpanC = 1;
	private static final int defaultValueSpanR = 1;

	private static final int buttonCheck = SWT.CHECK;
	private static final int buttonPush = SWT.PUSH;
	private static final int combo = SWT.PUSH;
	private static final int labelLeft = SWT.LEFT | SWT.SINGLE;
	private static final int labelBegin = SWT.BEGINNING;
	private static final int labelCenter = SWT.CENTER;
	private static final int labelEnd = SWT.END;
	private static final int labelTop = 16;
	private static final int labelMiddle = 32;
	private static final int labelBottom = 64;
	private static final int spinner = SWT.BORDER;
	private static final int valueSingleLn = SWT.BORDER | SWT.LEFT | SWT.SINGLE;
	private static final int valueMultiLns = SWT.BORDER | SWT.LEFT | SWT.MULTI
			| SWT.V_SCROLL | SWT.WRAP;
	private static final int valuePassword = SWT.BORDER | SWT.LEFT | SWT.SINGLE
			| SWT.PASSWORD;
	private static final int valueReadOnly = SWT.BORDER | SWT.LEFT | SWT.SINGLE
			| SWT.READ_ONLY;

	private final FormToolkit toolkit;

	private String labelText;
	private String labelHelp;
	private boolean labelGrabH = false;
	private boolean labelGrabV = false;
	private int labelAlignH = 2;
	private int labelAlignV = 256;
	private int labelHintH = SWT.DEFAULT;
	private int labelHintW = SWT.DEFAULT;
	private int labelMaxH = SWT.DEFAULT;
	private int labelMaxW = SWT.DEFAULT;
	private int labelSpanC = defaultLabelSpanC;
	private int labelSpanR = defaultLabelSpanR;
	private int labelHeight = defaultLabelHeight;
	private int labelWidth = defaultLabelWidth;
	private int labelStyle = labelLeft;

	private T valueItem;
	private boolean valueGrabH = true;
	private boolean valueGrabV = false;
	private int valueAlignH = 2;
	private int valueAlignV = 256;
	private int valueHintH = SWT.DEFAULT;
	private int valueHintW = SWT.DEFAULT;
	private int valueMaxH = SWT.DEFAULT;
	private int valueMaxW = SWT.DEFAULT;
	private int valueSpanC = defaultValueSpanC;
	private int valueSpanR = defaultValueSpanR;
	private int valueLimit = defaultValueLimit;
	private int valueHeight = defaultValueHeight;
	private int valueWidth = defaultValueWidth;
	private int valueStyle = valueSingleLn;

	private String helpLbl;
	private String helpTxt;

	public Label label;
	public ControlDecoration deco;
	public GridData grid, gridl;
	public TableWrapData wrap, wrapl;
	public VerifyListener vlnr;
	public ModifyListener mlnr;
	public SelectionListener slnr;

	private boolean hasValueStyle = false;
	/**
	 * Only the grid and wrap paths honour this flag. The form path decides on labelText instead.
	 */
	private boolean skipLabel = false;

	/**
	 * This holds the deferred setters. The set overloads fill it and build drains it.
	 */
	private final List<Consumer<IDialogItem<T, ?>>> setters = new ArrayList<>();

	/**
	 * Free toolkit
	 */
	public AbstractDialogItem() {

		this(null);
	}

	/**
	 * Toolkit-bound constructor
	 * 
	 * @param toolkit
	 */
	public AbstractDialogItem(FormToolkit toolkit) {

		// A null toolkit makes createLabel build plain SWT labels.
		this.toolkit = toolkit;
	}

	/**
	 * Registers a setter to invoke when this item is being
	 * {@link #build() built} <br/>
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final IDialogItem<T, ?> set(T value) {

		final BiConsumer<IDialogItem<T, ?>, T> consumer = IDialogItem::setValueItem;
		// The value is captured now and only applied in build. Nothing is checked here, so a null
		// value is only rejected when build reaches setValueItem and its assert fails.
		final Consumer<IDialogItem<T, ?>> c = instance -> consumer.accept(instance, value);
		setters.add(c);
		return this;
	}

	/**
	 * Registers a setter to invoke when this item is being
	 * {@link #build() built} <br/>
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final IDialogItem<?, ?> set(BiConsumer<IDialogItem<?, ?>, Boolean> consumer, Boolean value) {

		// As with set(T), the consumer and value are only used on build. A null consumer fails
		// there with a NullPointerException, not at registration.
		final Consumer<IDialogItem<T, ?>> c = instance -> consumer.accept(instance, value);
		setters.add(c);
		return this;
	}

	/**
	 * Registers a setter to invoke when this item is being
	 * {@link #build() built} <br/>
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final IDialogItem<?, ?> set(BiConsumer<IDialogItem<?, ?>, Integer> consumer, Integer value) {

		final Consumer<IDialogItem<T, ?>> c = instance -> consumer.accept(instance, value);
		setters.add(c);
		return this;
	}

	/**
	 * Registers a setter to invoke when this item is being
	 * {@link #build() built} <br/>
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final IDialogItem<?, ?> set(BiConsumer<IDialogItem<?, ?>, String> consumer, String value) {

		final Consumer<IDialogItem<T, ?>> c = instance -> consumer.accept(instance, value);
		setters.add(c);
		return this;
	}

	/**
	 * Registers a setter to invoke when this item is being
	 * {@link #build() built} <br/>
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final IDialogItem<?, ?> set(BiConsumer<IDialogItem<?, ?>, ModifyListener> consumer, ModifyListener value) {

		final Consumer<IDialogItem<T, ?>> c = instance -> consumer.accept(instance, value);
		setters.add(c);
		return this;
	}

	/**
	 * Registers a setter to invoke when this item is being
	 * {@link #build() built} <br/>
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final IDialogItem<?, ?> set(BiConsumer<IDialogItem<?, ?>, SelectionListener> consumer,
			SelectionListener value) {

		final Consumer<IDialogItem<T, ?>> c = instance -> consumer.accept(instance, value);
		setters.add(c);
		return this;
	}

	/**
	 * Registers a setter to invoke when this item is being
	 * {@link #build() built} <br/>
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final IDialogItem<?, ?> set(BiConsumer<IDialogItem<?, ?>, VerifyListener> consumer, VerifyListener value) {

		final Consumer<IDialogItem<T, ?>> c = instance -> consumer.accept(instance, value);
		setters.add(c);
		return this;
	}

	/**
	 * Invokes all registered setters. <br/>
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final IDialogItem build() {

		// Setters run in the order they were registered, so a later set of the same property
		// overrides an earlier one. If one throws, forEach stops before clear is reached, and the
		// next build runs the whole list again, including the setters already applied.
		setters.forEach(setter -> setter.accept(this));
		// Clearing makes build one-shot: a second call without new set calls changes nothing.
		setters.clear();
		return this;
	}

	/**
	 * Adds a ControlListener that resizes the control to its value hints
	 */
	@Override
	public final void addControlListener() {

		// The control must exist, so this is only valid after create.
		Assert.isNotNull(getControl());

		getControl().addControlListener(new ControlListener() {

			@Override
			public void controlMoved(ControlEvent event) {

			}

			@Override
			public void controlResized(ControlEvent event) {

				// On every resize, the control is forced back to the size computed from its value
				// hints, overriding the size the layout gave it. With hint W 300 and hint H -1,
				// the width is held at 300 and the height stays preferred. setSize can raise
				// another resize event, which settles once the computed size stops changing.
				getControl().setSize(getControl().computeSize(getValueHintW(), getValueHintH()));
			}
		});
	}

	/**
	 * Adds a HelpListener to the composite, paired with labels
	 * 
	 * @param helpLbl Title of alert dialog to display on help request
	 * @param helpTxt Content of alert dialog
	 */
	@Override
	public final void addHelp(String helpLbl, String helpTxt) {

		setHelpLbl(helpLbl);
		setHelpTxt(helpTxt);
		addHelp();
	}

	/**
	 * Adds a HelpListener to the composite, paired with labels
	 */
	@Override
	public final void addHelp() {

		// The control must already exist, so this is only valid after create. create calls it last
		// for that reason.
		Assert.isNotNull(getControl());
		Assert.isNotNull(getHelpLbl());
		Assert.isNotNull(getHelpTxt());

		// A new listener is added on every call, so calling addHelp twice shows the box twice per
		// request.
		getControl().addHelpListener(new HelpListener() {

			@Override
			public void helpRequested(HelpEvent event) {

				final MessageBox helpDialog = new MessageBox(getControl().getShell(), SWT.ICON_QUESTION | SWT.OK);
				helpDialog.setText(getHelpLbl());
				helpDialog.setMessage(getHelpTxt());
				helpDialog.open();
			}
		});
	}

	/**
	 * Adds a HelpListener to the composite, paired with labels <br/>
	 * Embeds default DialogPage HelpListener on toggle
	 * 
	 * @param helpLbl Title of alert dialog to display on help request
	 * @param helpTxt Content of alert dialog
	 * @param page    Instance of DialogPage to embed HelpListener
	 */
	public final void addHelp(String helpLbl, String helpTxt, DialogPage page) {

		setHelpLbl(helpLbl);
		setHelpTxt(helpTxt);

		Assert.isNotNull(getControl());
		Assert.isNotNull(getHelpLbl());
		Assert.isNotNull(getHelpTxt());

		// Each call adds one more listener. Calling this after create has already registered help
		// leaves two listeners answering the same request.
		getControl().addHelpListener(new HelpListener() {

			// This starts false, so the first help request goes to the page's own help and the
			// second shows the message box. Requests alternate from then on.
			private boolean helpSwitch;

			@Override
			public void helpRequested(HelpEvent event) {

				if (helpSwitch) {
					final MessageBox helpDialog = new MessageBox(getControl().getShell(),
							SWT.ICON_QUESTION | SWT.OK);
					// Title and message are read when help is requested, so later setHelpLbl or
					// setHelpTxt calls change what this box shows.
					helpDialog.setText(getHelpLbl());
					helpDialog.setMessage(getHelpTxt());
					helpDialog.open();
				} else {
					page.performHelp();
				}
				helpSwitch = !helpSwitch;
			}
		});
	}

	/**
	 * Adds a ModifyListener to the value item
	 * 
	 * @param mlnr Instance of a ModifyListener
	 */
	@Override
	public abstract void addModifyListener(ModifyListener mlnr);

	/**
	 * Adds a SelectionListener to the value item
	 * 
	 * @param slnr Instance of a SelectionListener
	 */
	@Override
	public abstract void addSelectionListener(SelectionListener slnr);

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, T valueItem) {

		setLabelText(labelText);
		setValueItem(valueItem);

		// resets default values
		setLabelWidth(SWT.DEFAULT);
		// Passing SWT.DEFAULT rather than 0 matters. The width setters turn 0 into 100 and 400,
		// while -1 is kept and means preferred size.
		setValueWidth(SWT.DEFAULT);

		setValueHintW(SWT.DEFAULT);
		setValueMaxW(SWT.DEFAULT);

		// This must come last, because the creation paths read every field assigned above.
		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, T valueItem, int labelWidth, int valueWidth) {

		setLabelText(labelText);
		setValueItem(valueItem);

		setLabelWidth(labelWidth);
		setValueWidth(valueWidth);

		// The same width serves as hint and maximum, so on the TableWrapData path the value is
		// capped at its hinted width. A width of 0 becomes 400 for valueWidth and SWT.DEFAULT for
		// the hint.
		setValueHintW(valueWidth);
		setValueMaxW(valueWidth);

		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, T valueItem, int labelWidth, int valueWidth,
			int valueHeight) {

		setLabelText(labelText);
		setValueItem(valueItem);

		setLabelWidth(labelWidth);
		setValueWidth(valueWidth);

		setValueHintW(valueWidth);
		setValueMaxW(valueWidth);

		setValueHeight(valueHeight);
		// Giving a height always switches to multi-line style, replacing any value style chosen
		// earlier.
		setValueStyleMultiLns();

		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, T valueItem, int labelWidth, int valueWidth,
			Style style) {

		setLabelText(labelText);
		setValueItem(valueItem);

		setLabelWidth(labelWidth);
		setValueWidth(valueWidth);

		setValueHintW(valueWidth);
		setValueMaxW(valueWidth);

		// The style is applied after the widths and overrides any value style set before this
		// call. A null style throws here, before anything is created.
		setStyle(style);

		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, String labelHelp, T valueItem) {

		setLabelText(labelText);
		setLabelHelp(labelHelp);
		setValueItem(valueItem);

		// resets default values
		setLabelWidth(SWT.DEFAULT);
		setValueWidth(SWT.DEFAULT);

		setValueHintW(SWT.DEFAULT);
		setValueMaxW(SWT.DEFAULT);

		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, String labelHelp, T valueItem, int labelWidth,
			int valueWidth) {

		setLabelText(labelText);
		setLabelHelp(labelHelp);
		setValueItem(valueItem);

		setLabelWidth(labelWidth);
		setValueWidth(valueWidth);

		setValueHintW(valueWidth);
		setValueMaxW(valueWidth);

		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, String labelHelp, T valueItem, int labelWidth,
			int valueWidth, int valueHeight) {

		setLabelText(labelText);
		setLabelHelp(labelHelp);
		setValueItem(valueItem);

		setLabelWidth(labelWidth);
		setValueWidth(valueWidth);

		setValueHintW(valueWidth);
		setValueMaxW(valueWidth);

		setValueHeight(valueHeight);
		setValueStyleMultiLns();

		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, String labelHelp, T valueItem, int labelWidth,
			int valueWidth, Style style) {

		setLabelText(labelText);
		setLabelHelp(labelHelp);
		setValueItem(valueItem);

		setLabelWidth(labelWidth);
		setValueWidth(valueWidth);

		setValueHintW(valueWidth);
		setValueMaxW(valueWidth);

		setStyle(style);

		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, T valueItem, String helpLbl, String helpTxt) {

		setLabelText(labelText);
		setValueItem(valueItem);
		setHelpLbl(helpLbl);
		setHelpTxt(helpTxt);

		// resets default values
		setLabelWidth(SWT.DEFAULT);
		setValueWidth(SWT.DEFAULT);

		setValueHintW(SWT.DEFAULT);
		setValueMaxW(SWT.DEFAULT);

		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, T valueItem, String helpLbl, String helpTxt,
			int labelWidth, int valueWidth) {

		setLabelText(labelText);
		setValueItem(valueItem);
		setHelpLbl(helpLbl);
		setHelpTxt(helpTxt);

		setLabelWidth(labelWidth);
		setValueWidth(valueWidth);

		setValueHintW(valueWidth);
		setValueMaxW(valueWidth);

		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, T valueItem, String helpLbl, String helpTxt,
			int labelWidth, int valueWidth, int valueHeight) {

		setLabelText(labelText);
		setValueItem(valueItem);
		setHelpLbl(helpLbl);
		setHelpTxt(helpTxt);

		setLabelWidth(labelWidth);
		setValueWidth(valueWidth);

		setValueHintW(valueWidth);
		setValueMaxW(valueWidth);

		setValueHeight(valueHeight);
		setValueStyleMultiLns();

		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, T valueItem, String helpLbl, String helpTxt,
			int labelWidth, int valueWidth, Style style) {

		setLabelText(labelText);
		setValueItem(valueItem);
		setHelpLbl(helpLbl);
		setHelpTxt(helpTxt);

		setLabelWidth(labelWidth);
		setValueWidth(valueWidth);

		setValueHintW(valueWidth);
		setValueMaxW(valueWidth);

		setStyle(style);

		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, String labelHelp, T valueItem, String helpLbl,
			String helpTxt) {

		setLabelText(labelText);
		setLabelHelp(labelHelp);
		setValueItem(valueItem);
		setHelpLbl(helpLbl);
		setHelpTxt(helpTxt);

		// resets default values
		setLabelWidth(SWT.DEFAULT);
		setValueWidth(SWT.DEFAULT);

		setValueHintW(SWT.DEFAULT);
		setValueMaxW(SWT.DEFAULT);

		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, String labelHelp, T valueItem, String helpLbl,
			String helpTxt, int labelWidth, int valueWidth) {

		setLabelText(labelText);
		setLabelHelp(labelHelp);
		setValueItem(valueItem);
		setHelpLbl(helpLbl);
		setHelpTxt(helpTxt);

		setLabelWidth(labelWidth);
		setValueWidth(valueWidth);

		setValueHintW(valueWidth);
		setValueMaxW(valueWidth);

		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, String labelHelp, T valueItem, String helpLbl,
			String helpTxt, int labelWidth, int valueWidth, int valueHeight) {

		setLabelText(labelText);
		setLabelHelp(labelHelp);
		setValueItem(valueItem);
		setHelpLbl(helpLbl);
		setHelpTxt(helpTxt);

		setLabelWidth(labelWidth);
		setValueWidth(valueWidth);

		setValueHintW(valueWidth);
		setValueMaxW(valueWidth);

		setValueHeight(valueHeight);
		setValueStyleMultiLns();

		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Free toolkit
	 */
	@Override
	public final void create(Composite composite, String labelText, String labelHelp, T valueItem, String helpLbl,
			String helpTxt, int labelWidth, int valueWidth, Style style) {

		setLabelText(labelText);
		setLabelHelp(labelHelp);
		setValueItem(valueItem);
		setHelpLbl(helpLbl);
		setHelpTxt(helpTxt);

		setLabelWidth(labelWidth);
		setValueWidth(valueWidth);

		setValueHintW(valueWidth);
		setValueMaxW(valueWidth);

		setStyle(style);

		create(composite);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Eventually free toolkit for SWT or mixed environements
	 * 
	 * @param composite Parent SWT composite
	 */
	@Override
	public void create(Composite composite) {

		Assert.isNotNull(composite);

		// Only a GridLayout parent selects the GridData paths. Any other layout, including a
		// parent with no layout, falls through to TableWrapData.
		if (composite.getLayout() instanceof GridLayout) {

			// This checks the parent's own layout data, not its children's. A GridLayout composite
			// that itself carries FormData takes the form variant.
			if (composite.getLayoutData() instanceof FormData) {
				createFormItem(composite); // FormData
			} else {
				createGridItem(composite); // GridData
			}
		} else {
			createWrapItem(composite); // TableWrapData
		}

		// registers a listener if necessary
		if (isHelpDefined()) {

			// This runs after the item is built because addHelp asserts a non-null control. Both
			// help strings must be non-null, or no listener is registered.
			addHelp();
		}
	}

	/** internal layout management (formdata case) */
	private void createFormItem(Composite composite) {

		// Unlike the other two paths, this one ignores skipLabel. It skips the label only when no
		// label text was ever set, since setLabelText rejects null.
		if (labelText != null) {

			// create a label
			setLabel(createLabel(composite));
			// Only the label gets GridData on this path. The value control keeps whatever layout
			// data createItem gave it.
			GridDataFactory.fillDefaults().hint(getLabelWidth(), getLabelHeight()).applyTo(getLabel());
		}

		// create an item
		setControl(createItem(composite));

		// adds a decoration box for error/warning msg
		deco = new ControlDecoration(getControl(), SWT.LEFT | SWT.TOP, composite);
	}

	/** internal layout management (griddata case) */
	private void createGridItem(Composite composite) {

		// The label is created before the item because grid layouts fill cells in creation order.
		// Swapping the two puts the value in the label's column.
		if (!isSkipLabel()) {

			// create a label
			setLabel(createLabel(composite));
			// A hint of -1 is SWT.DEFAULT and means preferred size. The create overloads without
			// widths reset both widths to -1. For example, create(c, "Name", v, 150, 300) gives
			// the label a 150 hint and the value a 300 hint. Calling create(composite) directly
			// keeps the defaults of 100 and 400.
			GridDataFactory.fillDefaults().hint(getLabelWidth(), getLabelHeight()).applyTo(getLabel());
		}

		// create an item
		setControl(createItem(composite));
		// Height starts at -1, so unless a height overload set it, the control's preferred height
		// is used.
		GridDataFactory.fillDefaults().hint(getValueWidth(), getValueHeight()).applyTo(getControl());

		// adds a decoration box for error/warning msg
		deco = new ControlDecoration(getControl(), SWT.LEFT | SWT.TOP, composite);
	}

	/** internal layout management (wrapdata case) */
	private void createWrapItem(Composite composite) {

		if (!isSkipLabel()) {

			// create a label
			setLabel(createLabel(composite));

			// The constructor order is align, valign, rowspan, colspan. SpanR therefore becomes
			// the row span and SpanC the column span, and swapping the getters swaps the spans.
			wrapl = new TableWrapData(getLabelAlignH(), getLabelAlignV(), getLabelSpanR(), getLabelSpanC());

			// instructs horizontal/vertical growth
			if (isLabelGrabH()) {
				wrapl.grabHorizontal = true;
			}
			if (isLabelGrabV()) {
				wrapl.grabVertical = true;
			}

			// defines label bounds
			if (hasLabelMaxH()) {
				// Maximum bounds are only set when they differ from -1; otherwise TableWrapData
				// keeps its own default.
				wrapl.maxHeight = getLabelMaxH();
			}
			if (hasLabelMaxW()) {
				wrapl.maxWidth = getLabelMaxW();
			}

			// applies to label
			getLabel().setLayoutData(wrapl);
		}

		// create an item
		setControl(createItem(composite));

		// The arguments follow the same order as the label data. valueGrabH starts true while
		// labelGrabH starts false, so extra width goes to the value column by default.
		wrap = new TableWrapData(getValueAlignH(), getValueAlignV(), getValueSpanR(), getValueSpanC());

		// instructs horizontal/vertical growth
		if (isValueGrabH()) {
			wrap.grabHorizontal = true;
		}
		if (isValueGrabV()) {
			wrap.grabVertical = true;
		}

		// defines control bounds
		if (hasValueMaxH()) {
			wrap.maxHeight = getValueMaxH();
		}
		if (hasValueMaxW()) {
			wrap.maxWidth = getValueMaxW();
		}

		// applies to item
		getControl().setLayoutData(wrap);

		// adds a decoration box for error/warning msg
		deco = new ControlDecoration(getControl(), SWT.LEFT | SWT.TOP, composite);
	}

	private Label createLabel(Composite composite) {

		final Label result;

		// Without a toolkit, a plain SWT Label is created and its text set separately. With a
		// toolkit, the toolkit creates the label, so it follows the toolkit's styling.
		if (getToolkit() == null) { // free case
			result = new Label(composite, getLabelStyle());
			result.setText(getLabelText());
		} else { // toolkit case

			result = getToolkit().createLabel(composite, getLabelText(), getLabelStyle());
		}

		// optional setting for tooltip
		if (getLabelHelp() != null) {

			// A tooltip is only set when labelHelp is non-null.
			result.setToolTipText(getLabelHelp());
		}

		return result;
	}

	/**
	 * Abstract method to implement in order to create the value control.
	 * 
	 * @param parent Composite parent to bind item to
	 * @return Control item
	 */
	protected abstract Control createItem(Composite parent);

	/**
	 * Settings method for item's style management
	 * 
	 * @param style style enumeration to apply
	 */
	private void setStyle(Style style) {

		// Switching on a null Style throws a NullPointerException. Constants not listed here leave
		// the current value style unchanged.
		switch (style) {
		case CHECK:
			setValueStyleButtonDefault();
			break;
		case PUSH:
			setValueStyleButtonPush();
			break;
		case SINGLELN:
			setValueStyleDefault();
			break;
		case PASSWORD:
			setValueStylePassword();
			break;
		case READONLY:
			setValueStyleReadOnly();
			break;
		default:
			break;
		}
	}

	/**
	 * Default reset method, sets local value
	 */
	@Override
	public abstract void reset(T value);

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return Label
	 */
	@Override
	public final Label getLabel() {

		return label;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param label Label assigned to item
	 */
	@Override
	public final void setLabel(Label label) {

		this.label = label;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return Control control value item
	 */
	@Override
	public abstract U getItem();

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param item Control value item
	 */
	@Override
	public abstract void setItem(U item);

	/**
	 * Casts a U item to a control item
	 * 
	 * @return Control control value item
	 */
	@Override
	public final Control getControl() {

		// This throws ClassCastException when the subclass's U item is not a Control. It returns
		// null before createItem has run, which makes the asserts in addHelp and
		// addControlListener fail.
		return (Control) getItem();
	}

	/**
	 * Casts a control item to an U item
	 * 
	 * @param control Control value item
	 */
	@Override
	public final void setControl(Control control) {

		// The cast to the type variable U is unchecked and erased, so nothing is checked here. A
		// mismatch only shows up where the item is later used as U.
		setItem((U) control);
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return FormToolkit toolkit if defined
	 */
	@Override
	public final FormToolkit getToolkit() {

		return toolkit;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return Control decorating item
	 */
	@Override
	public final ControlDecoration getDecoration() {

		return deco;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param deco Control decorating item
	 */
	@Override
	public final void setDecoration(ControlDecoration deco) {

		this.deco = deco;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return GridData applied to item
	 */
	@Override
	public final GridData getGridData() {

		return grid;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param grid GridData applied to item
	 */
	@Override
	public final void setGridData(GridData grid) {

		this.grid = grid;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return GridData applied to label
	 */
	@Override
	public final GridData getGridDataLabel() {

		return gridl;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param gridl GridData applied to label
	 */
	@Override
	public final void setGridDataLabel(GridData gridl) {

		this.gridl = gridl;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return TableWrapData applied to item
	 */
	@Override
	public final TableWrapData getWrapData() {

		return wrap;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param wrap TableWrapData applied to item
	 */
	@Override
	public final void setWrapData(TableWrapData wrap) {

		this.wrap = wrap;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return TableWrapData applied to label
	 */
	@Override
	public final TableWrapData getWrapDataLabel() {

		return wrapl;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param wrapl TableWrapData applied to label
	 */
	@Override
	public final void setWrapDataLabel(TableWrapData wrapl) {

		this.wrapl = wrapl;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return ModifyListener assigned to value item
	 */
	@Override
	public final ModifyListener getModifyListener() {

		return mlnr;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return boolean mlnr not null
	 */
	@Override
	public final boolean hasModifyListener() {

		if (mlnr != null) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param mlnr ModifyListener to apply to value item
	 */
	@Override
	public final void setModifyListener(ModifyListener mlnr) {

		this.mlnr = mlnr;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return SelectionListener assigned to value item
	 */
	@Override
	public final SelectionListener getSelectionListener() {

		return slnr;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return boolean slnr not null
	 */
	@Override
	public final boolean hasSelectionListener() {

		if (slnr != null) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param slnr SelectionListener to apply to value item
	 */
	@Override
	public final void setSelectionListener(SelectionListener slnr) {

		this.slnr = slnr;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return VerifyListener assigned to value item
	 */
	@Override
	public final VerifyListener getVerifyListener() {

		return vlnr;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return boolean vlnr not null
	 */
	@Override
	public boolean hasVerifyListener() {

		if (vlnr != null) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param vlnr VerifyListener to apply to value item
	 */
	@Override
	public final void setVerifyListener(VerifyListener vlnr) {

		this.vlnr = vlnr;
	}

	/**
	 * @return boolean hasValueStyle defined
	 */
	protected final boolean hasValueStyle() {

		return hasValueStyle;
	}

	/**
	 * @param hasValueStyle boolean hasValueStyle
	 */
	protected final void setHasValueStyle(boolean hasValueStyle) {

		this.hasValueStyle = hasValueStyle;
	}

	/**
	 * @return boolean skipLabel
	 */
	protected final boolean isSkipLabel() {

		return skipLabel;
	}

	/**
	 * @param skipLabel boolean skipLabel
	 */
	protected final void setSkipLabel(boolean skipLabel) {

		this.skipLabel = skipLabel;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return String labelText
	 */
	@Override
	public final String getLabelText() {

		return labelText;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param labelText label text
	 */
	@Override
	public final void setLabelText(String labelText) {

		// Null is rejected here. As a result, createFormItem's null check only skips the label
		// when no text was ever set.
		Assert.isNotNull(labelText);
		this.labelText = labelText;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return String labelHelp
	 */
	@Override
	public final String getLabelHelp() {

		return labelHelp;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param labelHelp label help
	 */
	@Override
	public final void setLabelHelp(String labelHelp) {

		this.labelHelp = labelHelp;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return boolean labelGrabH
	 */
	@Override
	public final boolean isLabelGrabH() {

		return labelGrabH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param labelGrabH boolean labelGrabH
	 */
	@Override
	public final void setLabelGrabH(boolean labelGrabH) {

		this.labelGrabH = labelGrabH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return boolean labelGrabV
	 */
	@Override
	public final boolean isLabelGrabV() {

		return labelGrabV;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param labelGrabV boolean labelGrabV
	 */
	@Override
	public final void setLabelGrabV(boolean labelGrabV) {

		this.labelGrabV = labelGrabV;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int align H of label
	 */
	@Override
	public final int getLabelAlignH() {

		return labelAlignH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param labelAlignH horizontal alignment of label
	 */
	@Override
	public final void setLabelAlignH(int labelAlignH) {

		this.labelAlignH = labelAlignH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int align V of label
	 */
	@Override
	public final int getLabelAlignV() {

		return labelAlignV;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param labelAlignV vertical alignment of label
	 */
	@Override
	public final void setLabelAlignV(int labelAlignV) {

		this.labelAlignV = labelAlignV;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int hint H of label
	 */
	@Override
	public final int getLabelHintH() {

		return labelHintH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param labelHintH hint H of label
	 */
	@Override
	public final void setLabelHintH(int labelHintH) {

		this.labelHintH = labelHintH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int hint W of label
	 */
	@Override
	public final int getLabelHintW() {

		return labelHintW;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param labelHintW hint w of label
	 */
	@Override
	public final void setLabelHintW(int labelHintW) {

		this.labelHintW = labelHintW;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int MaxH of label
	 */
	@Override
	public final int getLabelMaxH() {

		return labelMaxH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return boolean labelMaxH defined
	 */
	@Override
	public final boolean hasLabelMaxH() {

		// defaultLabelHeight is -1, the same as SWT.DEFAULT. This therefore matches the unset
		// initial value, just as hasLabelMaxW does.
		if (labelMaxH != defaultLabelHeight) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param labelMaxH maximum height of label
	 */
	@Override
	public final void setLabelMaxH(int labelMaxH) {

		this.labelMaxH = labelMaxH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int MaxW of label
	 */
	@Override
	public final int getLabelMaxW() {

		return labelMaxW;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return boolean labelMaxW defined
	 */
	@Override
	public final boolean hasLabelMaxW() {

		if (labelMaxW != SWT.DEFAULT) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param labelMaxW maximum width of label
	 */
	@Override
	public final void setLabelMaxW(int labelMaxW) {

		this.labelMaxW = labelMaxW;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int SpanC of label
	 */
	@Override
	public final int getLabelSpanC() {

		return labelSpanC;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param labelSpanC span C of label
	 */
	@Override
	public final void setLabelSpanC(int labelSpanC) {

		this.labelSpanC = labelSpanC;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int SpanR of label
	 */
	@Override
	public final int getLabelSpanR() {

		return labelSpanR;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param labelSpanR span R of label
	 */
	@Override
	public final void setLabelSpanR(int labelSpanR) {

		this.labelSpanR = labelSpanR;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int label height
	 */
	@Override
	public final int getLabelHeight() {

		return labelHeight;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param labelHeight height of label
	 */
	@Override
	public final void setLabelHeight(int labelHeight) {

		this.labelHeight = labelHeight;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int label width
	 */
	@Override
	public final int getLabelWidth() {

		return labelWidth;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param labelWidth width of label
	 */
	@Override
	public final void setLabelWidth(int labelWidth) {

		// 0 maps to the default width of 100. Negative values, including SWT.DEFAULT, are kept;
		// this is how the create overloads ask for preferred width.
		this.labelWidth = labelWidth == 0 ? defaultLabelWidth : labelWidth;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int label style
	 */
	@Override
	public final int getLabelStyle() {

		return labelStyle;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param labelStyle style of label
	 */
	@Override
	public final void setLabelStyle(int labelStyle) {

		this.labelStyle = labelStyle;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setLabelStyleTop() {

		// This sets both the style flag and the vertical alignment. The style is only read when
		// the label is created, and the alignment only on the TableWrapData path, so call this
		// before create.
		this.labelStyle = labelBegin;
		this.labelAlignV = labelTop;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setLabelStyleCenter() {

		this.labelStyle = labelCenter;
		this.labelAlignV = labelMiddle;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setLabelStyleBottom() {

		this.labelStyle = labelEnd;
		this.labelAlignV = labelBottom;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return T value item
	 */
	@Override
	public final T getValueItem() {

		return valueItem;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * 
	 * @param valueItem value item
	 */
	@Override
	public final void setValueItem(T valueItem) {

		// Because null is rejected, every create overload fails on a null value before any widget
		// is created.
		Assert.isNotNull(valueItem);
		this.valueItem = valueItem;
	}

	/**
	 * @return boolean valueGrabH of item
	 */
	@Override
	public final boolean isValueGrabH() {

		return valueGrabH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param valueGrabH boolean valueGrabH
	 */
	@Override
	public final void setValueGrabH(boolean valueGrabH) {

		this.valueGrabH = valueGrabH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return boolean valueGrabV of item
	 */
	@Override
	public final boolean isValueGrabV() {

		return valueGrabV;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param valueGrabV boolean valueGrabV
	 */
	@Override
	public final void setValueGrabV(boolean valueGrabV) {

		this.valueGrabV = valueGrabV;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int align H of item
	 */
	@Override
	public final int getValueAlignH() {

		return valueAlignH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param valueAlignH horizontal alignment of item
	 */
	@Override
	public final void setValueAlignH(int valueAlignH) {

		this.valueAlignH = valueAlignH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int align V of item
	 */
	@Override
	public final int getValueAlignV() {

		return valueAlignV;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param valueAlignV vertical alignment of item
	 */
	@Override
	public final void setValueAlignV(int valueAlignV) {

		this.valueAlignV = valueAlignV;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int hint H of item
	 */
	@Override
	public final int getValueHintH() {

		return valueHintH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param valueHintH hint H of item
	 */
	@Override
	public final void setValueHintH(int valueHintH) {

		this.valueHintH = valueHintH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int hint W of item
	 */
	@Override
	public final int getValueHintW() {

		return valueHintW;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param valueHintW hint w of item
	 */
	@Override
	public final void setValueHintW(int valueHintW) {

		// 0 becomes SWT.DEFAULT, so a width of 0 passed to a create overload means preferred width
		// rather than a zero-wide hint to computeSize.
		this.valueHintW = valueHintW == 0 ? SWT.DEFAULT : valueHintW;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int MaxH of item
	 */
	@Override
	public final int getValueMaxH() {

		return valueMaxH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return boolean valueMaxH defined
	 */
	@Override
	public final boolean hasValueMaxH() {

		// defaultValueHeight is -1, equal to SWT.DEFAULT. That is both the initial value and what
		// setValueMaxH stores for 0.
		if (valueMaxH != defaultValueHeight) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param valueMaxH maximum height of item
	 */
	@Override
	public final void setValueMaxH(int valueMaxH) {

		// 0 becomes SWT.DEFAULT, so hasValueMaxH then reports no bound.
		this.valueMaxH = valueMaxH == 0 ? SWT.DEFAULT : valueMaxH;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int MaxW of item
	 */
	@Override
	public final int getValueMaxW() {

		return valueMaxW;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return boolean valueMaxW defined
	 */
	@Override
	public final boolean hasValueMaxW() {

		if (valueMaxW != SWT.DEFAULT) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param valueMaxW maximum width of item
	 */
	@Override
	public final void setValueMaxW(int valueMaxW) {

		// Unlike setValueMaxH, this stores 0 as given, and hasValueMaxW then treats 0 as a bound.
		this.valueMaxW = valueMaxW;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int SpanC of item
	 */
	@Override
	public final int getValueSpanC() {

		return valueSpanC;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param valueSpanC span C of item
	 */
	@Override
	public final void setValueSpanC(int valueSpanC) {

		this.valueSpanC = valueSpanC;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int SpanR of item
	 */
	@Override
	public final int getValueSpanR() {

		return valueSpanR;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param valueSpanR span R of item
	 */
	@Override
	public final void setValueSpanR(int valueSpanR) {

		this.valueSpanR = valueSpanR;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int limit of text control
	 */
	@Override
	public final int getValueLimit() {

		return valueLimit;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param valueLimit text control limit
	 */
	@Override
	public final void setValueLimit(int valueLimit) {

		this.valueLimit = valueLimit;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int item height
	 */
	@Override
	public final int getValueHeight() {

		return valueHeight;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param valueHeight height of item
	 */
	@Override
	public final void setValueHeight(int valueHeight) {

		this.valueHeight = valueHeight;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int item width
	 */
	@Override
	public final int getValueWidth() {

		return valueWidth;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param valueWidth width of item
	 */
	@Override
	public final void setValueWidth(int valueWidth) {

		// The rule matches setLabelWidth, with 400 as the default for 0.
		this.valueWidth = valueWidth == 0 ? defaultValueWidth : valueWidth;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return int value item style
	 */
	@Override
	public final int getValueStyle() {

		return valueStyle;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @param valueStyle style of value item
	 */
	@Override
	public final void setValueStyle(int valueStyle) {

		this.valueStyle = valueStyle;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setValueStyleDefault() {

		this.valueStyle = valueSingleLn;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setValueStyleSingleLn() {

		this.valueStyle = valueSingleLn;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setValueStyleMultiLns() {

		this.valueStyle = valueMultiLns;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setValueStylePassword() {

		this.valueStyle = valuePassword;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setValueStyleReadOnly() {

		this.valueStyle = valueReadOnly;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * SWT.CHECK
	 */
	@Override
	public final void setValueStyleButtonDefault() {

		this.valueStyle = buttonCheck;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * SWT.PUSH
	 */
	@Override
	public final void setValueStyleButtonPush() {

		this.valueStyle = buttonPush;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Custom combo, SWT.PUSH
	 */
	@Override
	public final void setValueStyleComboDefault() {

		this.valueStyle = combo;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * Custom spinner, SWT.BORDER
	 */
	@Override
	public final void setValueStyleSpinnerDefault() {

		this.valueStyle = spinner;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getHelpLbl() {

		return helpLbl;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setHelpLbl(String helpLbl) {

		this.helpLbl = helpLbl;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getHelpTxt() {

		return helpTxt;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setHelpTxt(String helpTxt) {

		this.helpTxt = helpTxt;
	}

	/**
	 * {@inheritDoc} <br/>
	 * 
	 * @return whether both help label and help content are defined
	 */
	@Override
	public final boolean isHelpDefined() {

		// Both strings must be non-null. With only one of them set, create registers no help
		// listener.
		if (helpLbl != null && helpTxt != null) {
			return true;
		}
		return false;
	}
}
