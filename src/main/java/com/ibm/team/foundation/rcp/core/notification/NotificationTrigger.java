package com.ibm.team.foundation.rcp.core.notification;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.WildcardMatcher;
import com.ibm.team.foundation.rcp.core.internal.notification.EventCategory;
import com.ibm.team.foundation.rcp.core.internal.notification.EventType;
import com.ibm.team.foundation.rcp.core.internal.notification.NotificationManager;
import com.ibm.team.repository.common.util.NLS;

import java.util.Map;

import org.eclipse.core.runtime.Assert;

/**
 * <p>This class represents a notification trigger which means a predicate based on the following rules:
 * <ul>
 * <li>matches a category and type ID<li>
 * <li>matches a text filter<li>
 * <li>temporarily disabled</li>
 * <li>severity: info, warning, error</li>
 * <ul>
 * If and only if all rules match, a notification gets fired.</p>
 * </p>
 */
public class NotificationTrigger {
	private static final String PREF_ENABLED = "enabled"; //$NON-NLS-1$
	private static final String PREF_SHOW_ERROR = "showError"; //$NON-NLS-1$
	private static final String PREF_SHOW_WARNING = "showWarning"; //$NON-NLS-1$
	private static final String PREF_SHOW_INFO = "showInfo"; //$NON-NLS-1$
	private static final String PREF_TEXT_FILTER = "textFilter"; //$NON-NLS-1$
	private static final String PREF_MIN_PRIORITY = "minPriority"; //$NON-NLS-1$
	private static final String PREF_NOTIFIER_ID = "notifierId"; //$NON-NLS-1$
	private static final String PREF_NAME = "name"; //$NON-NLS-1$
	private static final String PREF_TYPEID = "typeId"; //$NON-NLS-1$
	private static final String PREF_CATEGORYID = "categoryId"; //$NON-NLS-1$
	private static final String PREF_ID = "id"; //$NON-NLS-1$
	/**
	 * This is used as the type ID of a trigger that covers a whole category.
	 */
	private static final String ALL_TYPES_MARKER = "com.ibm.team.foundation.rcp.core.events.AllTypes"; //$NON-NLS-1$
	private String fId;
	private String fCategoryId;
	private String fTypeId;
	private String fName;
	private String fNotifierId;
	/**
	 * This is saved, merged and compared, but shouldHandle never reads it. loadFrom sets it to
	 * false when the entry is absent.
	 */
	private boolean fEnabled;
	private boolean fContributed;
	private String fTextFilter;
	/**
	 * toLabel knows levels 1 to 5. Level 1 lets every priority of at least 1 through, and loadFrom
	 * falls back to 1 when the entry is absent.
	 */
	private int fMinPriority = 1;
	private boolean fShowInfo;
	private boolean fShowWarning;
	/**
	 * These three flags gate severities 2, 1 and 0 in shouldHandle. Any other severity value
	 * passes all three checks.
	 */
	private boolean fShowError;

	/**
	 * Constructor: creates a new notification trigger that gets notified by all types of a given category.
	 * 
	 * @param id the trigger ID
	 * @param categoryId the category ID
	 * @param notifierId the notifier ID
	 */
	public NotificationTrigger(String id, String categoryId, String notifierId) {
		this(id, categoryId, ALL_TYPES_MARKER, notifierId);
	}

	/**
	 * Constructor: creates a new notification trigger.
	 * 
	 * @param id the trigger ID
	 * @param categoryId the category ID
	 * @param typeId the type ID
	 * @param notifierId the notifier ID
	 */
	public NotificationTrigger(String id, String categoryId, String typeId, String notifierId) {
		// The id is not asserted here, yet merge and isIdenticalTo call fId.equals, so a null id
		// fails there.
		Assert.isNotNull(categoryId, "Event-Category-ID must not be NULL"); //$NON-NLS-1$
		Assert.isNotNull(typeId, "Event-Type-ID must not be NULL"); //$NON-NLS-1$
		Assert.isNotNull(notifierId, "Notifier-ID must not be NULL"); //$NON-NLS-1$
		fId = id;
		fCategoryId = categoryId;
		fTypeId = typeId;
		fNotifierId = notifierId;
	}

