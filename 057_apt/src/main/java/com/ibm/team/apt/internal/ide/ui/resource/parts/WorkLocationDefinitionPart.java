package com.ibm.team.apt.internal.ide.ui.resource.parts;

import com.ibm.icu.text.Collator;
import com.ibm.icu.util.TimeZone;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.ResourcePlanningUtils;
import com.ibm.team.apt.internal.client.resource.OperationStatus;
import com.ibm.team.apt.internal.common.resource.TimeZoneInfo;
import com.ibm.team.apt.internal.common.resource.model.WorkLocationDefinition;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.resource.AbstractContributorResourceFormPage;
import com.ibm.team.apt.internal.ide.ui.resource.AbstractContributorResourceInput;
import com.ibm.team.apt.internal.ide.ui.util.PixelConverter;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.internal.ide.ui.editors.contributor.ContributorEditor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Form part that edits a work location's time zone and regional settings through two read-only
 * combos. Both combos stay disabled, showing only the pending label, until a background job has
 * loaded the input and filled them.
 */
public final class WorkLocationDefinitionPart extends AbstractContributorResourceFormPart {

    /**
     * Rule that tests for conflicting jobs.
     */
    private static final class ExclusiveSchedulingRule implements ISchedulingRule {

        /**
         * A rule contains only itself, so a job holding this rule cannot take any other rule
         * nested inside it.
         */
        public boolean contains(ISchedulingRule rule) {
            if(rule==this)
                return true;
            return false;
        }

        /**
         * Every instance conflicts with every other instance, so jobs using this rule run one at a
         * time.
         */
        public boolean isConflicting(ISchedulingRule rule) {
            return rule instanceof ExclusiveSchedulingRule;
        }
    };

    /**
     * One shared instance for all parts, so fetch jobs from every open editor are serialised
     * against each other.
     */
    private static final ISchedulingRule EXCLUSIVE_SCHEDULING_RULE = //
    new WorkLocationDefinitionPart.ExclusiveSchedulingRule();

    /**
     * THe identifier for this part.
     */
    public final static String PART_ID = "com.ibm.team.apt.resource.work.location.definition.part.name"; //$NON-NLS-1$

    /**
     * Number used to seed the date used for identifiying the time zone offset.
     */
    private static final long TIME_ZONE_OFFSET_SEED_MILLIS = 0;

    /**
     * The language to use for all locale strings.
     */
    private static final Locale USER_INTERFACE_LOCALE = //
    new Locale(//
            Messages.WorkLocationDefinitionPart_LANGUAGE,//
            Messages.WorkLocationDefinitionPart_COUNTRY,//
            Messages.WorkLocationDefinitionPart_VARIANT);

    /**
     * The current locale or <code>null</code>.
     */
    private Locale fCurrentLocale;

    /**
     * The current time zone or <code>null</code>.
     */
    private TimeZone fCurrentTimeZone;

    /**
     * A selection list to contain the available locales.
     */
    private Combo fLocaleCombo;

    /**
     * The map of initialised {@link Locale}s.
     */
    private final Map<String, Locale> fLocaleMap = //
    Collections.synchronizedMap(new HashMap<String, Locale>(128));

    /**
     * The current monitor or <code>null</code>.
     */
    private IProgressMonitor fMonitor = null;

    /**
     * A selection list to contain the available time zones.
     */
    private Combo fTimeZoneCombo;

    /**
     * The map of initialised {@link TimeZone}s.
     */
    private final Map<String, TimeZone> fTimeZoneMap = //
    Collections.synchronizedMap(new HashMap<String, TimeZone>(TimeZoneInfo.getCount()));

    /**
     * The collection of listeners for this part.
     */
    private ListenerList fWorkLocationListeners = new ListenerList(ListenerList.IDENTITY);

    /**
     * The map of initialised time zone offsets.
     */
    private final Map<String, Integer> fZoneOffsetMap = //
    Collections.synchronizedMap(new HashMap<String, Integer>(TimeZoneInfo.getCount()));

