/*
 * Gives Java code a typed declaration of a list box widget. The class is marked @Stub, its
 * constructor is empty and every operation is declared native, so it supplies signatures for
 * adding, removing, looking up and selecting entries. Each row is a ListBoxEntry record. The
 * constructor parameters set size, margin, sort field and order, multi-selection, an icon map and
 * callbacks.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSMap;

@Stub
public class ValueSetPickerListBox extends _Widget implements _Templated {



	/**
	 * One list row: a display label, the carried value, an id and a type string.
	 */
	public static class ListBoxEntry {

		public String label;
		public Object value;
		public String id;
		public String type;
	}



	public static class ValueSetPickerListBoxConstructorParameters extends _Widget._WidgetParameters {

		public String width;
		public String height;
		public String margin;
		public String sortField;
    public int sortOrder;
    public IDoubleclickCallback ondblClick;
    public ISingclickCallback onClick;
    public IonChangeCallback onchange;
		public boolean allowMultipleSelections;

		public JSMap<String> iconMap;

		/**
		 * The double-click, single-click and change callbacks each receive the ListBoxEntry
		 * involved.
		 */
		public static interface IDoubleclickCallback extends IJSFunction {
			void invoke(ListBoxEntry entry);
		}
		public static interface ISingclickCallback extends IJSFunction {
			void invoke(ListBoxEntry entry);
		}
    public static interface IonChangeCallback extends IJSFunction {
      void invoke(ListBoxEntry entry);
    }
	}



	/**
	 * The body is empty, so this declaration does no Java-side setup with args.
	 */
	public ValueSetPickerListBox(final ValueSetPickerListBoxConstructorParameters args) {

	}

	public native void addEntry(final ListBoxEntry entry);

	public native void addEntries(final ListBoxEntry[] entries);

	public native void removeEntry(final ListBoxEntry entry);

	public native void removeEntries(final ListBoxEntry[] entries);

	public native void removeAllEntries();

	public native int getEntryCount();

	public native ListBoxEntry getEntry(final String id);

	public native ListBoxEntry[] getAllEntries();

	public native ListBoxEntry[] getSelection();

	public native void setSelection(final ListBoxEntry[] selection, final boolean fireEvents);

	public native void removeAllSelections();

	public native void showLoading(final boolean loading);

  public native void update(final ListBoxEntry entry);

  public native void selectFirst();

}
