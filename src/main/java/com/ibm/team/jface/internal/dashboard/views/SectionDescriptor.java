/*
 * Describes one dashboard section in a form that outlives the section widget: its id, name, flags
 * and saved user settings, built either from an extension configuration element or from a saved
 * IMemento. Descriptors built from configuration elements register that element in a static map
 * keyed by id. Memento restores, section creation and parameter lookups later find the type there
 * by type id, so registration has to happen first. createSection instantiates the section through
 * that element and holds it only weakly. save writes the descriptor, plus either the live
 * section's state or the settings carried over from the last restore, and cloneFrom reuses that
 * save and restore round trip.
 */
package com.ibm.team.jface.internal.dashboard.views;

import com.ibm.team.jface.dashboard.ISection;
import com.ibm.team.jface.internal.JFacePlugin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

/**
 * Holds section data that will 'survive' section dispose.
 */
public class SectionDescriptor {
	/**
	 * Shared by every descriptor and keyed by the configuration element's id attribute; filled
	 * only by createFrom(IConfigurationElement) and read wherever a descriptor needs its type's
	 * element.
	 */
	private static final HashMap<String, IConfigurationElement> fSectionTypes = new HashMap<String, IConfigurationElement>();

	static final String MEMENTO_SECTION_DESCRIPTORS = "sectionDescriptors";//$NON-NLS-1$
	static final String MEMENTO_USER_SETTINGS = "userSettings";//$NON-NLS-1$

	private static final String SECTION_CLASS = "class";//$NON-NLS-1$
	private static final String SECTION_ICON = "icon"; //$NON-NLS-1$
	private static final String SECTION_IS_TEMPLATE = "isTemplate";//$NON-NLS-1$
	private static final String SECTION_ID = "id";//$NON-NLS-1$
	private static final String SECTION_IS_OPENABLE = "isOpenable";//$NON-NLS-1$
	private static final String SECTION_IS_DELETABLE = "isDeletable";//$NON-NLS-1$
	private static final String SECTION_IS_CLONEABLE = "isCloneable";//$NON-NLS-1$
	private static final String SECTION_NAME = "name";//$NON-NLS-1$
	private static final String SECTION_TYPE_ID = "type_id";//$NON-NLS-1$
	private static final String SECTION_PARAMETER_ELEMENT = "parameter"; //$NON-NLS-1$
	private static final String SECTION_PARAMETER_NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	private static final String SECTION_PARAMETER_VALUE_ATTRIBUTE = "value"; //$NON-NLS-1$
	private static final String SECTION_PARAMETER_CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	private static final String SECTION_HIDE_CHEVRON = "hideChevron";//$NON-NLS-1$

	private String fId;
	/**
	 * True from the start of a createSection run until a section is instantiated; save uses it to
	 * decide where user settings come from.
	 */
	private boolean fIsErrorLoading;
	private boolean fIsOpenable;
	private boolean fIsCloneable;
	private boolean fIsDeletable;
	private boolean fHideChevron;
	private String fName;
	private String fNamespace;
	/**
	 * User settings read from the memento at restore time, written back unchanged while no live
	 * section can supply its own.
	 */
	private IMemento fSavedUserSettings;
	/**
	 * Weak, so the section can be collected once its widget drops it; getSection then returns
	 * null.
	 */
	private WeakReference<ISection> fWeakSection;
	private String fSectionClassName;
	private String fSectionIconPath;
	private String fTypeId;
	private boolean fIsTemplate;
	private IConfigurationElement fConfigElement;
	/**
	 * Once set, save writes nothing for this descriptor, so it disappears from the next saved
	 * memento.
	 */
	private boolean fIsDeleted;

	/**
	 * With a null element, as when restoring an unregistered type, every derived field keeps its
	 * default and callers must fill it through the setters.
	 */
	private SectionDescriptor(String id, String name, IConfigurationElement configElement) {
		this.fId = id;
		this.fName = name;
		this.fConfigElement = configElement;
		if (configElement != null) {
			this.fNamespace = configElement.getNamespaceIdentifier();
			this.fTypeId = configElement.getAttribute(SECTION_ID);
			this.fSectionClassName = configElement.getNamespaceIdentifier();
			this.fSectionIconPath = configElement.getAttribute(SECTION_ICON);
			this.fIsOpenable = Boolean.valueOf(configElement.getAttribute(SECTION_IS_OPENABLE)).booleanValue();
			this.fIsDeletable = Boolean.valueOf(configElement.getAttribute(SECTION_IS_DELETABLE)).booleanValue();
			String isCloneableVal = configElement.getAttribute(SECTION_IS_CLONEABLE);
			// Cloneable defaults to true when the attribute is absent, while the other flags
			// default to false because Boolean.valueOf(null) is false.
			this.fIsCloneable = isCloneableVal != null ? Boolean.valueOf(isCloneableVal).booleanValue() : true;
			this.fHideChevron = Boolean.valueOf(configElement.getAttribute(SECTION_HIDE_CHEVRON)).booleanValue();
			this.fIsTemplate = Boolean.valueOf(configElement.getAttribute(SECTION_IS_TEMPLATE)).booleanValue();

			// A descriptor with a type id is not treated as a template here;
			// createFrom(IConfigurationElement) calls setIsTemplate afterwards, so there the
			// attribute's value is what remains.
			if(this.fTypeId != null) {
				this.fIsTemplate = false;
			}
		}
	}