    /**
     * Create a work location definition part for the supplied page.
     * 
     * @param page the page. Must not be <code>null</code>.
     */
    public WorkLocationDefinitionPart(AbstractContributorResourceFormPage page) {
        // The page must be set before the identifier, since the super constructor binds the part
        // to it.
        super(page);

        // ... define the part identifier.

        setId(WorkLocationDefinitionPart.PART_ID);
    }

    /**
     * Add a work location modify listener.
     * 
     * @param listener the listener. Must not be <code>null</code>.
     */
    public void addWorkLocationListener(IWorkLocationListener listener) {
        Assert.isNotNull(listener);
        // The list compares by identity, so adding the same instance twice keeps one entry; equal
        // but distinct instances are both kept.
        fWorkLocationListeners.add(listener);
    }

    public void createContent(Composite parent) {
        Assert.isNotNull(parent);

        // ... get the parts toolkit

        final FormToolkit toolkit = getToolkit();

        // ... define a layout for the parent parent

        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        parent.setLayout(layout);

        // ... monitoring

        parent.addDisposeListener(new DisposeListener() {
            // Disposing the parent cancels a fetch job that is still running, so it stops early.
            // The UI updates it queues check for disposal before touching controls.
            public void widgetDisposed(DisposeEvent event) {
                synchronized (this) {
                    if (fMonitor != null && !fMonitor.isCanceled())
                        fMonitor.setCanceled(true);
                }
            }
        });

        // ... create a container for the content

        Composite composite = toolkit.createComposite(parent);

        // .. define a layout for the container

        layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);

