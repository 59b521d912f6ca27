/*
 * Holds one colorize rule: a unique id, a label, a query expression, a priority and a color, with
 * the enabled flag left to subclasses. The color travels either as a string through
 * QuickQueryColorUtil via getValue and setValue, or as an r/g/b child of a memento written by
 * saveState and restored by readState. Identity, and so equals and hashCode, rests only on the id.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.common.plantype.IColorizeDescription;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.repository.common.UUID;

import org.eclipse.swt.graphics.RGB;

public abstract class ColorizeConfiguration implements IColorizeDescription {
	
	// Keys for the memento
	private static final String KEY_ID = "id"; //$NON-NLS-1$
	private static final String KEY_LABEL = "label"; //$NON-NLS-1$
	private static final String KEY_QUERY = "query"; //$NON-NLS-1$
	private static final String KEY_PRIORITY = "priority"; //$NON-NLS-1$  
	private static final String KEY_COLOR = "color"; //$NON-NLS-1$  
	private static final String KEY_COLOR_R = "r"; //$NON-NLS-1$
	private static final String KEY_COLOR_G = "g"; //$NON-NLS-1$
	private static final String KEY_COLOR_B = "b"; //$NON-NLS-1$
		
	private UUID fId;
	private int fPriority;
	private String fLabel;
	private String fQuery;
	private RGB fColor;
	
	/**
	 * A new entry gets a fresh id, a placeholder label, an empty query, and priority 0 from the
	 * field default.
	 */
	public ColorizeConfiguration() {
		fId = UUID.generate();
		fLabel = Messages.ColorizeConfiguration_NEW_ENTRY_LABEL;
		fQuery = ""; //$NON-NLS-1$
		fColor = new RGB(0x8D, 0xC6, 0x3F);
	}
	
	/**
	 * Copies keep the same id, so a copy equals its source and hashes the same; the RGB instance
	 * is shared rather than duplicated.
	 */
	protected ColorizeConfiguration(ColorizeConfiguration other) {
		fId = other.fId;
		fPriority = other.fPriority;
		fLabel = other.fLabel;
		fQuery = other.fQuery;
		fColor = other.fColor;
	}
	
	public UUID getId() {
		return fId;
	}

	@Override
	public int getPriority() {
		return fPriority;
	}

	@Override
	public void setPriority(int priority) {
		fPriority = priority;
	}

	@Override
	public String getLabel() {
		return fLabel;
	}

	@Override
	public void setLabel(String label) {
		fLabel = label;
	}

	@Override
	public String getExpression() {
		return fQuery;
	}

	@Override
	public void setExpression(String query) {
		fQuery = query;
	}

	@Override
	public String getValue() {
		return QuickQueryColorUtil.serializeColor(getColor());
	}

	@Override
	public void setValue(String value) {
		setColor(QuickQueryColorUtil.parseColor(value));
	}

	@Override
	public abstract boolean isEnabled();
	
	@Override
	public abstract void setEnabled(boolean enabled);
	
	public RGB getColor() {
		return fColor;
	}
	
	public void setColor(RGB color) {
		fColor = color;
	}
	
	public void saveState(IMemento memento) {
		memento.putString(KEY_ID, fId.getUuidValue());
		memento.putString(KEY_LABEL, fLabel);
		memento.putString(KEY_QUERY, fQuery);
		memento.putInteger(KEY_PRIORITY, fPriority);
		// The color goes into a child memento with one integer per channel; the enabled state is
		// not written here.
		final IMemento color = memento.createChild(KEY_COLOR);
		color.putInteger(KEY_COLOR_R, fColor.red);
		color.putInteger(KEY_COLOR_G, fColor.green);		
		color.putInteger(KEY_COLOR_B, fColor.blue);		
	}
	
	/**
	 * Missing keys fall back differently: a missing id keeps the current one, label and query
	 * become empty, priority becomes 0, and a missing color child or channel reads as 0, so an
	 * absent color comes back black.
	 */
	public void readState(IMemento memento) {
		{
			final String value = memento.getString(KEY_ID);
			fId = value != null ? UUID.valueOf(value) : fId;
		}
		{
			final String value = memento.getString(KEY_LABEL);
			fLabel = value != null ? value : ""; //$NON-NLS-1$
		}
		{
			final String value = memento.getString(KEY_QUERY);
			fQuery = value != null ? value : ""; //$NON-NLS-1$
		}
		{
			final Integer value = memento.getInteger(KEY_PRIORITY);
			fPriority = value != null ? value : 0;
		}
		{
			final IMemento color = memento.getChild(KEY_COLOR);
			if (color != null) {
				final Integer r = color.getInteger(KEY_COLOR_R);
				final Integer g = color.getInteger(KEY_COLOR_G);
				final Integer b = color.getInteger(KEY_COLOR_B);
				fColor = new RGB(r != null ? r : 0, g != null ? g : 0, b != null ? b : 0);
			} else
				fColor = new RGB(0, 0, 0);
		}		
	}
	
	/**
	 * Uses only the id, matching equals, so editing the label, query, priority or color never
	 * changes the hash of an instance held in a hashed collection.
	 */
	@Override
	public int hashCode() {
		return fId.hashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		else if (other == null || getClass() != other.getClass())
			return false;
		return fId.equals(((ColorizeConfiguration) other).fId); 
	}
}
