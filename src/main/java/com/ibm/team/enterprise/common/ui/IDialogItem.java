/*
 * Declares a labelled dialog field: a Label paired with a control of type U that holds a value of
 * type T. Each side has layout data in GridData or TableWrapData form, and the field can carry
 * help text and modify, selection and verify listeners. The create overloads place the widgets in
 * a parent Composite, taking any mix of label text, help, initial value, column and row spans, and
 * a style given as an int or a Style constant. The BiConsumer constants point to setters of this
 * interface, so a caller can pass one with its value to the matching set overload. Each set
 * returns an IDialogItem, so settings can be chained.
 */
package com.ibm.team.enterprise.common.ui;

import com.ibm.team.enterprise.common.ui.nls.Messages;

import java.util.function.BiConsumer;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 *
 * This interface represents a label and field in a Dialog. The subclasses provide specific fields.
 * @param <T> The type value being used within the field
 * @param <U> The type of Control used within the displayField
 */
public interface IDialogItem<T, U> {
	/**
	 * Button and label captions come from the Messages bundle, so they are resolved once, when
	 * this interface is initialized.
	 */
	String AddLabel = Messages.DialogItem_Label_Add;
	String BrowseLabel = Messages.DialogItem_Label_Browse;
	String ClearLabel = Messages.DialogItem_Label_Clear;
	String DownLabel = Messages.DialogItem_Label_Down;
	String EditLabel = Messages.DialogItem_Label_Edit;
	/**
	 * Same caption as EditLabel, padded with three trailing spaces; the NON-NLS marker tells the
	 * externalization tools that the literal is not to be translated.
	 */
	String EditLabelLong = EditLabel + "   "; //$NON-NLS-1$
	String RemoveLabel = Messages.DialogItem_Label_Remove;
	String UpLabel = Messages.DialogItem_Label_Up;

