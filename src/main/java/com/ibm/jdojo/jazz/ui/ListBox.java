// Binding declaration of the web UI's own script widget ListBox (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.ListBox")
public class ListBox extends _Widget {

	@Stub("jazz.ui.ListBox.SortOrder")
	public static enum SortOrder {
		NONE, ASCENDING
	}

	public static interface IDoubleclickCallback {
		public void invoke(ListBoxEntry entry);
	}

	public static interface ISelectionChangeCallback {
		public void invoke(SelectionEvent event);
	}

	public static class ListBoxEntry extends DojoObject {
		public String id;
		public String label;
		public String type;
		public Object value;
	}

	public static class SelectionEvent extends DojoObject {
		public ListBox widget;
	}

	public static class ListBoxConstructorParameters extends _Widget._WidgetParameters {
		public IDoubleclickCallback ondblClick;
		public ISelectionChangeCallback onChange;
		public boolean allowMultipleSelections;
		public SortOrder sortOrder;
		public String sortField;
		public JSMap<String> iconMap;
		public String width;
		public String height;
		public String margin;
	}

	public ListBox(ListBoxConstructorParameters params) {
	}

	public native void addEntry(ListBoxEntry entry);

	public native void addEntries(ListBoxEntry[] entries);

	public native void removeEntries(ListBoxEntry[] entries);

	public native void removeAllEntries();

	public native ListBoxEntry[] getAllEntries();

	public native int getEntryCount();

	public native ListBoxEntry[] getSelection();

	public native void setSelection(ListBoxEntry[] selection, boolean scrollIntoView);

	public native void removeAllSelections();

	public native void showLoading(boolean loading);
}
