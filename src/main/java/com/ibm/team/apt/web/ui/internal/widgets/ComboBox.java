/*
 * Wraps a single-line HTML select that lists IUIItem entries, kept by item id in fEntryMap and
 * tied to options through each option's id attribute. postCreate builds the select, so it must run
 * before any other method touches it. setSelected and user changes pass the current entry to every
 * registered selection listener. Archived entries are stored in the map but get an option only
 * when setSelected asks for one.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.rtc.foundation.web.ui.util.ListenerList;

public class ComboBox extends _Widget {
    /**
     * All fields are optional: a null comparator or decorator keeps the label-based default, and a
     * null ARIA label keeps the empty string.
     */
    public static class ComboBoxParameters extends _Widget._WidgetParameters {
    	public JSArrays.IComparator<IUIItem> comparator;
    	public FutureLabel.IDecorator<IUIItem> labelDecorator;
    	public String selectElement_ARIA_LABEL;
    }
    public interface ISelectionListener extends IJSFunction {
        void onSelection(IUIItem item);
    }
    public interface ILabelProvider extends IJSFunction {
    	String getLabel(IUIItem item);
    }
    
    /**
     * Default order is plain string comparison of labels, so uppercase sorts before lowercase; for
     * example, Zeta comes before alpha.
     */
    private JSArrays.IComparator<IUIItem> fLabelComparator = new JSArrays.IComparator<IUIItem>() {
		public int compare(IUIItem left, IUIItem right) {
			return left.getLabel().compareTo(right.getLabel());
		}
    };
    
    private FutureLabel.IDecorator<IUIItem> fLabelDecorator = new FutureLabel.IDecorator<IUIItem>() {
		public Node decorate(IUIItem element) {
			return dojo.doc.createTextNode(element.getLabel());
		}
    };

    private HTMLSelectElement fSelectElement;
    private String fSelectElement_ARIA_LABEL = "";
    /**
     * Maps item id to entry and is the source for getEntries, getSelected and the entry sent to
     * listeners.
     */
    private JSMap<IUIItem> fEntryMap = new JSMap<IUIItem>();

    private final ListenerList<ISelectionListener> fListener = new ListenerList<ISelectionListener>();

	public ComboBox(ComboBoxParameters params) {
		if (params.comparator != null) {
			fLabelComparator = params.comparator;
		}

		if (params.labelDecorator != null) {
			fLabelDecorator = params.labelDecorator;
		}

		if (params.selectElement_ARIA_LABEL != null) {
			fSelectElement_ARIA_LABEL = params.selectElement_ARIA_LABEL;
		}
	}

	public ListenerList<ISelectionListener> getListener() {
		return fListener;
	}

    /**
     * Merges the entries already mapped into the given list and sorts it with the comparator
     * before creating options. When an entry is added, any mapped entry with the same id first
     * loses its option, so each id keeps a single option.
     */
    public void add(IUIItem[] entries) {
		IUIItem[] allEntries = entries;
		{
			// first: make all entries available
			for (String key : fEntryMap.keys()) {
				JSArrays.push(allEntries, fEntryMap.get(key));
			}
			JSArrays.sort(allEntries, fLabelComparator);
		}
		
		for (int i = 0; i < allEntries.length; i++) {
			IUIItem entry = allEntries[i];

			boolean update = (JSArrays.indexOf(entries, entry) != -1);

			if (update || indexOfEntry(entry) == -1) {
				if (fEntryMap.contains(entry.getItemId())) {
					remove(entry);
				}
				
				fEntryMap.put(entry.getItemId(), entry);

				createOptionElement(entry, false, -1);
			}
		}
    }
    
    /**
     * Removes the map entry and the first child option whose id matches; an id with no option
     * leaves the select unchanged.
     */
    public void remove(IUIItem entry) {
    	fEntryMap.remove(entry.getItemId());
    	
    	NodeList nodes = fSelectElement.childNodes;
    	for (int i = 0; i < nodes.length; i++) {
    		Element element = (Element)nodes.item(i);
    		if (element.getAttribute("id") == entry.getItemId()) {
    			element.parentNode.removeChild(element);
    			break;
    		}
    	}
    }
   
	public IUIItem[] getEntries(){
		IUIItem[] entries = fEntryMap.values(); 
		return entries;
	}
	
	/**
	 * Replaces the map instead of clearing it, and empties the select without firing any selection
	 * event.
	 */
	public void removeAll() {
		fEntryMap = new JSMap<IUIItem>();
		dojo.empty(fSelectElement);
	}

	public void setSelected(IUIItem entry) {
    	assert(entry == null || fEntryMap.contains(entry.getItemId()));
    	
    	// A null entry leaves both the selection and the listeners untouched.
    	if (entry == null) return;
    	
    	int selectedIndex = indexOfEntry(entry);
    	
    	// if we found no entry, however this is an archived entry => 
    	// ensure it is an option and get its index
    	if (selectedIndex == -1 && entry.isArchived()) {
			// Archived entries get no option from add, so one is made on demand with showArchived
			// set, and its index is looked up again.
			createOptionElement(entry, true, -1);
			
			selectedIndex = indexOfEntry(entry);
    	}
    	
    	if (selectedIndex != -1 && fSelectElement.selectedIndex != selectedIndex) {
    		fSelectElement.selectedIndex = selectedIndex;
    	}
    	
    	// Listeners fire even when the index was already selected, so selecting the same entry
    	// twice notifies them twice.
    	fireSelectionEvent();
	}

	/**
	 * Linear scan that stops at the first option carrying the item's id; -1 means no option was
	 * found.
	 */
	private int indexOfEntry(IUIItem entry) {
		int selectedIndex = -1;
		for (int i = 0; selectedIndex == -1 && i < fSelectElement.options.length; i++) {
			if (((Element)fSelectElement.options.item(i)).getAttribute("id") == entry.getItemId()) {
				selectedIndex = i;
			}
		}
		return selectedIndex;
	}

	public IUIItem getSelected() {
		int selectedIndex = fSelectElement.selectedIndex;
		// An empty or unselected select gives null.
		if (selectedIndex == -1) return null;
		String key = ((Element)fSelectElement.options.item(selectedIndex)).getAttribute("id");
		return fEntryMap.get(key);
	}
	
	public void setEnabled(boolean value) {
		fSelectElement.disabled = !value;
	}

	@Override
	public void postCreate() {
		super.postCreate();
		dojo.style(domNode, new CSS2Properties.CSS2Attrs().display("inline"));
		// Size 1 makes a drop-down rather than a list box, and Position.only replaces anything
		// already in the widget node.
		fSelectElement = (HTMLSelectElement)dojo.create(HTMLTags.SELECT, new HTMLSelectElement.HTMLSelectElementAttrs().size(1).className("select"), domNode, dojo.Position.only);
        dijit.setWaiState(fSelectElement, "label", fSelectElement_ARIA_LABEL);
		connect(fSelectElement, EventType.CHANGE, new IEventHandler<Event>() {
			public void handle(com.ibm.jdojo.dom.events.Event evt) {
				fireSelectionEvent();
			};
		});
		// Reports the initial selection, if the select has one, to any listeners already
		// registered.
		fireSelectionEvent();
	}

	public void focus() {
		this.fSelectElement.focus();
	}

	private void createOptionElement(IUIItem entry, boolean showArchived, int index) {
		// archived entries only get an option when explicitly requested
		if (!showArchived && entry.isArchived()) {
			return;
		}
		HTMLOptionElement optionElement = (HTMLOptionElement)dojo.create(HTMLTags.OPTION, new HTMLElement.HTMLElementAttrs().id(entry.getItemId()));
		optionElement.appendChild(fLabelDecorator.decorate(entry));
		// Every caller in this class passes -1, so options are appended at the end.
		if (index >= 0 && fSelectElement.childNodes.length > index) {
			Node item = fSelectElement.childNodes.item(index);
    		fSelectElement.insertBefore(fSelectElement, item);
		} else {
    		fSelectElement.appendChild(optionElement);
		}
		dojo.place(optionElement, fSelectElement);
	}

	private void fireSelectionEvent() {
		// With no option selected, no listener is called.
		if (fSelectElement.selectedIndex == -1) return;

		HTMLOptionElement optionElement = (HTMLOptionElement)fSelectElement.options.item(fSelectElement.selectedIndex);
		IUIItem entry = fEntryMap.get(optionElement.id);
		
		ISelectionListener[] listeners = fListener.getListeners();
		for (ISelectionListener listener : listeners) {
			listener.onSelection(entry);
		}
	}
}
