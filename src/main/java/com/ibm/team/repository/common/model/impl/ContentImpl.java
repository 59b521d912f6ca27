/*
 * Describes one stored content through eight single-valued features, each held in a field with its
 * own bit in eSetFlags, so a feature set to zero or null can be told apart from one never set.
 * Every setter and unset method follows one pattern: save the old value and bit, write the new
 * value, then notify listeners if there are any. The reflective eGet, eSet, eUnset and eIsSet
 * route by feature id and pass other ids to the superclass. The last methods derive values from
 * the features: the raw length, the checksum wrapped as a HashCode, and a length estimate after
 * line-delimiter conversion.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.utils.HashCode;

/**
 * A content description: the content is stored with one-byte line delimiters, which are
 * converted when it is read.
 */
public class ContentImpl extends HelperImpl implements Content {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * The UUID and string features start null, so getContentId() returns null until an id is set.
	 */
	protected static final UUID CONTENT_ID_EDEFAULT = null;

	protected UUID contentId = CONTENT_ID_EDEFAULT;

	/**
	 * The masks run from 1 << 0 to 1 << 7, one for each feature in declaration order, so all eight
	 * flags fit in the low byte of eSetFlags.
	 */
	private static final int CONTENT_ID_ESETFLAG = 1 << 0;

	protected static final String CONTENT_TYPE_EDEFAULT = null;

	protected String contentType = CONTENT_TYPE_EDEFAULT;

	private static final int CONTENT_TYPE_ESETFLAG = 1 << 1;

	protected static final String CHARACTER_ENCODING_EDEFAULT = null;

	protected String characterEncoding = CHARACTER_ENCODING_EDEFAULT;

	private static final int CHARACTER_ENCODING_ESETFLAG = 1 << 2;

	/**
	 * Zero is both this default and a valid size, so getContentLength() alone cannot show whether
	 * a length was ever recorded; isSetContentLength can.
	 */
	protected static final long CONTENT_LENGTH_EDEFAULT = 0L;

	protected long contentLength = CONTENT_LENGTH_EDEFAULT;

	private static final int CONTENT_LENGTH_ESETFLAG = 1 << 3;

	protected static final long CHECKSUM_EDEFAULT = 0L;

	protected long checksum = CHECKSUM_EDEFAULT;

	private static final int CHECKSUM_ESETFLAG = 1 << 4;

	/**
	 * With no delimiter kind set, the null default matches no case in getEstimatedConvertedLength,
	 * so the estimate is just the raw length.
	 */
	protected static final LineDelimiter LINE_DELIMITER_EDEFAULT = null;

	protected LineDelimiter lineDelimiter = LINE_DELIMITER_EDEFAULT;

	private static final int LINE_DELIMITER_ESETFLAG = 1 << 5;

	/**
	 * The count is used only in the CRLF case of getEstimatedConvertedLength, where it is added to
	 * the length.
	 */
	protected static final long LINE_DELIMITER_COUNT_EDEFAULT = 0L;

	protected long lineDelimiterCount = LINE_DELIMITER_COUNT_EDEFAULT;

	private static final int LINE_DELIMITER_COUNT_ESETFLAG = 1 << 6;

	protected static final UUID DELTA_PREDECESSOR_EDEFAULT = null;

	protected UUID deltaPredecessor = DELTA_PREDECESSOR_EDEFAULT;

	private static final int DELTA_PREDECESSOR_ESETFLAG = 1 << 7;