	/**
	 * Creates a section from its descriptor
	 */
	boolean createSection() {
		
		// Instantiate section
		SafeRunner.run(new ISafeRunnable() {
			public void handleException(Throwable e) {
				JFacePlugin.getDefault().log("createSection()", e);//$NON-NLS-1$
			}

			// Looks up the type element by fTypeId, so the type must have been registered by
			// createFrom(IConfigurationElement) before this runs.
			public void run() throws Exception {
				IConfigurationElement configElement = fSectionTypes.get(fTypeId);
				// Set before the work so that a missing type or an exception from
				// createExecutableExtension, which SafeRunner logs, leaves the flag true.
				fIsErrorLoading = true;
				if (configElement != null) {
					ISection section = (ISection) configElement.createExecutableExtension(SECTION_CLASS);
					if (section != null)
						fWeakSection = new WeakReference<ISection>(section);
					fIsErrorLoading = false;
				}
			}
		});

		// Reports whether any weak reference is held, including one set by an earlier call, not
		// whether the referenced section is still alive.
		if(fWeakSection != null)
			return true;
		return false;
	}

	/**
	 * Equality and hashCode use only the id, so calling setId changes which descriptors compare
	 * equal and the hash of this one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof SectionDescriptor))
			return false;

		return fId.equals(((SectionDescriptor) obj).getId());
	}

	/**
	 * Gets Section id
	 */
	final String getId() {
		return fId;
	}

	String getName() {
		return fName;
	}

	String getNamespace() {
		return fNamespace;
	}

	IMemento getSavedUserSettings() {
		return fSavedUserSettings;
	}

	ISection getSection() {
		return fWeakSection != null ? fWeakSection.get() : null;
	}

	public String getSectionClassName() {
		return fSectionClassName;
	}

	String getSectionIconPath() {
		return fSectionIconPath;
	}

	String getTypeId() {
		return fTypeId;
	}

	@Override
	public int hashCode() {
		return fId.hashCode();
	}

	boolean isOpenable() {
		return fIsOpenable;
	}

	boolean isDeletable() {
		return fIsDeletable;
	}

	boolean isCloneable() {
		return fIsCloneable;
	}

	public boolean isChevronHidden() {
		return fHideChevron;
	}

	/**
	 * Writes one child element of the given memento, holding this descriptor's attributes and a
	 * nested user settings child.
	 */
	void save(IMemento memento) {
		if (fIsDeleted)
			return;

		IMemento sectionMemento = memento.createChild(MEMENTO_SECTION_DESCRIPTORS);
		sectionMemento.putString(SECTION_ID, getId());
		sectionMemento.putString(SECTION_NAME, getName());
		sectionMemento.putString(SECTION_TYPE_ID, getTypeId());
		sectionMemento.putString(SECTION_CLASS, getSectionClassName());
		sectionMemento.putString(SECTION_IS_OPENABLE, Boolean.toString(isOpenable()));
		sectionMemento.putString(SECTION_IS_DELETABLE, Boolean.toString(isDeletable()));
		sectionMemento.putString(SECTION_IS_CLONEABLE, Boolean.toString(isCloneable()));
		sectionMemento.putString(SECTION_HIDE_CHEVRON, Boolean.toString(isChevronHidden()));

		IMemento userSettings = sectionMemento.createChild(MEMENTO_USER_SETTINGS);

		// Without a live section, the settings restored earlier are copied forward so they are not
		// lost; if a section was created but has since been collected, the settings child is left
		// empty.
		if (fIsErrorLoading || fWeakSection == null) {
			if (fSavedUserSettings != null) {
				userSettings.putMemento(fSavedUserSettings);
			}
		} else {

			// Let section put user settings
			ISection section = fWeakSection.get();
			if (section != null)
				section.saveState(userSettings);
		}
	}

	void setDeleted() {
		this.fIsDeleted = true;
	}