        // ... define layout data for the container

        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);

        composite.setLayoutData(data);

        // ... create a section label

        Text sectionLabel = toolkit.createText(//
                composite,//
                Messages.WorkLocationDefinitionPart_WORK_DAY_USE_HINT,//
                SWT.WRAP | SWT.READ_ONLY);

        // ... define layout data for the description

        data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);

        sectionLabel.setLayoutData(data);

        // ... create a spacer

        Label dummy = toolkit.createLabel(composite, ""); //$NON-NLS-1$

        // ... define layout data for the spacer

        data = new GridData();
        // The spacer is a third of one character line high; the second spacer below uses a
        // quarter.
        data.heightHint = new PixelConverter(parent).convertHeightInCharsToPixels(1) / 3;
        dummy.setLayoutData(data);

        // ... create a label for the time zone list

        Label label = toolkit.createLabel(composite, Messages.WorkLocationDefinitionPart_TIME_ZONE_LABEL, SWT.WRAP);

        // .. define layout data for the time zone label

        data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);

        label.setLayoutData(data);

        // ... create a list of time zones

        fTimeZoneCombo = createTimeZoneCombo(composite);

        // ... create a spacer

        dummy = toolkit.createLabel(composite, ""); //$NON-NLS-1$

        // ... define layout data for the spacer

        data = new GridData();
        data.heightHint = new PixelConverter(parent).convertHeightInCharsToPixels(1) / 4;
        dummy.setLayoutData(data);

        // ... create a label for the locale list

        label = toolkit.createLabel(composite, //
                Messages.WorkLocationDefinitionPart_REGIONAL_SETTINGS_LABEL,//
                SWT.WRAP);

        // ... define layout data for the label

        data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);

        label.setLayoutData(data);

        // ... create a list of locales

        fLocaleCombo = createLocaleCombo(composite);
    }

    /**
     * Create a locale combo viewer (and initialise it with appropriate values).
     * 
     * @param composite the composite for the viewer. Must not be <code>null</code>.
     * @return the locale combo viewer.
     */
    private Combo createLocaleCombo(Composite composite) {
        Assert.isNotNull(composite);
        final FormToolkit toolkit = getToolkit();
        final Combo combo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
        // ... adapt the combo
        toolkit.adapt(combo, true, true);
        // ... add a listener to handle user selections
        combo.addSelectionListener(new SelectionAdapter() {
            // Only a real change fires listeners and dirties the page. Reselecting the current
            // locale, or a name with no entry in the locale map, does nothing.
            public void widgetSelected(SelectionEvent event) {
                Assert.isNotNull(event);
                int index = combo.getSelectionIndex();
                if (index >= 0) {
                    String item = combo.getItem(index);
                    Locale locale = fLocaleMap.get(item);
                    if (locale != null && !locale.equals(fCurrentLocale)) {
                        fCurrentLocale = locale;
                        fireLocaleChanged(locale);
                        getFormPage().setDirty(true);
                    }
                }
            }
        });
        // ... define layout information
        GridData data = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        // A fixed width of 56 characters keeps the combo from resizing as its items are replaced.
        data.widthHint = new PixelConverter(composite).convertWidthInCharsToPixels(56);
        combo.setLayoutData(data);
        // ... initially the combo is not enabled
        combo.add(Messages.WorkLocationDefinitionPart_PENDING_LABEL, 0);
        combo.select(0);
        combo.setEnabled(false);
        return combo;
    }

    /**
     * Create time zone combo viewer (and initialise it with appropriate values).
     * 
     * @param composite the composite for the viewer. Must not be <code>null</code>.
     * @return the time zone combo viewer.
     */
    private Combo createTimeZoneCombo(Composite composite) {
        Assert.isNotNull(composite);
        final FormToolkit toolkit = getToolkit();
        final Combo combo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
        // ... adapt the combo
        toolkit.adapt(combo, true, true);
        // ... add a listener to handle user selections
        combo.addSelectionListener(new SelectionAdapter() {
            // Same rule as the locale combo: only a different, mapped time zone fires listeners
            // and marks the page dirty.
            public void widgetSelected(SelectionEvent event) {
                Assert.isNotNull(event);
                int index = combo.getSelectionIndex();
                if (index >= 0) {
                    String item = combo.getItem(index);
                    TimeZone zone = fTimeZoneMap.get(item);
                    if (zone != null && !zone.equals(fCurrentTimeZone)) {
                        fCurrentTimeZone = zone;
                        fireTimeZoneChanged(zone);
                        getFormPage().setDirty(true);
                    }
                }
            }
        });
        // ... define layout information
        GridData data = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        data.widthHint = new PixelConverter(composite).convertWidthInCharsToPixels(56);
        combo.setLayoutData(data);
        // ... initially the combo is not enabled
        combo.add(Messages.WorkLocationDefinitionPart_PENDING_LABEL, 0);
        combo.select(0);
        combo.setEnabled(false);
        return combo;
    }

    /**
     * Fire a locale changed event to all registered listeners.
     * 
     * @param locale the locale that changed.
     */
    private void fireLocaleChanged(final Locale locale) {
        // Each listener runs under SafeRunner, so an exception is logged and the remaining
        // listeners are still notified.
        Assert.isNotNull(locale);
        for (Object object : fWorkLocationListeners.getListeners()) {
            final IWorkLocationListener listener = (IWorkLocationListener) object;
            SafeRunner.run(new ISafeRunnable() {
                public void handleException(Throwable exception) {
                    PlanningUIPlugin.log(exception);
                }

                public void run() throws Exception {
                    listener.localeChanged(locale);
                }
            });
        }
    }

    /**
     * Fire a time zone changed event to all registered listeners.
     * 
     * @param zone the time zone that changed.
     */
    private void fireTimeZoneChanged(final TimeZone zone) {
        Assert.isNotNull(zone);
        for (Object object : fWorkLocationListeners.getListeners()) {
            final IWorkLocationListener listener = (IWorkLocationListener) object;
            SafeRunner.run(new ISafeRunnable() {
                public void handleException(Throwable exception) {
                    PlanningUIPlugin.log(exception);
                }

                public void run() throws Exception {
                    listener.timeZoneChanged(zone);
                }
            });
        }
    }

    /**
     * Remove a work location modify listener.
     * 
     * @param listener the listener. Must not be <code>null</code>.
     */
    public void removeWorkLocationListener(IWorkLocationListener listener) {
        Assert.isNotNull(listener);
        fWorkLocationListeners.remove(listener);
    }

    /**
     * Synchronized with setInput so a save and an input switch on this part do not interleave.
     * Returns false when there is no input, when the editor is not a ContributorEditor, or when
     * the repository throws. Otherwise it returns true unless the status matches ERROR, so
     * warnings still count as saved.
     */
    public synchronized boolean save(final IProgressMonitor monitor) {

        final AbstractContributorResourceInput input = getInput();

        if (input != null) {

            FormEditor editor = getFormPage().getEditor();

            if (editor instanceof ContributorEditor) {

                final ContributorEditor extended = (ContributorEditor) editor;

                // The combo is used only to reach its display and to test for disposal before
                // posting status updates.
                final Control control = fTimeZoneCombo;
                final Display display = control.getDisplay();

                try {

                    WorkLocationDefinition workingCopy = (WorkLocationDefinition) input.getWorkLocationWorkingCopy(monitor);

                    // Empty locale parts are stored as null rather than as empty strings. For
                    // example, a locale with language "en", country "GB" and no variant stores
                    // "en", "GB" and null.
                    if (fCurrentLocale != null) {

                        String language = fCurrentLocale.getLanguage();
                        workingCopy.setLanguage("".equals(language) ? null : language); //$NON-NLS-1$

                        String country = fCurrentLocale.getCountry();
                        workingCopy.setCountry("".equals(country) ? null : country); //$NON-NLS-1$

                        String variant = fCurrentLocale.getVariant();
                        workingCopy.setVariant("".equals(variant) ? null : variant); //$NON-NLS-1$

                    }

                    // The stored offset is the zone's offset at instant 0, the Unix epoch, which
                    // matches the seed used for the offset map. A zone one hour east of UTC at
                    // that instant stores 3600000 milliseconds.
                    if (fCurrentTimeZone != null) {
                        workingCopy.setTimeZone(fCurrentTimeZone.getID());
                        workingCopy.setZoneOffset(fCurrentTimeZone.getOffset(0));
                    }

                    final OperationStatus status = input.saveContributorDetails(monitor);

                    // Status is shown on the UI thread. A non-OK status is reported, and an OK or
                    // null status clears any earlier message.
                    if (!display.isDisposed())
                        display.asyncExec(new Runnable() {
                            public void run() {
                                if (!control.isDisposed()) {
                                    if (status != null && !status.isOK()) {
                                        extended.setStatus(Messages.WorkLocationDefinitionPart_SAVE_PROBLEM, status);
                                    } else {
                                        extended.setStatus(null, null);
                                    }
                                }
                            }
                        });

                    return !(status != null && status.matches(IStatus.ERROR));

                } catch (TeamRepositoryException exception) {

                    if (!display.isDisposed())
                        display.asyncExec(new Runnable() {
                            public void run() {
                                if (!control.isDisposed())
                                    extended.setStatus(Messages.WorkLocationDefinitionPart_SAVE_PROBLEM, new Status(IStatus.ERROR, //
                                            PlanningUIPlugin.getPluginId(),//
                                            Messages.WorkLocationDefinitionPart_EXCEPTION_SAVING_WORK_LOCATION,//
                                            exception));
                            }
                        });

                    return false;

                }

            }

        }

        return false;
    }

    /**
     * Setting the same input again is ignored. Otherwise the combos are reloaded by a background
     * job, and all widget access is posted back to the display thread.
     */
    public synchronized void setInput(Object _object) {

        final AbstractContributorResourceInput predecessor = getInput();

        if (predecessor == _object)
            return;

        super.setInput(_object);

        final AbstractContributorResourceInput input = getInput();

        final Control control = fTimeZoneCombo;
        final Display display = control.getDisplay();

        Job job = new FoundationJob(Messages.WorkLocationDefinitionPart_FETCHING_WORK_JOB_NAME) {
            protected IStatus runProtected(IProgressMonitor monitor) {

                Assert.isNotNull(monitor);

                // The monitor is published so the dispose listener can cancel this job.
                synchronized (this) {
                    fMonitor = monitor;
                }

                try {

                    // The 300 work units are split evenly, 100 each, across the three input calls
                    // below.
                    monitor.beginTask(Messages.WorkLocationDefinitionPart_FETCHING_WORK_TASK_NAME, //
                            300);

                    final OperationStatus<IWorkLocationDefinition> status;
                    final IWorkLocationDefinition workingCopy;
                    final boolean permissions;

                    synchronized (this) {

                        // With no input, status stays null, so the UI step below leaves both
                        // combos disabled with their pending label. The permissions flag is true
                        // only so that it has a value.
                        if (input != null) {

                            status = input.getWorkLocation(new SubProgressMonitor(monitor, 100));
                            workingCopy = input.getWorkLocationWorkingCopy(new SubProgressMonitor(monitor, 100));
                            permissions = input.checkWritePermissions(new SubProgressMonitor(monitor, 100));
                        } else {
                            status = null;
                            workingCopy = null;
                            permissions = true;
                        }
                    }

                    // Building the name lists also fills the locale, time zone and offset maps
                    // that the selection listeners read.
                    final String[] localeNames = createLocalNames();
                    final String[] timeZoneNames = createTimeZoneNames();

                    if (!display.isDisposed())
                        display.asyncExec(new Runnable() {
                            public void run() {

                                if (!control.isDisposed()) {

                                    // ... as we are loading it (again) disable the combo box

                                    fTimeZoneCombo.setEnabled(false);
                                    fLocaleCombo.setEnabled(false);

                                    // ... no time zone or locale selected

                                    fCurrentTimeZone = null;
                                    fCurrentLocale = null;

                                    AbstractContributorResourceFormPage page = getFormPage();

                                    if (status != null) {

                                        // ... no write permissions so hint to user.

                                        if (!permissions) {
                                            page.setPermanentMessage(Messages.WorkLocationDefinitionPart_NO_PERMISSIONS_HINT, //
                                                    IMessageProvider.INFORMATION);
                                        }

                                        // ... select current locale

                                        Locale locale = ResourcePlanningUtils.getLocale(workingCopy);
                                        String display = locale.getDisplayName(USER_INTERFACE_LOCALE);
                                        fLocaleCombo.setItems(localeNames);

                                        // The stored locale is matched by its display name in the
                                        // interface locale. If no item has that name, nothing is
                                        // selected and the current locale stays null.
                                        for (int index = 0; index < localeNames.length; index++) {
                                            if (localeNames[index].equals(display)) {
                                                fCurrentLocale = locale;
                                                fLocaleCombo.select(index);
                                                break;
                                            }
                                        }

                                        // ... re-enable the combo

                                        fLocaleCombo.setEnabled(true);

                                        // ... select the current time zone

                                        display = getTimeZoneName(workingCopy.getTimeZone());

                                        // When the stored zone has no known name, the zones of the
                                        // stored country are tried in order and the first one with
                                        // a name is used. If none has a name, no time zone is
                                        // selected.
                                        if (display == null) {

                                            for (String id : TimeZone.getAvailableIDs(workingCopy.getCountry())) {
                                                display = getTimeZoneName(id);
                                                if (display != null)
                                                    break;
                                            }

                                        }

                                        fTimeZoneCombo.setItems(timeZoneNames);

                                        for (int index = 0; index < timeZoneNames.length; index++) {
                                            if (timeZoneNames[index].equals(display)) {
                                                // The zone comes from the map by display name. If
                                                // several ids share that name, the map holds the one
                                                // put last.
                                                fCurrentTimeZone = fTimeZoneMap.get(display);
                                                fTimeZoneCombo.select(index);
                                                break;
                                            }
                                        }

                                        // ... re-enable the combo

                                        fTimeZoneCombo.setEnabled(true);

                                    }

                                    // .. update the form to re-enable the combos

                                    page.getManagedForm().getForm().layout(true, true);
                                }
                            }
                        });

                } catch (final TeamRepositoryException exception) {

                    // Load failures are only reported in the editor status; the combos stay
                    // disabled with their pending label.
                    if (!display.isDisposed())
                        display.asyncExec(new Runnable() {
                            public void run() {

                                if (!control.isDisposed()) {

                                    AbstractContributorResourceFormPage page = getFormPage();

                                    if (page != null) {

                                        FormEditor editor = page.getEditor();

                                        if (editor instanceof ContributorEditor) {

                                            ContributorEditor extended = (ContributorEditor) editor;
                                            extended.setStatus(Messages.WorkLocationDefinitionPart_LOAD_PROBLEM, new Status(IStatus.ERROR,//
                                                    PlanningUIPlugin.getPluginId(),//
                                                    exception.getLocalizedMessage()));

                                        }
                                    }
                                }
                            }
                        });

                }

                // Runs after both the success and the repository failure paths. An unchecked
                // exception would skip it and leave the monitor set.
                synchronized (this) {
                    fMonitor = null;
                }

                return Status.OK_STATUS;
            }
        };

        // A system job is not shown to the user, and the long priority lets shorter jobs run
        // first.
        job.setRule(WorkLocationDefinitionPart.EXCLUSIVE_SCHEDULING_RULE);
        job.setPriority(Job.LONG);
        job.setSystem(true);
        job.schedule();
    }

    /**
     * Create an array of locale strings to place in the locale selection combo.
     * 
     * @return the array of locale strings.
     */
    private String[] createLocalNames() {
        // Only plain English, and locales that have a country but no variant, are offered. Locales
        // with the same display name collapse to the last one in the map, although each still adds
        // a list item.
        Locale[] locales = Locale.getAvailableLocales();
        List<String> names = new ArrayList<String>(locales.length);
        for (Locale locale : locales) {
            if (Locale.ENGLISH.equals(locale)//
                    || (!"".equals(locale.getCountry()) && "".equals(locale.getVariant()))) { //$NON-NLS-1$ //$NON-NLS-2$
                String name = locale.getDisplayName(USER_INTERFACE_LOCALE);
                names.add(name);
                fLocaleMap.put(name, locale);
            }
        }
        // Names are sorted with a collator, so the order follows locale-sensitive rules rather
        // than raw character codes.
        final Collator collator = CollatorCache.getInstance();
        Collections.sort(names, new Comparator<String>() {
            public int compare(String o1, String o2) {
                return collator.compare(o1, o2);
            }
        });
        return names.toArray(new String[names.size()]);
    }

    /**
     * Create an array of time zone strings for the time zone combo box.
     * 
     * @return the array of time zone strings.
     */
    private String[] createTimeZoneNames() {
        String[] ids = TimeZone.getAvailableIDs();
        java.util.List<String> names = new ArrayList<String>(ids.length);
        // Only ids that have a message key are listed. Ids sharing one name each add a list item,
        // but the map keeps the last zone and its offset.
        for (String id : ids) {
            String name = getTimeZoneName(id);
            if (name != null) {
                TimeZone zone = TimeZone.getTimeZone(id);
                if (zone != null) {
                    names.add(name);
                    fTimeZoneMap.put(name, zone);
                    fZoneOffsetMap.put(name, zone.getOffset(TIME_ZONE_OFFSET_SEED_MILLIS));
                }
            }
        }
        final Collator collator = CollatorCache.getInstance();
        Collections.sort(names, new Comparator<String>() {
            public int compare(String o1, String o2) {
                return collator.compare(o1, o2);
            }
        });
        return names.toArray(new String[names.size()]);
    }

    public boolean stretchHorizontally() {
        return true;
    }

    public boolean stretchVertically() {
        return false;
    }

    /**
     * Get the name for the supplied time zone identifier.
     * 
     * @param id the time zone identifier to be used to get the name.
     * @return the name that corresponds to the supplied time zone id or <code>null</code> if there isn't one.
     */
    private String getTimeZoneName(String id) {

        // Returns null when the id has no message key, and such a zone is left out of the combo.
        String messageKey = TimeZoneInfo.getMessageKey(id);
        if (messageKey == null) {

            return null;
        }

        return Messages.getString(messageKey);
    }
}