	/**
	 * Resolved during interface initialization through PlatformUI.getWorkbench(), which throws
	 * IllegalStateException when no workbench is running. Reading any field here that is not a
	 * compile-time constant, such as a setter constant below, runs this initialization too, so
	 * those fields cannot be used outside a running workbench.
	 */
	Image ClearImage = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_CLEAR);

	/**
	 * Each constant is an unbound reference to a setter of this interface: applying labelSpanC to
	 * an item and 2 calls item.setLabelSpanC(2). The matching set overload takes one of these
	 * together with its argument.
	 */
	BiConsumer<IDialogItem<?, ?>, String> labelText = IDialogItem<?, ?>::setLabelText;
	BiConsumer<IDialogItem<?, ?>, String> labelHelp = IDialogItem<?, ?>::setLabelHelp;
	/**
	 * The referenced setters take a primitive boolean or int, so applying one of these consumers
	 * with a null Boolean or Integer throws NullPointerException on unboxing.
	 */
	BiConsumer<IDialogItem<?, ?>, Boolean> labelGrabH = IDialogItem<?, ?>::setLabelGrabH;
	BiConsumer<IDialogItem<?, ?>, Boolean> labelGrabV = IDialogItem<?, ?>::setLabelGrabV;
	BiConsumer<IDialogItem<?, ?>, Integer> labelAlignH = IDialogItem<?, ?>::setLabelAlignH;
	BiConsumer<IDialogItem<?, ?>, Integer> labelAlignV = IDialogItem<?, ?>::setLabelAlignV;
	BiConsumer<IDialogItem<?, ?>, Integer> labelHintH = IDialogItem<?, ?>::setLabelHintH;
	BiConsumer<IDialogItem<?, ?>, Integer> labelHintW = IDialogItem<?, ?>::setLabelHintW;
	BiConsumer<IDialogItem<?, ?>, Integer> labelMaxH = IDialogItem<?, ?>::setLabelMaxH;
	BiConsumer<IDialogItem<?, ?>, Integer> labelMaxW = IDialogItem<?, ?>::setLabelMaxW;
	BiConsumer<IDialogItem<?, ?>, Integer> labelSpanC = IDialogItem<?, ?>::setLabelSpanC;
	BiConsumer<IDialogItem<?, ?>, Integer> labelSpanR = IDialogItem<?, ?>::setLabelSpanR;
	BiConsumer<IDialogItem<?, ?>, Integer> labelHeight = IDialogItem<?, ?>::setLabelHeight;
	BiConsumer<IDialogItem<?, ?>, Integer> labelWidth = IDialogItem<?, ?>::setLabelWidth;
	BiConsumer<IDialogItem<?, ?>, Integer> labelStyle = IDialogItem<?, ?>::setLabelStyle;

	/**
	 * Value-side counterparts of the label setters, plus valueLimit, which has no label
	 * equivalent.
	 */
	BiConsumer<IDialogItem<?, ?>, Boolean> valueGrabH = IDialogItem<?, ?>::setValueGrabH;
	BiConsumer<IDialogItem<?, ?>, Boolean> valueGrabV = IDialogItem<?, ?>::setValueGrabV;
	BiConsumer<IDialogItem<?, ?>, Integer> valueAlignH = IDialogItem<?, ?>::setValueAlignH;
	BiConsumer<IDialogItem<?, ?>, Integer> valueAlignV = IDialogItem<?, ?>::setValueAlignV;
	BiConsumer<IDialogItem<?, ?>, Integer> valueHintH = IDialogItem<?, ?>::setValueHintH;
	BiConsumer<IDialogItem<?, ?>, Integer> valueHintW = IDialogItem<?, ?>::setValueHintW;
	BiConsumer<IDialogItem<?, ?>, Integer> valueMaxH = IDialogItem<?, ?>::setValueMaxH;
	BiConsumer<IDialogItem<?, ?>, Integer> valueMaxW = IDialogItem<?, ?>::setValueMaxW;
	BiConsumer<IDialogItem<?, ?>, Integer> valueSpanC = IDialogItem<?, ?>::setValueSpanC;
	BiConsumer<IDialogItem<?, ?>, Integer> valueSpanR = IDialogItem<?, ?>::setValueSpanR;
	BiConsumer<IDialogItem<?, ?>, Integer> valueLimit = IDialogItem<?, ?>::setValueLimit;
	BiConsumer<IDialogItem<?, ?>, Integer> valueHeight = IDialogItem<?, ?>::setValueHeight;
	BiConsumer<IDialogItem<?, ?>, Integer> valueWidth = IDialogItem<?, ?>::setValueWidth;
	BiConsumer<IDialogItem<?, ?>, Integer> valueStyle = IDialogItem<?, ?>::setValueStyle;
	
	/**
	 * Setters for the help label and help text pair, which is kept separate from the labelHelp
	 * string.
	 */
	BiConsumer<IDialogItem<?, ?>, String> helpLbl = IDialogItem<?, ?>::setHelpLbl;
	BiConsumer<IDialogItem<?, ?>, String> helpTxt = IDialogItem<?, ?>::setHelpTxt;

	/**
	 * Listener setters; each listener type has its own set overload, chosen by the static types of
	 * the consumer and listener passed in.
	 */
	BiConsumer<IDialogItem<?, ?>, ModifyListener> modifyListener = IDialogItem<?, ?>::setModifyListener;
	BiConsumer<IDialogItem<?, ?>, SelectionListener> selectionListener = IDialogItem<?, ?>::setSelectionListener;
	BiConsumer<IDialogItem<?, ?>, VerifyListener> verifyListener = IDialogItem<?, ?>::setVerifyListener;

	/**
	 * These are compile-time int constants, so reading them does not trigger the interface
	 * initialization that loads ClearImage; the Style enum wraps each of them.
	 */
	int ButtonCheck = 32;
	int ButtonPush = 8;
	int Combo = 8;
	int LabelStyleLeft = 16388;
	int LabelStyleBegin = 1;
	int LabelStyleCenter = 16777216;
	int LabelStyleEnd = 16777224;
	int LabelStyleTop = 16;
	int LabelStyleMiddle = 32;
	int LabelStyleBottom = 64;

		/**
		 * Style values for the value control, exposed through SINGLELN, MULTILNS, PASSWORD and
		 * READONLY.
		 */
		int StyleValueSingleLn =   18436;
		int StyleValueMultiLns =   19010;
		int StyleValuePassword =  4212740;
		int StyleValueReadOnly =   18444;
	int Spinner = 2048;

	/**
	 * Names the int style constants so callers of the Style-typed create overloads pick from a
	 * fixed set instead of passing an arbitrary int; getStyle returns the wrapped value, e.g.
	 * CHECK.getStyle() is ButtonCheck, which is 32.
	 */
	public static enum Style{
		CHECK(ButtonCheck),
		PUSH(ButtonPush),
		COMBO(Combo),
		LEFT(LabelStyleLeft),
		BEGIN(LabelStyleBegin),
		CENTER(LabelStyleCenter),
		END(LabelStyleEnd),
		TOP(LabelStyleTop),
		MIDDLE(LabelStyleMiddle),
		BOTTOM(LabelStyleBottom),
		SPINNER(Spinner),
			SINGLELN(StyleValueSingleLn),
			MULTILNS(StyleValueMultiLns),
			PASSWORD(StyleValuePassword),
			READONLY(StyleValueReadOnly);

		private final int style;

		private Style(int style){
			this.style = style;
		}

		public int getStyle() {
			return this.style;
		}
	}

	IDialogItem<T, ?> build();

	void addControlListener();

	void addHelp();

	void addHelp(String helpLabel, String helpText);

	void addModifyListener(ModifyListener modifyListener);

	void addSelectionListener(SelectionListener selectionListener);

	void addVerifyListener(VerifyListener verifyListener);

	/**
	 * The overloads differ only in which of these they take: label text, help text, initial value,
	 * help label and text, column and row spans, and style. The shortest takes only the parent.
	 */
	void create(Composite parent);

	void create(Composite parent, String labelText, String helpText, T value);

	void create(Composite parent, String labelText, String helpText,
			T value, int spanColumns, int spanRows);

	void create(Composite parent, String labelText, String helpText, T value,
			int spanColumns, int spanRows, int style);

	/**
	 * Takes the style as a Style constant instead of a raw int.
	 */
	void create(Composite parent, String labelText, String helpText, T value,
			int spanColumns, int spanRows, Style style);

	/**
	 * Takes two help strings besides helpText, helpLbl and helpTxt, which match the getHelpLbl and
	 * getHelpTxt accessors.
	 */
	void create(Composite parent, String labelText, String helpText, T value,
			String helpLbl, String helpTxt);

	void create(Composite parent, String labelText, String helpText, T value,
			String helpLbl, String helpTxt, int spanColumns, int spanRows);

	void create(Composite parent, String labelText, String helpText, T value,
			String helpLbl, String helpTxt, int spanColumns, int spanRows,
			int style);

	void create(Composite parent, String labelText, String helpText, T value,
			String helpLbl, String helpTxt, int spanColumns, int spanRows,
			Style style);

	void create(Composite parent, String labelText, T value);

	void create(Composite parent, String labelText, T value, int spanColumns,
			int spanRows);

	void create(Composite parent, String labelText, T value, int spanColumns,
			int spanRows, int style);

	void create(Composite parent, String labelText, T value, int spanColumns,
			int spanRows, Style style);

	void create(Composite parent, String labelText, T value, String helpLbl,
			String helpTxt);

	void create(Composite parent, String labelText, T value, String helpLbl,
			String helpTxt, int spanColumns, int spanRows);

	void create(Composite parent, String labelText, T value, String helpLbl,
			String helpTxt, int spanColumns, int spanRows, int style);

	void create(Composite parent, String labelText, T value, String helpLbl,
			String helpTxt, int spanColumns, int spanRows, Style style);

	/**
	 * Accessors for the created widgets: the Label, the typed control U, a plain Control, the
	 * FormToolkit and a ControlDecoration.
	 */
	Label getLabel();
	void setLabel(Label label);
	U getItem();
	void setItem(U item);
	Control getControl();
	void setControl(Control control);
	FormToolkit getToolkit();
	// composition interface
	ControlDecoration getDecoration();
	void setDecoration(ControlDecoration decoration);
	/**
	 * There are two layout data forms, GridData for a GridLayout parent and TableWrapData for a
	 * TableWrapLayout parent, each with a separate instance for the label.
	 */
	GridData getGridData();
	void setGridData(GridData gridData);
	GridData getGridDataLabel();
	void setGridDataLabel(GridData gridData);
	TableWrapData getWrapData();
	void setWrapData(TableWrapData wrapData);
	TableWrapData getWrapDataLabel();
	void setWrapDataLabel(TableWrapData wrapData);

	// implementing listeners for the item
	boolean hasModifyListener();
	/**
	 * Each listener kind has a has, get and set method, so callers can check whether one was
	 * supplied before attaching it.
	 */
	ModifyListener getModifyListener();
	void setModifyListener(ModifyListener modifyListener);
	boolean hasSelectionListener();
	SelectionListener getSelectionListener();
	void setSelectionListener(SelectionListener selectionListener);
	boolean hasVerifyListener();
	VerifyListener getVerifyListener();
	void setVerifyListener(VerifyListener verifyListener);

	// label methods:
	String getLabelText();
	void setLabelText(String labelText);
	String getLabelHelp();
	void setLabelHelp(String labelHelp);
	boolean isLabelGrabH();
	void setLabelGrabH(boolean b);
	boolean isLabelGrabV();
	void setLabelGrabV(boolean b);
	int getLabelAlignH();
	void setLabelAlignH(int i);
	int getLabelAlignV();
	void setLabelAlignV(int i);
	int getLabelHintH();
	void setLabelHintH(int i);
	int getLabelHintW();
	void setLabelHintW(int i);
	int getLabelMaxH();
	/**
	 * Maximum height and width each have a has method, so an unset maximum can be told apart from
	 * any int value.
	 */
	boolean hasLabelMaxH();
	void setLabelMaxH(int i);
	int getLabelMaxW();
	boolean hasLabelMaxW();
	void setLabelMaxW(int i);
	int getLabelSpanC();
	void setLabelSpanC(int i);
	int getLabelSpanR();
	void setLabelSpanR(int i);
	int getLabelHeight();
	void setLabelHeight(int i);
	int getLabelWidth();
	void setLabelWidth(int i);
	int getLabelStyle();
	void setLabelStyle(int i);
	void setLabelStyleCenter();
	void setLabelStyleTop();
	void setLabelStyleBottom();

	// value methods:
	public T getValueItem();
	/**
	 * The value-side settings mirror the label ones, adding getValueLimit and setValueLimit.
	 */
	void setValueItem(T t);
	boolean isValueGrabH();
	void setValueGrabH(boolean b);
	boolean isValueGrabV();
	void setValueGrabV(boolean b);
	int getValueAlignH();
	void setValueAlignH(int i);
	int getValueAlignV();
	void setValueAlignV(int i);
	int getValueHintH();
	void setValueHintH(int i);
	int getValueHintW();
	void setValueHintW(int i);
	int getValueMaxH();
	boolean hasValueMaxH();
	void setValueMaxH(int i);
	int getValueMaxW();
	boolean hasValueMaxW();
	void setValueMaxW(int i);
	int getValueSpanC();
	void setValueSpanC(int i);
	int getValueSpanR();
	void setValueSpanR(int i);
	int getValueLimit();
	void setValueLimit(int i);
	int getValueHeight();
	void setValueHeight(int i);
	int getValueWidth();
	void setValueWidth(int i);
	int getValueStyle();
	void setValueStyle(int i);
	void setValueStyleDefault();
	void setValueStyleSingleLn();
	void setValueStyleMultiLns();
	void setValueStylePassword();
	void setValueStyleReadOnly();
	void setValueStyleButtonDefault();
	void setValueStyleButtonPush();
	void setValueStyleComboDefault();
	void setValueStyleSpinnerDefault();

	// help methods
	String getHelpLbl();
	void setHelpLbl(String helpLbl);
	String getHelpTxt();
	void setHelpTxt(String helpTxt);
	boolean isHelpDefined();

	/**
	 * set(T) takes a value; the other set overloads take a setter constant and its argument. All
	 * of them return an IDialogItem, so calls can be chained, e.g. item.set(labelSpanC,
	 * 2).set(valueGrabH, true).
	 */
	IDialogItem<T, ?> set(T t);
	IDialogItem<?, ?> set(BiConsumer<IDialogItem<?, ?>, Integer> setter, Integer t);
	IDialogItem<?, ?> set(BiConsumer<IDialogItem<?, ?>, String> setter, String t);
	IDialogItem<?, ?> set(BiConsumer<IDialogItem<?, ?>, ModifyListener> setter, ModifyListener t);
	IDialogItem<?, ?> set(BiConsumer<IDialogItem<?, ?>, SelectionListener> setter, SelectionListener t);
	IDialogItem<?, ?> set(BiConsumer<IDialogItem<?, ?>, VerifyListener> setter, VerifyListener t);
	public IDialogItem<?, ?> set(BiConsumer<IDialogItem<?, ?>, Boolean> setter, Boolean t);

	void reset(T t);
}