	void setId(String id) {
		this.fId = id;
	}

	void setName(String name) {
		this.fName = name;
	}

	void setOpenable(boolean isOpenable) {
		this.fIsOpenable = isOpenable;
	}

	void setDeletable(boolean isDeletable) {
		this.fIsDeletable = isDeletable;
	}

	void setCloneable(boolean isCloneable) {
		this.fIsCloneable = isCloneable;
	}

	void setHideChevron(boolean hideChevron) {
		this.fHideChevron = hideChevron;
	}

	void setSavedUserSettings(IMemento settings) {
		this.fSavedUserSettings = settings;
	}

	void setSectionClassName(String sectionClassName) {
		this.fSectionClassName = sectionClassName;
	}

	void setSectionIconPath(String iconPath) {
		this.fSectionIconPath = iconPath;
	}

	void setTypeId(String typeId) {
		this.fTypeId = typeId;
	}

	/**
	 * Copies a descriptor by saving it into a scratch XML memento and restoring it, then gives the
	 * copy its new id and name; the copy keeps the source's type id. The source must not be
	 * deleted, since save writes nothing for it and getChild would find no child.
	 */
	static SectionDescriptor cloneFrom(SectionDescriptor sectionDescriptor, String newId, String name) {

		IMemento sectionMemento = XMLMemento.createWriteRoot("teamcentral"); //$NON-NLS-1$
		sectionDescriptor.save(sectionMemento);

		// createFrom sees the source's id here, before setId, so its clone-is-deletable rule
		// compares the source id with the type id.
		SectionDescriptor clonedSection = SectionDescriptor.createFrom(sectionMemento.getChild(SectionDescriptor.MEMENTO_SECTION_DESCRIPTORS));
		clonedSection.setId(newId);
		clonedSection.setName(name);

		return clonedSection;
	}

	/**
	 * The id attribute serves as both the descriptor id and, through the constructor, its type id,
	 * so a registered descriptor has id equal to type id.
	 */
	static SectionDescriptor createFrom(IConfigurationElement configElement) {
		String id = configElement.getAttribute(SECTION_ID);
		String name = configElement.getAttribute(SECTION_NAME);
		String iconPath = configElement.getAttribute(SECTION_ICON);

		Assert.isNotNull(id);

		boolean isOpenable = Boolean.valueOf(configElement.getAttribute(SECTION_IS_OPENABLE)).booleanValue();
		boolean isDeletable = Boolean.valueOf(configElement.getAttribute(SECTION_IS_DELETABLE)).booleanValue();
		String isCloneableVal = configElement.getAttribute(SECTION_IS_CLONEABLE);
		boolean isCloneable = isCloneableVal != null ? Boolean.valueOf(isCloneableVal).booleanValue() : true;  
		boolean isTemplate = Boolean.valueOf(configElement.getAttribute(SECTION_IS_TEMPLATE)).booleanValue();
		boolean hideChevron = Boolean.valueOf(configElement.getAttribute(SECTION_HIDE_CHEVRON)).booleanValue();

		// The constructor reads the same attributes; the setters below reapply them, and
		// setIsTemplate overrides the constructor's type id rule.
		SectionDescriptor sectionDesc = new SectionDescriptor(id, name, configElement);
		sectionDesc.setSectionIconPath(iconPath);
		sectionDesc.setOpenable(isOpenable);
		sectionDesc.setDeletable(isDeletable);
		sectionDesc.setCloneable(isCloneable);
		sectionDesc.setIsTemplate(isTemplate);
		sectionDesc.setHideChevron(hideChevron);

		// A later element with the same id replaces the earlier one for every descriptor that
		// looks it up.
		fSectionTypes.put(id, configElement);

		return sectionDesc;
	}
	
	private void setIsTemplate(boolean isTemplate) {
		this.fIsTemplate = isTemplate;
	}