	/**
	 * Field initializers run after this returns, so every numeric feature starts at 0L, every
	 * reference feature starts at null, and all bits are clear.
	 */
	protected ContentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// The ids that the reflective switches below test are this package's CONTENT__ constants.
		return RepositoryPackage.Literals.CONTENT;
	}

	public UUID getContentId() {
		return contentId;
	}

	/**
	 * The old value and bit are read before the write; the notification's last argument is true
	 * only when this call moves the id from unset to set.
	 */
	public void setContentId(UUID newValue) {
		UUID old = contentId;
		contentId = newValue;
		boolean oldESet = (eSetFlags & CONTENT_ID_ESETFLAG) != 0;
		eSetFlags |= CONTENT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTENT__CONTENT_ID, old, contentId, !oldESet));
	}

	/**
	 * Clears the bit and restores null even if no id was ever set; the UNSET notification then
	 * carries false.
	 */
	public void unsetContentId() {
		UUID old = contentId;
		boolean oldESet = (eSetFlags & CONTENT_ID_ESETFLAG) != 0;
		contentId = CONTENT_ID_EDEFAULT;
		eSetFlags &= ~CONTENT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTENT__CONTENT_ID, old, CONTENT_ID_EDEFAULT, oldESet));
	}

	public boolean isSetContentId() {
		return (eSetFlags & CONTENT_ID_ESETFLAG) != 0;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String newValue) {
		String old = contentType;
		contentType = newValue;
		boolean oldESet = (eSetFlags & CONTENT_TYPE_ESETFLAG) != 0;
		eSetFlags |= CONTENT_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTENT__CONTENT_TYPE, old, contentType, !oldESet));
	}

	public void unsetContentType() {
		String old = contentType;
		boolean oldESet = (eSetFlags & CONTENT_TYPE_ESETFLAG) != 0;
		contentType = CONTENT_TYPE_EDEFAULT;
		eSetFlags &= ~CONTENT_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTENT__CONTENT_TYPE, old, CONTENT_TYPE_EDEFAULT, oldESet));
	}

	public boolean isSetContentType() {
		return (eSetFlags & CONTENT_TYPE_ESETFLAG) != 0;
	}

	public String getCharacterEncoding() {
		return characterEncoding;
	}

	public void setCharacterEncoding(String newValue) {
		String old = characterEncoding;
		characterEncoding = newValue;
		boolean oldESet = (eSetFlags & CHARACTER_ENCODING_ESETFLAG) != 0;
		eSetFlags |= CHARACTER_ENCODING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTENT__CHARACTER_ENCODING, old, characterEncoding, !oldESet));
	}

	public void unsetCharacterEncoding() {
		String old = characterEncoding;
		boolean oldESet = (eSetFlags & CHARACTER_ENCODING_ESETFLAG) != 0;
		characterEncoding = CHARACTER_ENCODING_EDEFAULT;
		eSetFlags &= ~CHARACTER_ENCODING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTENT__CHARACTER_ENCODING, old, CHARACTER_ENCODING_EDEFAULT, oldESet));
	}

	public boolean isSetCharacterEncoding() {
		return (eSetFlags & CHARACTER_ENCODING_ESETFLAG) != 0;
	}

	public long getContentLength() {
		return contentLength;
	}

	/**
	 * Any long is stored as given, negatives included; nothing here compares it with the delimiter
	 * count.
	 */
	public void setContentLength(long newValue) {
		long old = contentLength;
		contentLength = newValue;
		boolean oldESet = (eSetFlags & CONTENT_LENGTH_ESETFLAG) != 0;
		eSetFlags |= CONTENT_LENGTH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTENT__CONTENT_LENGTH, old, contentLength, !oldESet));
	}

	public void unsetContentLength() {
		long old = contentLength;
		boolean oldESet = (eSetFlags & CONTENT_LENGTH_ESETFLAG) != 0;
		contentLength = CONTENT_LENGTH_EDEFAULT;
		eSetFlags &= ~CONTENT_LENGTH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTENT__CONTENT_LENGTH, old, CONTENT_LENGTH_EDEFAULT, oldESet));
	}

	public boolean isSetContentLength() {
		return (eSetFlags & CONTENT_LENGTH_ESETFLAG) != 0;
	}

	public long getChecksum() {
		return checksum;
	}

	/**
	 * The checksum is kept as a raw long; getRawHashCode wraps it when it is read.
	 */
	public void setChecksum(long newValue) {
		long old = checksum;
		checksum = newValue;
		boolean oldESet = (eSetFlags & CHECKSUM_ESETFLAG) != 0;
		eSetFlags |= CHECKSUM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTENT__CHECKSUM, old, checksum, !oldESet));
	}

	public void unsetChecksum() {
		long old = checksum;
		boolean oldESet = (eSetFlags & CHECKSUM_ESETFLAG) != 0;
		checksum = CHECKSUM_EDEFAULT;
		eSetFlags &= ~CHECKSUM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTENT__CHECKSUM, old, CHECKSUM_EDEFAULT, oldESet));
	}

	public boolean isSetChecksum() {
		return (eSetFlags & CHECKSUM_ESETFLAG) != 0;
	}

	public LineDelimiter getLineDelimiter() {
		return lineDelimiter;
	}

	/**
	 * LINE_DELIMITER_PLATFORM is stored as it is, not resolved here; it becomes a concrete
	 * delimiter only inside getEstimatedConvertedLength.
	 */
	public void setLineDelimiter(LineDelimiter newValue) {
		LineDelimiter old = lineDelimiter;
		lineDelimiter = newValue;
		boolean oldESet = (eSetFlags & LINE_DELIMITER_ESETFLAG) != 0;
		eSetFlags |= LINE_DELIMITER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTENT__LINE_DELIMITER, old, lineDelimiter, !oldESet));
	}

	public void unsetLineDelimiter() {
		LineDelimiter old = lineDelimiter;
		boolean oldESet = (eSetFlags & LINE_DELIMITER_ESETFLAG) != 0;
		lineDelimiter = LINE_DELIMITER_EDEFAULT;
		eSetFlags &= ~LINE_DELIMITER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTENT__LINE_DELIMITER, old, LINE_DELIMITER_EDEFAULT, oldESet));
	}

	public boolean isSetLineDelimiter() {
		return (eSetFlags & LINE_DELIMITER_ESETFLAG) != 0;
	}

	public long getLineDelimiterCount() {
		return lineDelimiterCount;
	}

	/**
	 * Used together with the length: under CRLF each counted delimiter adds one byte to the
	 * estimate.
	 */
	public void setLineDelimiterCount(long newValue) {
		long old = lineDelimiterCount;
		lineDelimiterCount = newValue;
		boolean oldESet = (eSetFlags & LINE_DELIMITER_COUNT_ESETFLAG) != 0;
		eSetFlags |= LINE_DELIMITER_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTENT__LINE_DELIMITER_COUNT, old, lineDelimiterCount, !oldESet));
	}

	public void unsetLineDelimiterCount() {
		long old = lineDelimiterCount;
		boolean oldESet = (eSetFlags & LINE_DELIMITER_COUNT_ESETFLAG) != 0;
		lineDelimiterCount = LINE_DELIMITER_COUNT_EDEFAULT;
		eSetFlags &= ~LINE_DELIMITER_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTENT__LINE_DELIMITER_COUNT, old, LINE_DELIMITER_COUNT_EDEFAULT, oldESet));
	}

	public boolean isSetLineDelimiterCount() {
		return (eSetFlags & LINE_DELIMITER_COUNT_ESETFLAG) != 0;
	}

	public UUID getDeltaPredecessor() {
		return deltaPredecessor;
	}

	/**
	 * Only an id is stored; nothing here checks that it names any existing content.
	 */
	public void setDeltaPredecessor(UUID newValue) {
		UUID old = deltaPredecessor;
		deltaPredecessor = newValue;
		boolean oldESet = (eSetFlags & DELTA_PREDECESSOR_ESETFLAG) != 0;
		eSetFlags |= DELTA_PREDECESSOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTENT__DELTA_PREDECESSOR, old, deltaPredecessor, !oldESet));
	}

	public void unsetDeltaPredecessor() {
		UUID old = deltaPredecessor;
		boolean oldESet = (eSetFlags & DELTA_PREDECESSOR_ESETFLAG) != 0;
		deltaPredecessor = DELTA_PREDECESSOR_EDEFAULT;
		eSetFlags &= ~DELTA_PREDECESSOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTENT__DELTA_PREDECESSOR, old, DELTA_PREDECESSOR_EDEFAULT, oldESet));
	}

	public boolean isSetDeltaPredecessor() {
		return (eSetFlags & DELTA_PREDECESSOR_ESETFLAG) != 0;
	}

	/**
	 * The three long features come back autoboxed as Long, so eGet never returns null for them: an
	 * unset checksum reads as 0L.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.CONTENT__CONTENT_ID:
			return getContentId();
		case RepositoryPackage.CONTENT__CONTENT_TYPE:
			return getContentType();
		case RepositoryPackage.CONTENT__CHARACTER_ENCODING:
			return getCharacterEncoding();
		case RepositoryPackage.CONTENT__CONTENT_LENGTH:
			return getContentLength();
		case RepositoryPackage.CONTENT__CHECKSUM:
			return getChecksum();
		case RepositoryPackage.CONTENT__LINE_DELIMITER:
			return getLineDelimiter();
		case RepositoryPackage.CONTENT__LINE_DELIMITER_COUNT:
			return getLineDelimiterCount();
		case RepositoryPackage.CONTENT__DELTA_PREDECESSOR:
			return getDeltaPredecessor();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * The three long features expect a Long. The cast and longValue() make an Integer throw
	 * ClassCastException and a null throw NullPointerException, in both cases before any field
	 * changes.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.CONTENT__CONTENT_ID:
			setContentId((UUID) newValue);
			return;
		case RepositoryPackage.CONTENT__CONTENT_TYPE:
			setContentType((String) newValue);
			return;
		case RepositoryPackage.CONTENT__CHARACTER_ENCODING:
			setCharacterEncoding((String) newValue);
			return;
		case RepositoryPackage.CONTENT__CONTENT_LENGTH:
			setContentLength(((Long) newValue).longValue());
			return;
		case RepositoryPackage.CONTENT__CHECKSUM:
			setChecksum(((Long) newValue).longValue());
			return;
		case RepositoryPackage.CONTENT__LINE_DELIMITER:
			setLineDelimiter((LineDelimiter) newValue);
			return;
		case RepositoryPackage.CONTENT__LINE_DELIMITER_COUNT:
			setLineDelimiterCount(((Long) newValue).longValue());
			return;
		case RepositoryPackage.CONTENT__DELTA_PREDECESSOR:
			setDeltaPredecessor((UUID) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case restores one feature's default and clears its bit; any id not listed goes to the
	 * superclass.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.CONTENT__CONTENT_ID:
			unsetContentId();
			return;
		case RepositoryPackage.CONTENT__CONTENT_TYPE:
			unsetContentType();
			return;
		case RepositoryPackage.CONTENT__CHARACTER_ENCODING:
			unsetCharacterEncoding();
			return;
		case RepositoryPackage.CONTENT__CONTENT_LENGTH:
			unsetContentLength();
			return;
		case RepositoryPackage.CONTENT__CHECKSUM:
			unsetChecksum();
			return;
		case RepositoryPackage.CONTENT__LINE_DELIMITER:
			unsetLineDelimiter();
			return;
		case RepositoryPackage.CONTENT__LINE_DELIMITER_COUNT:
			unsetLineDelimiterCount();
			return;
		case RepositoryPackage.CONTENT__DELTA_PREDECESSOR:
			unsetDeltaPredecessor();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reads the bits, so a length that was explicitly set to 0 reports true here.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.CONTENT__CONTENT_ID:
			return isSetContentId();
		case RepositoryPackage.CONTENT__CONTENT_TYPE:
			return isSetContentType();
		case RepositoryPackage.CONTENT__CHARACTER_ENCODING:
			return isSetCharacterEncoding();
		case RepositoryPackage.CONTENT__CONTENT_LENGTH:
			return isSetContentLength();
		case RepositoryPackage.CONTENT__CHECKSUM:
			return isSetChecksum();
		case RepositoryPackage.CONTENT__LINE_DELIMITER:
			return isSetLineDelimiter();
		case RepositoryPackage.CONTENT__LINE_DELIMITER_COUNT:
			return isSetLineDelimiterCount();
		case RepositoryPackage.CONTENT__DELTA_PREDECESSOR:
			return isSetDeltaPredecessor();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the inherited text. Otherwise a length set to 0 prints as
		// contentLength: 0, while a length never set prints as <unset>.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (contentId: "); //$NON-NLS-1$
		if ((eSetFlags & CONTENT_ID_ESETFLAG) != 0) result.append(contentId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", contentType: "); //$NON-NLS-1$
		if ((eSetFlags & CONTENT_TYPE_ESETFLAG) != 0) result.append(contentType); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", characterEncoding: "); //$NON-NLS-1$
		if ((eSetFlags & CHARACTER_ENCODING_ESETFLAG) != 0) result.append(characterEncoding); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", contentLength: "); //$NON-NLS-1$
		if ((eSetFlags & CONTENT_LENGTH_ESETFLAG) != 0) result.append(contentLength); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", checksum: "); //$NON-NLS-1$
		if ((eSetFlags & CHECKSUM_ESETFLAG) != 0) result.append(checksum); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", lineDelimiter: "); //$NON-NLS-1$
		if ((eSetFlags & LINE_DELIMITER_ESETFLAG) != 0) result.append(lineDelimiter); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", lineDelimiterCount: "); //$NON-NLS-1$
		if ((eSetFlags & LINE_DELIMITER_COUNT_ESETFLAG) != 0) result.append(lineDelimiterCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", deltaPredecessor: "); //$NON-NLS-1$
		if ((eSetFlags & DELTA_PREDECESSOR_ESETFLAG) != 0) result.append(deltaPredecessor); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	/**
	 * The stored length with no delimiter conversion; if the length was never set this is 0.
	 */
	public long getRawLength() {
		return getContentLength();
	}

	/**
	 * Builds a new HashCode from the stored checksum on every call; an unset checksum gives a
	 * HashCode built from 0.
	 */
	public HashCode getRawHashCode() {
		return new HashCode(getChecksum());
	}

	/**
	 * The length after the line delimiters are converted to this content's delimiter: a CRLF
	 * delimiter adds one byte a line.
	 */
	public long getEstimatedConvertedLength() {
		// Example: a length of 100 with 10 delimiters gives 110 under CRLF and 100 under any other
		// kind or under none.
		LineDelimiter delimiter = getLineDelimiter();
		// PLATFORM is resolved through LineDelimiter.getPlatformDelimiter, so the same content can
		// give different estimates on different platforms.
		if (delimiter == LineDelimiter.LINE_DELIMITER_PLATFORM) {
			delimiter = LineDelimiter.getPlatformDelimiter();
		}
		// The comparison uses ==, so only the CRLF constant itself, either stored or resolved from
		// PLATFORM, adds the count; null or any other delimiter leaves the length unchanged.
		if (delimiter == LineDelimiter.LINE_DELIMITER_CRLF) {
			return getContentLength() + getLineDelimiterCount();
		}
		return getContentLength();
	}

}
