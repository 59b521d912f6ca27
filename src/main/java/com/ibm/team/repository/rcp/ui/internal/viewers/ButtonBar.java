package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * A standard button bar, consisting of a set of choices displayed to the user
 * either in a horizontal or vertical orientation.
 * 
 */
public class ButtonBar {

	/**
	 * One button per choice, in choice order. Stays null until createButtonBar() has run.
	 */
	private Button[] buttons;

	private boolean vertical;

	/**
	 * Forwards the value stored on the pressed button by setData().
	 */
	SelectionAdapter selectionAdapter= new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			buttonPressed(event.widget.getData());
		}
	};
	IPartResult resultListener;

	private Composite composite;
	private Composite alignmentComposite;
	
	/**
	 * When null, plain SWT push buttons are created instead.
	 */
	private WidgetToolkit toolkit= null; // optional
	
	/**
	 * Construct a button bar with the specified parameters, placing the buttons
	 * in a horizontal orientation. The appearance of these buttons will use
	 * the standard {@link Button}.
	 * 
	 * @param parent
	 *            the parent object
	 * @param buttons
	 *            the list of available buttons
	 * @param result
	 *            the result listener
	 */
	public ButtonBar(Composite parent, ChoiceEnumeration buttons, IPartResult result) {
		this(parent, buttons, result, false);
	}

	/**
	 * Construct a button bar with the specified parameters, placing the buttons
	 * in the orientation specified. The appearance of these buttons will use
	 * the standard {@link Button}.
	 * 
	 * @param parent
	 *            the parent object
	 * @param buttons
	 *            the list of available buttons
	 * @param result
	 *            the result listener
	 * @param vertical
	 *            <code>true</code> will result in the buttons being placed in
	 *            a vertical orientation, <code>false</code> will result in a
	 *            horizontal orientation
	 */
	public ButtonBar(Composite parent, ChoiceEnumeration buttons, IPartResult result, boolean vertical) {
		this(result,vertical);
		createButtonBar(parent, buttons, new MnemonicGenerator(false));
	}

	/**
	 * Construct a button bar with the specified parameters, placing the buttons
	 * in the orientation specified. The appearance of these buttons will use
	 * the {@link WidgetToolkit#createButton(Composite, String, int)}.
	 * 
	 * @param parent
	 *            the parent object
	 * @param buttons
	 *            the list of available buttons
	 * @param result
	 *            the result listener
	 * @param toolkit
	 *            the widget toolkit that will be used to create the buttons
	 * @param vertical
	 *            <code>true</code> will result in the buttons being placed in
	 *            a vertical orientation, <code>false</code> will result in a
	 *            horizontal orientation
	 */
	public ButtonBar(Composite parent, ChoiceEnumeration buttons, IPartResult result, WidgetToolkit toolkit, boolean vertical) {
		this(parent, buttons, result, toolkit, new MnemonicGenerator(false), vertical);
	}

	/**
	 * Construct a button bar with the specified parameters, placing the buttons
	 * in the orientation specified. The appearance of these buttons will use
	 * the {@link WidgetToolkit#createButton(Composite, String, int)}.
	 * 
	 * @param parent
	 *            the parent object
	 * @param buttons
	 *            the list of available buttons
	 * @param result
	 *            the result listener
	 * @param toolkit
	 *            the widget toolkit that will be used to create the buttons
	 * @param generator
	 *            the mnemonic generator that will be used to create any missing 
	 *            mnemonics for the buttons
	 * @param vertical
	 *            <code>true</code> will result in the buttons being placed in
	 *            a vertical orientation, <code>false</code> will result in a
	 *            horizontal orientation
	 */
	public ButtonBar(Composite parent, ChoiceEnumeration buttons, IPartResult result, WidgetToolkit toolkit, MnemonicGenerator generator, boolean vertical) {
		this(result,vertical);
		this.toolkit= toolkit;
		createButtonBar(parent, buttons, generator);
	}

	/**
	 * Construct a button bar with the specified parameters, placing the buttons
	 * in the orientation specified. The appearance of these buttons will use
	 * the {@link WidgetToolkit#createButton(Composite, String, int)}.
	 * 
	 * @param parent
	 *            the parent object
	 * @param buttons
	 *            the list of available buttons
	 * @param result
	 *            the result listener
	 * @param context
	 *            the widget factory context that contains both the widget toolkit
	 *            that will be used to create the buttons and a mnemonic generator
	 *            that will be used to create any missing mnemonics for the buttons
	 * @param vertical
	 *            <code>true</code> will result in the buttons being placed in
	 *            a vertical orientation, <code>false</code> will result in a
	 *            horizontal orientation
	 */
	public ButtonBar(Composite parent, ChoiceEnumeration buttons, IPartResult result, WidgetFactoryContext context, boolean vertical) {
		this(parent, buttons, result, context.getToolkit(), context.getMnemonics(), vertical);
	}

	/**
	 * Common constructor; does not create any controls.
	 * 
	 * @param result 
	 * 			the result listener
	 * 
	 * @param vertical
	 *            <code>true</code> will result in the buttons being placed in
	 *            a vertical orientation, <code>false</code> will result in a
	 *            horizontal orientation
	 */
	protected ButtonBar(IPartResult result, boolean vertical) {
		this.vertical = vertical;
		this.resultListener = result;
	}

	/**
	 * Get the array of created buttons
	 * 
	 * @return buttons
	 */
	public Button[] getButtons() {
		// Returns the internal array, not a copy. It is null if no controls were created.
		return buttons;
	}

	/**
	 * Pass the data of the pressed button to the result listener.
	 * 
	 * @param data
	 */
	private void buttonPressed(Object data) {
		this.resultListener.setResult(data);
	}

	/**
	 * Get the Control associated with the button bar
	 * 
	 * @return Control
	 */
	public final Control getControl() {
		return composite;
	}
	
	/**
	 * Get the button associated with the data provided.
	 * 
	 * @param value
	 * @return Button
	 */
	public final Button getButton(Object value) {
		// Matches by identity, not equals(). Integer values from ChoiceEnumeration.add(String)
		// must be passed as the very same instance.
		for (int i= 0; i < buttons.length; i++) {
			Button next= buttons[i];
			if (next.getData() == value) {
				return next;
			}
		}
		return null;
	}

	/**
	 * Create a composite, including setting colors and fonts to the parent's values.
	 * 
	 * @param parent  
	 * 				The parent composite
	 * 
	 * @return Composite
	 */
	protected Composite createComposite(Composite parent) {
		// Copies the parent's font and background so the bar blends in.
		Composite result= new Composite(parent, SWT.NONE);
		result.setFont(parent.getFont());
		result.setBackground(parent.getBackground());
		return result;
	}
	
	/**
	 * Create this button bar's button bar control under the given parent control.
	 * The buttons are created and a selection listener is registered on each.
	 * 
	 * @param parent
	 *            the parent control
	 *            
	 * @param buttons 
	 * 				the button data
	 * 
	 * @param generator 
	 * 				the {@link MnemonicGenerator} to be used
	 *
	 * @return the button bar control
	 */
	protected final Control createButtonBar(Composite parent, ChoiceEnumeration buttons, MnemonicGenerator generator) {
		// The outer composite fills its space. The inner alignment composite is sized to the
		// buttons and right-aligned by the custom layout below.
		composite= createComposite(parent);
				
		// Create empty composite which will align the buttons within them.  Number of buttons
		// will be incremented when buttons are added.
		alignmentComposite= createComposite(composite);
		composite.setLayout(new Layout() {

			protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
				// Preferred size of the bar is that of the button group alone.
				return alignmentComposite.computeSize(wHint, hHint, flushCache);
			}

			// Example: client area 400 wide, buttons need 180 → alignment composite at x=220,
			// width 180. If the area is narrower than the buttons, x goes negative and the left
			// buttons are clipped.
			protected void layout(Composite composite, boolean flushCache) {
				
				// Find the size of the group of buttons
				Point compositeSize = alignmentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
				// Manually set the size of the composite containing the buttons to be that size
				Rectangle outerBounds = composite.getClientArea();
				// Right align the buttons
				alignmentComposite.setBounds((outerBounds.width) - compositeSize.x, 0, compositeSize.x, compositeSize.y);
			}
		});

		// Vertical or horizontal alignment set
		GridLayoutFactory.fillDefaults().numColumns(vertical?1:0).spacing(LayoutConstants.getSpacing()).equalWidth(true).applyTo(alignmentComposite);
			
		// Horizontally the grid starts with 0 columns and gains one per button, keeping them in a
		// single row. Vertically there is one column. equalWidth makes every button the same
		// width.
		createButtonsForButtonBar(alignmentComposite, buttons, generator);
		
		return composite;
	}

	
	/**
	 * Add buttons to this button bar based on the given button data.
	 * <p>
	 * The default implementation of this framework method creates a push button
	 * for each of the entries defined.
	 * </p>
	 * 
	 * @param parent
	 *            the parent control
	 *            
	 * @param buttonData
	 *            the button choices
	 * 
	 * @param generator
	 *            the {@link MnemonicGenerator} to be used
	 */
	private void createButtonsForButtonBar(Composite parent, ChoiceEnumeration buttonData, MnemonicGenerator generator) {
		// An empty enumeration yields an empty array and a bar with no buttons.
		ChoiceValue[] choices= buttonData.getChoices();
		buttons= new Button[choices.length];
		for (int i= 0; i < choices.length; i++) {
			ChoiceValue next= choices[i];
			Button button= createButton(parent, next, next == buttonData.getDefault(), generator);

			// Increment the number of columns in the button bar if it is horizontally aligned
			if (!vertical) {
				((GridLayout) parent.getLayout()).numColumns++;
			}
			button.addSelectionListener(selectionAdapter);

			// Per-coordinate maximum with the minimum button size. Example: preferred 40x23,
			// minimum 75x20 → hint 75x23.
			Point buttonSize= Geometry.max(button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true), LayoutConstants.getMinButtonSize());
			
			GridDataFactory.fillDefaults().hint(buttonSize).applyTo(button);
			
			// The choice value is both what the result listener receives and the key getButton()
			// compares against.
			button.setData(next.getValue());
			buttons[i]= button;
		}
	}

	/**
	 * A helper to create a push button from the given {@link ChoiceValue}. The
	 * button text is the choice text passed through the mnemonic generator.
	 * 
	 * @param parent
	 *            the parent control
	 *            
	 * @param buttonData 
	 * 			the button choice
	 * 
	 * @return the new button
	 */
	protected Button createButton(Composite parent, ChoiceValue buttonData, boolean defaultButton, MnemonicGenerator generator) {
		// Create the button
		Button button;
		if( toolkit != null )
			// Use toolkit if it is available
			button= toolkit.createButton(parent, generator.generate(buttonData.getText()), SWT.PUSH);
		else {
			// otherwise create the button without the toolkit
			button= new Button(parent, SWT.PUSH);
			// The mnemonic generator may alter the label to add a mnemonic.
			button.setText(generator.generate(buttonData.getText()));
		}
		// The dialog font replaces whatever font the toolkit or new Button assigned.
		button.setFont(JFaceResources.getDialogFont());//apply the app font

		return button;
	}
	
	/**
	 * Set the enablement of the buttons in this buttonbar
	 * @param b enabled
	 */
	public void setEnabled(boolean b) {
		for( int i= 0; i < buttons.length; i++) {
			Button next= buttons[i];
			next.setEnabled(b);
		}
	}
}