	/**
	 * @param categoryId the category of the <code>NotificationInfo</code> instance
	 * @param eventId the ID of the <code>NotificationInfo</code> instance
	 * @param event the <code>NotificationInfo</code> instance to match
	 * @return <code>true</code> if this trigger matches the given notification
	 */
	public boolean shouldHandle(String categoryId, String eventId, NotificationInfo event) {
		// text filter check
		if (fTextFilter != null && fTextFilter.length() > 0) {
			// Title and message are joined without a separator, so a filter can match across the
			// boundary. For example, the title "Build" and the message "failed" are matched as
			// "Buildfailed".
			StringBuffer buf = new StringBuffer();
			if (event.getTitle() != null)
				buf.append(event.getTitle());
			if (event.getMessage() != null)
				buf.append(event.getMessage());
			WildcardMatcher matcher = new WildcardMatcher(fTextFilter);
			if (!matcher.match(buf.toString())) {
				return false;
			}
		}

		// priority check
		if (event.getPriority() < fMinPriority) {
			return false;
		}

		// severity checks (2 = info, 1 = warning, 0 = error)
		if (!fShowInfo && event.getSeverity() == 2) {
			return false;
		}
		if (!fShowWarning && event.getSeverity() == 1) {
			return false;
		}
		if (!fShowError && event.getSeverity() == 0) {
			return false;
		}

		// category and type checks
		if (fTypeId.equals(ALL_TYPES_MARKER)) {
			// An all-types trigger accepts any event ID within its category.
			return fCategoryId.equals(categoryId);
		} else {
			if (fCategoryId.equals(categoryId) && fTypeId.equals(eventId)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Indicates if the receiver represents a given trigger type.
	 * 
	 * @param type the type
	 * @return <code>true</code> if receiver represents the given type
	 */
	public boolean belongsTo(EventType type) {
		if (!fCategoryId.equals(type.getCategory().getId())) {
			return false;
		}
		// An all-types trigger belongs only to a type whose ID equals the marker.
		// belongsTo(EventCategory) covers that case.
		if (fTypeId.equals(type.getId())) {
			return true;
		}
		return false;
	}

	/**
	 * Indicates if the receiver represents an <b>all types</b> representation
	 * for the given category.
	 * 
	 * @param category the category
	 * @return <code>true</code> if receiver represents the all-category-representation
	 * for the given category.
	 */
	public boolean belongsTo(EventCategory category) {
		if (fCategoryId.equals(category.getId()) && fTypeId.equals(ALL_TYPES_MARKER)) {
			return true;
		}
		return false;
	}

	/**
	 * @return the category ID
	 */
	public String getCategory() {
		return fCategoryId;
	}

	/**
	 * @return the type ID
	 */
	public String getType() {
		return fTypeId;
	}

	/**
	 * @return the descriptive label
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Sets the descriptive label
	 * 
	 * @param name the descriptive label
	 */
	public void setName(String name) {
		fName = name;
	}

	/**
	 * @return the unique ID
	 */
	public String getId() {
		return fId;
	}

	/**
	 * @return the text filter
	 */
	public String getTextFilter() {
		return fTextFilter;
	}

	/**
	 * Sets the text filter
	 * 
	 * @param textFilter the text filter
	 */
	public void setTextFilter(String textFilter) {
		fTextFilter = textFilter;
	}

	/**
	 * @return <code>true</code> if info-level notifications should be shown
	 */
	public boolean isShowInfo() {
		return fShowInfo;
	}

	/**
	 * Sets whether to trigger on info-level notifications
	 * 
	 * @param showInfo <code>true</code> if info-level notifications should be shown
	 */
	public void setShowInfo(boolean showInfo) {
		fShowInfo = showInfo;
	}

	/**
	 * @return <code>true</code> if warning-level notifications should be shown
	 */
	public boolean isShowWarning() {
		return fShowWarning;
	}

	/**
	 * Sets whether to trigger on warning-level notifications
	 * 
	 * @param showWarning <code>true</code> if warning-level notifications should be shown
	 */
	public void setShowWarning(boolean showWarning) {
		fShowWarning = showWarning;
	}

	/**
	 * @return <code>true</code> if error-level notifications should be shown
	 */
	public boolean isShowError() {
		return fShowError;
	}

	/**
	 * Sets whether to trigger on error-level notifications
	 * 
	 * @param showError <code>true</code> if error-level notifications should be shown
	 */
	public void setShowError(boolean showError) {
		fShowError = showError;
	}

	/**
	 * @return the ID of the notifier which should notify
	 */
	public String getNotifierId() {
		return fNotifierId;
	}

	/**
	 * Sets the ID of the notifier which should notify
	 * 
	 * @param notifierId the notifier ID
	 */
	public void setNotifierId(String notifierId) {
		fNotifierId = notifierId;
	}

	/**
	 * @return <code>true</code> if this trigger is temporarily enabled
	 */
	public boolean isEnabled() {
		return fEnabled;
	}

	/**
	 * Sets whether this trigger is temporarily enabled
	 * 
	 * @param enabled <code>true</code> if trigger is enabled
	 */
	public void setEnabled(boolean enabled) {
		fEnabled = enabled;
	}

	/**
	 * @return <code>true</code> if this trigger is the default contributed by the owning category
	 */
	public boolean isContributed() {
		return fContributed;
	}

	/**
	 * Sets whether this trigger is the contributed default contributed by the owning category
	 * 
	 * @param contributed <code>true</code> if contributed (default)
	 */
	public void setContributed(boolean contributed) {
		fContributed = contributed;
	}

	/**
	 * Stores this trigger to the given <code>IMemento</code>
	 * 
	 * @param memento the <code>IMemento</code> to store to
	 */
	public void save(IMemento memento) {
		// The contributed flag is not written, and loadFrom leaves it false.
		memento.putString(PREF_ID, fId);
		memento.putString(PREF_CATEGORYID, fCategoryId);
		memento.putString(PREF_TYPEID, fTypeId);
		memento.putString(PREF_NAME, fName);
		memento.putString(PREF_NOTIFIER_ID, fNotifierId);
		memento.putString(PREF_TEXT_FILTER, fTextFilter);
		memento.putInteger(PREF_MIN_PRIORITY, fMinPriority);
		memento.putBoolean(PREF_SHOW_INFO, fShowInfo);
		memento.putBoolean(PREF_SHOW_WARNING, fShowWarning);
		memento.putBoolean(PREF_SHOW_ERROR, fShowError);
		memento.putBoolean(PREF_ENABLED, fEnabled);
	}

	/**
	 * Merges the content of the given trigger with this trigger.
	 * 
	 * @param trigger the trigger to merge with
	 */
	public void merge(NotificationTrigger trigger) {
		// Everything except the id and the contributed flag is taken over. Category, type, name
		// and notifier feed hashCode, so a trigger held in a hash-based collection must be removed
		// before merging and added again afterwards.
		Assert.isTrue(fId.equals(trigger.getId()));
		fName = trigger.getName();
		fNotifierId = trigger.getNotifierId();
		fCategoryId = trigger.getCategory();
		fTypeId = trigger.getType();
		fTextFilter = trigger.getTextFilter();
		fEnabled = trigger.isEnabled();
		fShowInfo = trigger.isShowInfo();
		fShowWarning = trigger.isShowWarning();
		fShowError = trigger.isShowError();
		fMinPriority = trigger.getMinPriority();
	}

	/**
	 * Indicates if the given trigger is identical to this trigger.
	 * 
	 * @param trigger the trigger to compare
	 * @return <code>true</code> if the given trigger is identical to this trigger
	 */
	public boolean isIdenticalTo(NotificationTrigger trigger) {
		// This compares every saved setting, unlike equals. Neither method compares the
		// contributed flag.
		Assert.isTrue(fId.equals(trigger.getId()));
		if (!fCategoryId.equals(trigger.getCategory())) {
			return false;
		}
		if (!fTypeId.equals(trigger.getType())) {
			return false;
		}
		if (fName == null) {
			if (trigger.fName != null) {
				return false;
			}
		} else if (!fName.equals(trigger.fName)) {
			return false;
		}
		if (!fNotifierId.equals(trigger.getNotifierId())) {
			return false;
		}
		if (fTextFilter == null) {
			if (trigger.getTextFilter() != null) {
				return false;
			}
		} else if (!fTextFilter.equals(trigger.getTextFilter())) {
			return false;
		}
		if (fMinPriority != trigger.getMinPriority()) {
			return false;
		}
		if (fShowInfo != trigger.isShowInfo()) {
			return false;
		}
		if (fShowWarning != trigger.isShowWarning()) {
			return false;
		}
		if (fShowError != trigger.isShowError()) {
			return false;
		}
		if (fEnabled != trigger.isEnabled()) {
			return false;
		}
		return true;
	}

	/**
	 * @return a new trigger having the same content as this trigger.
	 */
	public NotificationTrigger duplicate() {
		// Unlike save and loadFrom, the copy keeps the contributed flag.
		NotificationTrigger trigger = new NotificationTrigger(fId, fCategoryId, fTypeId, fNotifierId);
		trigger.setName(fName);
		trigger.setTextFilter(fTextFilter);
		trigger.setEnabled(fEnabled);
		trigger.setContributed(fContributed);
		trigger.setShowInfo(fShowInfo);
		trigger.setShowWarning(fShowWarning);
		trigger.setShowError(fShowError);
		trigger.setMinPriority(fMinPriority);
		return trigger;
	}

	/**
	 * Loads the definition of a trigger from the given memento
	 * 
	 * @param memento the <code>IMemento</code> from which to load the trigger's state
	 * @param notifiers all existing notifiers
	 * @return a new <code>NotificationTrigger</code> instance
	 */
	public static NotificationTrigger loadFrom(IMemento memento, Map notifiers) {
		String id = memento.getString(PREF_ID);
		String categoryId = memento.getString(PREF_CATEGORYID);
		String typeId = memento.getString(PREF_TYPEID);
		String name = memento.getString(PREF_NAME);
		String notifierId = memento.getString(PREF_NOTIFIER_ID);
		String textFilter = memento.getString(PREF_TEXT_FILTER);
		boolean matchInfo = memento.getBoolean(PREF_SHOW_INFO);
		boolean matchWarning = memento.getBoolean(PREF_SHOW_WARNING);
		boolean matchError = memento.getBoolean(PREF_SHOW_ERROR);
		int minPriority = 1;
		if (memento.getInteger(PREF_MIN_PRIORITY) != null) {
			minPriority = memento.getInteger(PREF_MIN_PRIORITY).intValue();
		}
		boolean enabled = false;
		if (memento.getBoolean(PREF_ENABLED) != null) {
			enabled = memento.getBoolean(PREF_ENABLED).booleanValue();
		}
		// A null category, type or notifier read from the memento fails the constructor's
		// assertions.
		NotificationTrigger trigger = new NotificationTrigger(id, categoryId, typeId, notifierId);
		trigger.setName(name);
		trigger.setTextFilter(textFilter);
		trigger.setShowInfo(matchInfo);
		trigger.setShowWarning(matchWarning);
		trigger.setShowError(matchError);
		trigger.setMinPriority(minPriority);
		trigger.setEnabled(enabled);
		return trigger;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only category, id, name, notifier and type are hashed, matching equals. Filter,
		// severities, priority and enabled state do not take part.
		result = prime * result + ((fCategoryId == null) ? 0 : fCategoryId.hashCode());
		result = prime * result + ((fId == null) ? 0 : fId.hashCode());
		result = prime * result + ((fName == null) ? 0 : fName.hashCode());
		result = prime * result + ((fNotifierId == null) ? 0 : fNotifierId.hashCode());
		result = prime * result + ((fTypeId == null) ? 0 : fTypeId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NotificationTrigger other = (NotificationTrigger) obj;
		// Triggers that differ only in filter, severities, priority or enabled state are equal
		// here. isIdenticalTo tells them apart.
		if (fCategoryId == null) {
			if (other.fCategoryId != null)
				return false;
		} else if (!fCategoryId.equals(other.fCategoryId))
			return false;
		if (fId == null) {
			if (other.fId != null)
				return false;
		} else if (!fId.equals(other.fId))
			return false;
		if (fName == null) {
			if (other.fName != null)
				return false;
		} else if (!fName.equals(other.fName))
			return false;
		if (fNotifierId == null) {
			if (other.fNotifierId != null)
				return false;
		} else if (!fNotifierId.equals(other.fNotifierId))
			return false;
		if (fTypeId == null) {
			if (other.fTypeId != null)
				return false;
		} else if (!fTypeId.equals(other.fTypeId))
			return false;
		return true;
	}

	/**
	 * Creates and returns a descriptive label based on the trigger's current settings.
	 * This label can be used in UIs.
	 * 
	 * @return a descriptive label based on current settings
	 */
	public String toLabel() {
		// An explicit name replaces the whole generated label.
		if (fName != null) {
			return fName;
		}
		StringBuffer buf = new StringBuffer();

		// severity text
		StringBuffer severity = new StringBuffer();
		if (fShowInfo && fShowWarning && fShowError) {
			severity.append(Messages.NotificationTrigger_TRIGGER_ALL_TYPES);
		} else if (fShowInfo || fShowWarning || fShowError) {
			if (fShowInfo) {
				severity.append(Messages.NotificationTrigger_TRIGGER_INFOS).append(", "); //$NON-NLS-1$
			}
			if (fShowWarning) {
				severity.append(Messages.NotificationTrigger_TRIGGER_WARNINGS).append(", "); //$NON-NLS-1$
			}
			if (fShowError) {
				severity.append(Messages.NotificationTrigger_TRIGGER_ERRORS).append(", "); //$NON-NLS-1$
			}
			// This drops the trailing ", " after the last selected level. For example, info and
			// error give "<infos>, <errors>".
			severity.delete(severity.length() - 2, severity.length());
		}

		// With no severity selected the label is only the disabled text, whatever the filter and
		// notifier.
		if (!fShowError && !fShowWarning && !fShowInfo) {
			return Messages.NotificationTrigger_TRIGGER_DISABLED;
		}

		// inner label regarding filtering
		if (fTextFilter != null && fTextFilter.length() > 0) {
			// A priority outside 1 to 5 adds neither the filter nor the severity text, leaving
			// only the notifier name and the default mark.
			if (fMinPriority == 1) {
				buf.append(NLS.bind(Messages.NotificationTrigger_MATCH_N_ON_M, fTextFilter, severity));
			} else if (fMinPriority == 2) {
				buf.append(NLS.bind(Messages.NotificationTrigger_MATCH_N_ON_M_LOW_PRIO, fTextFilter, severity));
			} else if (fMinPriority == 3) {
				buf.append(NLS.bind(Messages.NotificationTrigger_MATCH_N_ON_M_NORMAL_PRIO, fTextFilter, severity));
			} else if (fMinPriority == 4) {
				buf.append(NLS.bind(Messages.NotificationTrigger_MATCH_N_ON_M_HIGH_PRIO, fTextFilter, severity));
			} else if (fMinPriority == 5) {
				buf.append(NLS.bind(Messages.NotificationTrigger_MATCH_N_ON_M_HIGHEST_PRIO, fTextFilter, severity));
			}
		} else {
			if (fMinPriority == 1) {
				// Level 1 places no restriction, so only the severity list precedes the notifier
				// name.
				buf.append(severity).append(": "); //$NON-NLS-1$
			} else if (fMinPriority == 2) {
				buf.append(NLS.bind(Messages.NotificationTrigger_MATCH_LOW_PRIO, severity));
			} else if (fMinPriority == 3) {
				buf.append(NLS.bind(Messages.NotificationTrigger_MATCH_NORMAL_PRIO, severity));
			} else if (fMinPriority == 4) {
				buf.append(NLS.bind(Messages.NotificationTrigger_MATCH_HIGH_PRIO, severity));
			} else if (fMinPriority == 5) {
				buf.append(NLS.bind(Messages.NotificationTrigger_MATCH_HIGHEST_PRIO, severity));
			}
		}

		buf.append(NotificationManager.getInstance().getNotifierWithDefault(fNotifierId).getName());
		if (fContributed) {
			buf.append(NLS.bind(" ({0})", Messages.NotificationTrigger_TRIGGER_DEFAULT)); //$NON-NLS-1$
		}
		return buf.toString();
	}

	/**
	 * @return the minimum priority level that matches
	 */
	public int getMinPriority() {
		return fMinPriority;
	}

	/**
	 * @param minPriority the minimum priority to trigger a notification
	 */
	public void setMinPriority(int minPriority) {
		this.fMinPriority = minPriority;
	}
}
