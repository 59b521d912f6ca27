/*
 * Decorates another chart element provider so that entries whose value has changed stand out. The
 * first time an element's difference is asked for, its current value is stored as a baseline in a
 * map keyed through the supplied comparer. Later font and annotation calls compare the current
 * value against that baseline and, when they differ, return a bold or smaller font and an
 * annotation bound with the difference. Every other query passes straight to the delegate, and
 * clear or clearAll drop baselines so the next query records a new one.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.charts.IChartElementProviderExt;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.HashMap;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.IViewSite;

public class DifferenceChartElementProvider implements IChartElementProviderExt {
	/**
	 * Lets the map key elements by the comparer's equals and hashCode instead of the elements'
	 * own.
	 */
	private class Wrapper {
		private Object fObject;

		public Wrapper(Object object) {
			fObject = object;
		}

		public Object getObject() {
			return fObject;
		}

		public boolean equals(Object object) {
			if (object instanceof Wrapper) {
				object = ((Wrapper) object).getObject();
			}
			// Unwrapping first makes a Wrapper equal to another Wrapper that holds an equivalent
			// object.
			return fComparer.equals(fObject, object);
		}

		public int hashCode() {
			return fComparer.hashCode(fObject);
		}
	}

	/**
	 * Reused for lookups and removals so no key is allocated each time; because its object is
	 * overwritten on every use, it must never be put into the map itself.
	 */
	private Wrapper fWrapper = new Wrapper(null);

	private final ResourceManager fResourceManager;

	private final IChartElementProviderExt fDelegate;
	private final HashMap<Wrapper, Integer> fLastValues;
	private final IElementComparer fComparer;

	private FontDescriptor fBoldFontDescriptor;
	private Font fBoldFont;

	private FontDescriptor fAnnotationFontDescriptor;
	private Font fAnnotationFont;

	public DifferenceChartElementProvider(ResourceManager resourceManager, IChartElementProviderExt delegate,
			IElementComparer comparer) {
		fResourceManager = resourceManager;
		fDelegate = delegate;
		fLastValues = new HashMap<Wrapper, Integer>();
		fComparer = comparer;

		fBoldFontDescriptor = Utils.createRelativeHeightFontDescriptor(-1, SWT.BOLD);
		fBoldFont = JazzResources.getFont(fResourceManager, fBoldFontDescriptor, JFaceResources.getDefaultFont());

		fAnnotationFontDescriptor = Utils.createRelativeHeightFontDescriptor(-2, SWT.NONE);
		fAnnotationFont = JazzResources
				.getFont(fResourceManager, fAnnotationFontDescriptor, JFaceResources.getDefaultFont());
	}

	public void init(IViewSite site) {
	}

	public void clear(Object element) {
		fWrapper.fObject = element;
		fLastValues.remove(fWrapper);
	}

	public void clearAll() {
		fLastValues.clear();
	}

	public IChartElementProviderExt getDelegate() {
		return fDelegate;
	}

	public void dispose() {
		fDelegate.dispose();

		// Both fonts were obtained from the resource manager by descriptor in the constructor, so
		// they are released through the same descriptors.
		fResourceManager.destroyFont(fBoldFontDescriptor);
		fResourceManager.destroyFont(fAnnotationFontDescriptor);
	}

	public Font getFont(Object element) {
		int difference = getDifference(element);
		if (difference == 0) {
			return fDelegate.getFont(element);
		}
		return fBoldFont;
	}

	public String getValueAsString(Object element) {
		return fDelegate.getValueAsString(element);
	}

	public String getAnnotation(Object element) {
		int difference = getDifference(element);
		if (difference == 0) {
			return fDelegate.getAnnotation(element);
		}
		if (difference > 0) {
			// A positive difference such as 3 is bound into the difference message; a negative one
			// such as -2 uses the other message with the same number.
			return NLS.bind(Messages.DifferenceChartElementProvider_DIFF_ANNOTATION, difference);
		}
		return NLS.bind(Messages.DifferenceChartElementProvider_DIFF_ANOTATION_NODIFF, difference);
	}

	public Font getAnnotationFont(Object element) {
		int difference = getDifference(element);
		if (difference == 0) {
			return fDelegate.getFont(element);
		}
		return fAnnotationFont;
	}

	public Color getColor(Object element) {
		return fDelegate.getColor(element);
	}

	public String getShortText(Object element) {
		return fDelegate.getShortText(element);
	}

	public String getText(Object element) {
		return fDelegate.getText(element);
	}

	public int getValue(Object element) {
		return fDelegate.getValue(element);
	}

	public boolean isBusyLoading(Object element) {
		return fDelegate.isBusyLoading(element);
	}

	/**
	 * Returns the change of the element's value since it was first seen.
	 */
	private int getDifference(Object element) {
		fWrapper.fObject = element;
		Integer last = (Integer) fLastValues.get(fWrapper);
		if (last == null) {
			last = getValue(element);
			// A new Wrapper is stored because the shared lookup wrapper is overwritten on the next
			// call.
			fLastValues.put(new Wrapper(element), last);
		}
		Integer current = getValue(element);
		// Example: first seen with value 5, later read as 8, the baseline stays 5 and the result
		// is 3. On the first call both reads go through getValue, so the result is 0 unless the
		// value changes between them.
		return current.intValue() - last.intValue();
	}

	public Color getActiveBackgroundColor(Object element) {
		return fDelegate.getActiveBackgroundColor(element);
	}

	public Color getActiveForegroundColor(Object element) {
		return fDelegate.getActiveForegroundColor(element);
	}

	public Color getBackgroundColor(Object element) {
		return fDelegate.getBackgroundColor(element);
	}

	public Color getForegroundColor(Object element) {
		return fDelegate.getForegroundColor(element);
	}

}