	/**
	 * Restores one descriptor from a child element written by save.
	 */
	private static SectionDescriptor createFrom(IMemento memento) {
		String id = memento.getString(SECTION_ID);
		String name = memento.getString(SECTION_NAME);
		String typeId = memento.getString(SECTION_TYPE_ID);
		// Looked up before the asserts; HashMap.get accepts a null key and returns null, so the
		// assert below is what rejects a missing type id.
		IConfigurationElement configElement = fSectionTypes.get(typeId);

		Assert.isNotNull(typeId);
		Assert.isNotNull(id);
		Assert.isNotNull(name);

		// When the type is registered, flags and icon come from its configuration element and the
		// flags stored in the memento are ignored.
		SectionDescriptor sectionDesc = new SectionDescriptor(id, name, configElement);

		// Section type not registered: restore its attributes from the memento
		if (configElement == null) {
			sectionDesc.setTypeId(memento.getString(SECTION_TYPE_ID));
			sectionDesc.setSectionClassName(memento.getString(SECTION_CLASS));
			sectionDesc.setOpenable(Boolean.valueOf(memento.getString(SECTION_IS_OPENABLE)).booleanValue());
			sectionDesc.setDeletable(Boolean.valueOf(memento.getString(SECTION_IS_DELETABLE)).booleanValue());
			sectionDesc.setCloneable(Boolean.valueOf(memento.getString(SECTION_IS_CLONEABLE)).booleanValue());
			sectionDesc.setHideChevron(Boolean.valueOf(memento.getString(SECTION_HIDE_CHEVRON)).booleanValue());
		}

		// A clone of a registered section can always be deleted
		else if (!id.equals(typeId)) {
			// A registered descriptor whose id differs from its type id, such as one saved after
			// cloneFrom gave it a new id, is always deletable.
			sectionDesc.setDeletable(true);
		}

		// Kept even when a live section will later save its own state, so it covers a failed or
		// skipped createSection.
		sectionDesc.setSavedUserSettings(memento.getChild(MEMENTO_USER_SETTINGS));

		return sectionDesc;
	}

	/**
	 * Returns an empty array for a null memento or one with no descriptor children; otherwise it
	 * keeps the memento's order.
	 */
	static SectionDescriptor[] createSections(IMemento memento) {
		ArrayList<SectionDescriptor> sections = new ArrayList<SectionDescriptor>();
		if ((memento == null) || (memento.getChildren(MEMENTO_SECTION_DESCRIPTORS).length <= 0)) {
			return new SectionDescriptor[0]; // empty list
		}

		IMemento[] sectionDescriptors = memento.getChildren(MEMENTO_SECTION_DESCRIPTORS);
		for (int i = 0; i < sectionDescriptors.length; i++) {
			// Descriptors with the listed id are restored and then dropped, so the next save no
			// longer writes them.
			SectionDescriptor sd = createFrom(sectionDescriptors[i]);
			// remove the scrap section
			if (! "com.ibm.magnolia.workitems.views.scrapSection".equals(sd.getId())) //$NON-NLS-1$
				sections.add(sd);
		}
		return sections.toArray(new SectionDescriptor[sections.size()]);
	}
	
	/**
	 * Returns the matching parameter element's text value, not its value attribute;
	 * getParameterValue reads the attribute instead.
	 */
	public String getParameter(String parameterName) {
		IConfigurationElement parameterElement = getParameterElement(parameterName);
		return parameterElement != null ? parameterElement.getValue() : null;
	}

	public String getParameterValue(String parameterName) {
		return internalGetParameterValue(parameterName);
	}
	
	/**
	 * Instantiates the class named by the parameter's class attribute; returns null when there is
	 * no such parameter.
	 */
	public Object createExecutableParameter(String parameterName) throws CoreException {
		IConfigurationElement parameterElement = getParameterElement(parameterName);
		return parameterElement != null ? parameterElement.createExecutableExtension(SECTION_PARAMETER_CLASS_ATTRIBUTE) : null;
	}

	public boolean hasParameter(String parameterName) {
		if(getParameterElement(parameterName) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the first parameter child whose name matches. The type id must be registered,
	 * because a missing entry leaves configElement null before the loop.
	 */
	private IConfigurationElement getParameterElement(String parameterName) {
		IConfigurationElement configElement = fSectionTypes.get(fTypeId);
		IConfigurationElement elements[] = configElement.getChildren(SECTION_PARAMETER_ELEMENT);
		for(int i = 0; i < elements.length; ++i) {
			if(parameterName.equals(elements[i].getAttribute(SECTION_PARAMETER_NAME_ATTRIBUTE))) {
				return elements[i];
			}
		}
		return null;
	}

	private String internalGetParameterValue(String parameterName) {
		IConfigurationElement configElement = fSectionTypes.get(fTypeId);
		IConfigurationElement elements[] = configElement.getChildren(SECTION_PARAMETER_ELEMENT);
		for(int i = 0; i < elements.length; ++i) {
			if(parameterName.equals(elements[i].getAttribute(SECTION_PARAMETER_NAME_ATTRIBUTE))) {
				return elements[i].getAttribute(SECTION_PARAMETER_VALUE_ATTRIBUTE);
			}
		}
		return null;
	}
	
	public boolean isTemplate() {
		return this.fIsTemplate;
	}

	public IConfigurationElement getConfigurationElement() {
		return this.fConfigElement;
	}
}
