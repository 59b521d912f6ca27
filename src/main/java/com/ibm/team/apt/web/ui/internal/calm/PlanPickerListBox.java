package com.ibm.team.apt.web.ui.internal.calm;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSMap;

/**
 * Declares the list box's script API for Java callers; the native methods have no Java bodies.
 */
@Stub
public class PlanPickerListBox extends _Widget implements _Templated {

	public static class ListBoxEntry {
		/** Label shown as the row title, e.g., plan summary */
		public String label;

		/** Sub label shown below title, e.g., iteration/workflow */
		public String subLabel;

		/** The underlying data object, e.g., a plan record DTO */
		public Object value;

		/**
		 * PlanPickerContent stores the plan item id here.
		 */
		public String id;

		/** e.g., IterationPlanRecord */
		public String type;
	}

	public PlanPickerListBox(PlanPickerListBoxConstructorParameters args) {

	}

		public static class PlanPickerListBoxConstructorParameters
			extends _WidgetParameters {
			public String width;

			/** The number of visible items in the listbox */
			public String height;

			public String margin;

			public String sortField;

			public int sortOrder;

			/** Accepts an entry parameter containing all properties of ListBoxEntry */
			public IDoubleclickCallback ondblClick;

			/** Accepts an entry parameter containing all properties of ListBoxEntry */
			public ISingclickCallback onClick;

			/** Accepts an entry parameter containing all properties of ListBoxEntry */
			public IonChangeCallback onchange;

			/** Default is false */
			public boolean allowMultipleSelections;

			public JSMap<String> iconMap;

			public interface IDoubleclickCallback extends IJSFunction {
				public void invoke(ListBoxEntry value);
			}

			public interface ISingclickCallback extends IJSFunction {
				public void invoke(ListBoxEntry value);
			}

			public interface IonChangeCallback extends IJSFunction {
				public void invoke(ListBoxEntry value);
			}
		}

	public native void addEntry(ListBoxEntry entry);

	public native void addEntries(ListBoxEntry[] entries);

	public native void removeEntry(ListBoxEntry entry);

	public native void removeEntries(ListBoxEntry[] entries);

	public native void removeAllEntries();

	public native int getEntryCount();

	public native ListBoxEntry getEntry(String entryId);

	public native ListBoxEntry[] getAllEntries();

	/**
	 * PlanPickerContent reads element 0 right after selectFirst, so the first entry is the one
	 * read.
	 */
	public native ListBoxEntry[] getSelection();

	/**
	 * Attempts to change the entry selection without firing the listbox's onchange
	 * event.
	 * 
	 * @param values
	 */
	public native void setSelection(ListBoxEntry[] values, boolean ignoreEvents);

	public native void removeAllSelections();

	public native void showLoading(boolean loading);

	/** Update an existing entry with new content */
	public native void update(ListBoxEntry entry);

	public native void selectFirst();
}
