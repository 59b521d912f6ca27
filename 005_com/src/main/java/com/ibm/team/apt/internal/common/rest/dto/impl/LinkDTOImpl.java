package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.EndPointDescriptorDTO;
import com.ibm.team.apt.internal.common.rest.dto.LinkDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class LinkDTOImpl extends UIItemDTOImpl implements LinkDTO {

	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getLinkType() <em>Link Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLinkType()
	 * @generated
	 * @ordered
	 */
	protected static final String LINK_TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLinkType() <em>Link Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLinkType()
	 * @generated
	 * @ordered
	 */
	protected String linkType = LINK_TYPE_EDEFAULT;

	/**
	 * The flag representing whether the Link Type attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int LINK_TYPE_ESETFLAG = 1 << 7;

	/**
	 * The default value of the '{@link #getSourceComment() <em>Source Comment</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSourceComment()
	 * @generated
	 * @ordered
	 */
	protected static final String SOURCE_COMMENT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSourceComment() <em>Source Comment</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSourceComment()
	 * @generated
	 * @ordered
	 */
	protected String sourceComment = SOURCE_COMMENT_EDEFAULT;

	/**
	 * The flag representing whether the Source Comment attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SOURCE_COMMENT_ESETFLAG = 1 << 8;

	/**
	 * The default value of the '{@link #getTargetComment() <em>Target Comment</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTargetComment()
	 * @generated
	 * @ordered
	 */
	protected static final String TARGET_COMMENT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTargetComment() <em>Target Comment</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTargetComment()
	 * @generated
	 * @ordered
	 */
	protected String targetComment = TARGET_COMMENT_EDEFAULT;

	/**
	 * The flag representing whether the Target Comment attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TARGET_COMMENT_ESETFLAG = 1 << 9;

	/**
	 * The default value of the '{@link #getSourceIconUrl() <em>Source Icon Url</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSourceIconUrl()
	 * @generated
	 * @ordered
	 */
	protected static final String SOURCE_ICON_URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSourceIconUrl() <em>Source Icon Url</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSourceIconUrl()
	 * @generated
	 * @ordered
	 */
	protected String sourceIconUrl = SOURCE_ICON_URL_EDEFAULT;

	/**
	 * The flag representing whether the Source Icon Url attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SOURCE_ICON_URL_ESETFLAG = 1 << 10;

	/**
	 * The default value of the '{@link #getTargetIconUrl() <em>Target Icon Url</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTargetIconUrl()
	 * @generated
	 * @ordered
	 */
	protected static final String TARGET_ICON_URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTargetIconUrl() <em>Target Icon Url</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTargetIconUrl()
	 * @generated
	 * @ordered
	 */
	protected String targetIconUrl = TARGET_ICON_URL_EDEFAULT;

	/**
	 * The flag representing whether the Target Icon Url attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TARGET_ICON_URL_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getSourceUri() <em>Source Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSourceUri()
	 * @generated
	 * @ordered
	 */
	protected static final String SOURCE_URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSourceUri() <em>Source Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSourceUri()
	 * @generated
	 * @ordered
	 */
	protected String sourceUri = SOURCE_URI_EDEFAULT;

	/**
	 * The flag representing whether the Source Uri attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SOURCE_URI_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getTargetUri() <em>Target Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTargetUri()
	 * @generated
	 * @ordered
	 */
	protected static final String TARGET_URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTargetUri() <em>Target Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTargetUri()
	 * @generated
	 * @ordered
	 */
	protected String targetUri = TARGET_URI_EDEFAULT;

	/**
	 * The flag representing whether the Target Uri attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TARGET_URI_ESETFLAG = 1 << 13;

	/**
	 * The default value of the '{@link #getSourceItem() <em>Source Item</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSourceItem()
	 * @generated
	 * @ordered
	 */
	protected static final String SOURCE_ITEM_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSourceItem() <em>Source Item</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSourceItem()
	 * @generated
	 * @ordered
	 */
	protected String sourceItem = SOURCE_ITEM_EDEFAULT;

	/**
	 * The flag representing whether the Source Item attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SOURCE_ITEM_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #getTargetItem() <em>Target Item</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTargetItem()
	 * @generated
	 * @ordered
	 */
	protected static final String TARGET_ITEM_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTargetItem() <em>Target Item</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTargetItem()
	 * @generated
	 * @ordered
	 */
	protected String targetItem = TARGET_ITEM_EDEFAULT;

	/**
	 * The flag representing whether the Target Item attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TARGET_ITEM_ESETFLAG = 1 << 15;

	/**
	 * The cached value of the '{@link #getSourceEndPoint() <em>Source End Point</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSourceEndPoint()
	 * @generated
	 * @ordered
	 */
	protected EndPointDescriptorDTO sourceEndPoint;

	/**
	 * The flag representing whether the Source End Point reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SOURCE_END_POINT_ESETFLAG = 1 << 16;

	/**
	 * The cached value of the '{@link #getTargetEndPoint() <em>Target End Point</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTargetEndPoint()
	 * @generated
	 * @ordered
	 */
	protected EndPointDescriptorDTO targetEndPoint;

	/**
	 * The flag representing whether the Target End Point reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TARGET_END_POINT_ESETFLAG = 1 << 17;

	/**
	 * Offset correction. Make sure that the {@link LinkDTO} features start at
	 * correct index.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	private static final int EOFFSET_CORRECTION = RestPackage.Literals.LINK_DTO.getFeatureID(RestPackage.Literals.LINK_DTO__LINK_TYPE) - 7;

	protected LinkDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RestPackage.Literals.LINK_DTO;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String newLinkType) {
		String oldLinkType = linkType;
		linkType = newLinkType;
		boolean oldLinkTypeESet = (ALL_FLAGS & LINK_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= LINK_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldLinkType, linkType, !oldLinkTypeESet));
	}

	public void unsetLinkType() {
		String oldLinkType = linkType;
		boolean oldLinkTypeESet = (ALL_FLAGS & LINK_TYPE_ESETFLAG) != 0;
		linkType = LINK_TYPE_EDEFAULT;
		ALL_FLAGS &= ~LINK_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldLinkType, LINK_TYPE_EDEFAULT, oldLinkTypeESet));
	}

	public boolean isSetLinkType() {
		if ((ALL_FLAGS & LINK_TYPE_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getSourceComment() {
		return sourceComment;
	}

	public void setSourceComment(String newSourceComment) {
		String oldSourceComment = sourceComment;
		sourceComment = newSourceComment;
		boolean oldSourceCommentESet = (ALL_FLAGS & SOURCE_COMMENT_ESETFLAG) != 0;
		ALL_FLAGS |= SOURCE_COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldSourceComment, sourceComment, !oldSourceCommentESet));
	}

	public void unsetSourceComment() {
		String oldSourceComment = sourceComment;
		boolean oldSourceCommentESet = (ALL_FLAGS & SOURCE_COMMENT_ESETFLAG) != 0;
		sourceComment = SOURCE_COMMENT_EDEFAULT;
		ALL_FLAGS &= ~SOURCE_COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldSourceComment, SOURCE_COMMENT_EDEFAULT, oldSourceCommentESet));
	}

	public boolean isSetSourceComment() {
		if ((ALL_FLAGS & SOURCE_COMMENT_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getTargetComment() {
		return targetComment;
	}

	public void setTargetComment(String newTargetComment) {
		String oldTargetComment = targetComment;
		targetComment = newTargetComment;
		boolean oldTargetCommentESet = (ALL_FLAGS & TARGET_COMMENT_ESETFLAG) != 0;
		ALL_FLAGS |= TARGET_COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9 + EOFFSET_CORRECTION, oldTargetComment, targetComment, !oldTargetCommentESet));
	}

	public void unsetTargetComment() {
		String oldTargetComment = targetComment;
		boolean oldTargetCommentESet = (ALL_FLAGS & TARGET_COMMENT_ESETFLAG) != 0;
		targetComment = TARGET_COMMENT_EDEFAULT;
		ALL_FLAGS &= ~TARGET_COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9 + EOFFSET_CORRECTION, oldTargetComment, TARGET_COMMENT_EDEFAULT, oldTargetCommentESet));
	}

	public boolean isSetTargetComment() {
		if ((ALL_FLAGS & TARGET_COMMENT_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getSourceIconUrl() {
		return sourceIconUrl;
	}

	public void setSourceIconUrl(String newSourceIconUrl) {
		String oldSourceIconUrl = sourceIconUrl;
		sourceIconUrl = newSourceIconUrl;
		boolean oldSourceIconUrlESet = (ALL_FLAGS & SOURCE_ICON_URL_ESETFLAG) != 0;
		ALL_FLAGS |= SOURCE_ICON_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10 + EOFFSET_CORRECTION, oldSourceIconUrl, sourceIconUrl, !oldSourceIconUrlESet));
	}

	public void unsetSourceIconUrl() {
		String oldSourceIconUrl = sourceIconUrl;
		boolean oldSourceIconUrlESet = (ALL_FLAGS & SOURCE_ICON_URL_ESETFLAG) != 0;
		sourceIconUrl = SOURCE_ICON_URL_EDEFAULT;
		ALL_FLAGS &= ~SOURCE_ICON_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10 + EOFFSET_CORRECTION, oldSourceIconUrl, SOURCE_ICON_URL_EDEFAULT, oldSourceIconUrlESet));
	}

	public boolean isSetSourceIconUrl() {
		if ((ALL_FLAGS & SOURCE_ICON_URL_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getTargetIconUrl() {
		return targetIconUrl;
	}

	public void setTargetIconUrl(String newTargetIconUrl) {
		String oldTargetIconUrl = targetIconUrl;
		targetIconUrl = newTargetIconUrl;
		boolean oldTargetIconUrlESet = (ALL_FLAGS & TARGET_ICON_URL_ESETFLAG) != 0;
		ALL_FLAGS |= TARGET_ICON_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 11 + EOFFSET_CORRECTION, oldTargetIconUrl, targetIconUrl, !oldTargetIconUrlESet));
	}

	public void unsetTargetIconUrl() {
		String oldTargetIconUrl = targetIconUrl;
		boolean oldTargetIconUrlESet = (ALL_FLAGS & TARGET_ICON_URL_ESETFLAG) != 0;
		targetIconUrl = TARGET_ICON_URL_EDEFAULT;
		ALL_FLAGS &= ~TARGET_ICON_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 11 + EOFFSET_CORRECTION, oldTargetIconUrl, TARGET_ICON_URL_EDEFAULT, oldTargetIconUrlESet));
	}

	public boolean isSetTargetIconUrl() {
		if ((ALL_FLAGS & TARGET_ICON_URL_ESETFLAG) != 0)
			return true;
		return false;
	}

	public EndPointDescriptorDTO getSourceEndPoint() {
		if (sourceEndPoint != null && ((EObject)sourceEndPoint).eIsProxy()) {
			InternalEObject oldSourceEndPoint = (InternalEObject)sourceEndPoint;
			sourceEndPoint = (EndPointDescriptorDTO)eResolveProxy(oldSourceEndPoint);
			if (sourceEndPoint != oldSourceEndPoint) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 16 + EOFFSET_CORRECTION, oldSourceEndPoint, sourceEndPoint));
			}
		}
		return sourceEndPoint;
	}

	public EndPointDescriptorDTO basicGetSourceEndPoint() {
		return sourceEndPoint;
	}

	public void setSourceEndPoint(EndPointDescriptorDTO newSourceEndPoint) {
		EndPointDescriptorDTO oldSourceEndPoint = sourceEndPoint;
		sourceEndPoint = newSourceEndPoint;
		boolean oldSourceEndPointESet = (ALL_FLAGS & SOURCE_END_POINT_ESETFLAG) != 0;
		ALL_FLAGS |= SOURCE_END_POINT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 16 + EOFFSET_CORRECTION, oldSourceEndPoint, sourceEndPoint, !oldSourceEndPointESet));
	}

	public void unsetSourceEndPoint() {
		EndPointDescriptorDTO oldSourceEndPoint = sourceEndPoint;
		boolean oldSourceEndPointESet = (ALL_FLAGS & SOURCE_END_POINT_ESETFLAG) != 0;
		sourceEndPoint = null;
		ALL_FLAGS &= ~SOURCE_END_POINT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 16 + EOFFSET_CORRECTION, oldSourceEndPoint, null, oldSourceEndPointESet));
	}

	public boolean isSetSourceEndPoint() {
		if ((ALL_FLAGS & SOURCE_END_POINT_ESETFLAG) != 0)
			return true;
		return false;
	}

	public EndPointDescriptorDTO getTargetEndPoint() {
		if (targetEndPoint != null && ((EObject)targetEndPoint).eIsProxy()) {
			InternalEObject oldTargetEndPoint = (InternalEObject)targetEndPoint;
			targetEndPoint = (EndPointDescriptorDTO)eResolveProxy(oldTargetEndPoint);
			if (targetEndPoint != oldTargetEndPoint) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 17 + EOFFSET_CORRECTION, oldTargetEndPoint, targetEndPoint));
			}
		}
		return targetEndPoint;
	}

	public EndPointDescriptorDTO basicGetTargetEndPoint() {
		return targetEndPoint;
	}

	public void setTargetEndPoint(EndPointDescriptorDTO newTargetEndPoint) {
		EndPointDescriptorDTO oldTargetEndPoint = targetEndPoint;
		targetEndPoint = newTargetEndPoint;
		boolean oldTargetEndPointESet = (ALL_FLAGS & TARGET_END_POINT_ESETFLAG) != 0;
		ALL_FLAGS |= TARGET_END_POINT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldTargetEndPoint, targetEndPoint, !oldTargetEndPointESet));
	}

	public void unsetTargetEndPoint() {
		EndPointDescriptorDTO oldTargetEndPoint = targetEndPoint;
		boolean oldTargetEndPointESet = (ALL_FLAGS & TARGET_END_POINT_ESETFLAG) != 0;
		targetEndPoint = null;
		ALL_FLAGS &= ~TARGET_END_POINT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldTargetEndPoint, null, oldTargetEndPointESet));
	}

	public boolean isSetTargetEndPoint() {
		if ((ALL_FLAGS & TARGET_END_POINT_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getSourceUri() {
		return sourceUri;
	}

	public void setSourceUri(String newSourceUri) {
		String oldSourceUri = sourceUri;
		sourceUri = newSourceUri;
		boolean oldSourceUriESet = (ALL_FLAGS & SOURCE_URI_ESETFLAG) != 0;
		ALL_FLAGS |= SOURCE_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 12 + EOFFSET_CORRECTION, oldSourceUri, sourceUri, !oldSourceUriESet));
	}

	public void unsetSourceUri() {
		String oldSourceUri = sourceUri;
		boolean oldSourceUriESet = (ALL_FLAGS & SOURCE_URI_ESETFLAG) != 0;
		sourceUri = SOURCE_URI_EDEFAULT;
		ALL_FLAGS &= ~SOURCE_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 12 + EOFFSET_CORRECTION, oldSourceUri, SOURCE_URI_EDEFAULT, oldSourceUriESet));
	}

	public boolean isSetSourceUri() {
		if ((ALL_FLAGS & SOURCE_URI_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getTargetUri() {
		return targetUri;
	}

	public void setTargetUri(String newTargetUri) {
		String oldTargetUri = targetUri;
		targetUri = newTargetUri;
		boolean oldTargetUriESet = (ALL_FLAGS & TARGET_URI_ESETFLAG) != 0;
		ALL_FLAGS |= TARGET_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 13 + EOFFSET_CORRECTION, oldTargetUri, targetUri, !oldTargetUriESet));
	}

	public void unsetTargetUri() {
		String oldTargetUri = targetUri;
		boolean oldTargetUriESet = (ALL_FLAGS & TARGET_URI_ESETFLAG) != 0;
		targetUri = TARGET_URI_EDEFAULT;
		ALL_FLAGS &= ~TARGET_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 13 + EOFFSET_CORRECTION, oldTargetUri, TARGET_URI_EDEFAULT, oldTargetUriESet));
	}

	public boolean isSetTargetUri() {
		if ((ALL_FLAGS & TARGET_URI_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getSourceItem() {
		return sourceItem;
	}

	public void setSourceItem(String newSourceItem) {
		String oldSourceItem = sourceItem;
		sourceItem = newSourceItem;
		boolean oldSourceItemESet = (ALL_FLAGS & SOURCE_ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= SOURCE_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 14 + EOFFSET_CORRECTION, oldSourceItem, sourceItem, !oldSourceItemESet));
	}

	public void unsetSourceItem() {
		String oldSourceItem = sourceItem;
		boolean oldSourceItemESet = (ALL_FLAGS & SOURCE_ITEM_ESETFLAG) != 0;
		sourceItem = SOURCE_ITEM_EDEFAULT;
		ALL_FLAGS &= ~SOURCE_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 14 + EOFFSET_CORRECTION, oldSourceItem, SOURCE_ITEM_EDEFAULT, oldSourceItemESet));
	}

	public boolean isSetSourceItem() {
		if ((ALL_FLAGS & SOURCE_ITEM_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getTargetItem() {
		return targetItem;
	}

	public void setTargetItem(String newTargetItem) {
		String oldTargetItem = targetItem;
		targetItem = newTargetItem;
		boolean oldTargetItemESet = (ALL_FLAGS & TARGET_ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= TARGET_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 15 + EOFFSET_CORRECTION, oldTargetItem, targetItem, !oldTargetItemESet));
	}

	public void unsetTargetItem() {
		String oldTargetItem = targetItem;
		boolean oldTargetItemESet = (ALL_FLAGS & TARGET_ITEM_ESETFLAG) != 0;
		targetItem = TARGET_ITEM_EDEFAULT;
		ALL_FLAGS &= ~TARGET_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 15 + EOFFSET_CORRECTION, oldTargetItem, TARGET_ITEM_EDEFAULT, oldTargetItemESet));
	}

	public boolean isSetTargetItem() {
		if ((ALL_FLAGS & TARGET_ITEM_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				return getLinkType();
			case 8:
				return getSourceComment();
			case 9:
				return getTargetComment();
			case 10:
				return getSourceIconUrl();
			case 11:
				return getTargetIconUrl();
			case 12:
				return getSourceUri();
			case 13:
				return getTargetUri();
			case 14:
				return getSourceItem();
			case 15:
				return getTargetItem();
			case 16:
				if (resolve) return getSourceEndPoint();
				return basicGetSourceEndPoint();
			case 17:
				if (resolve) return getTargetEndPoint();
				return basicGetTargetEndPoint();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				setLinkType((String)newValue);
				return;
			case 8:
				setSourceComment((String)newValue);
				return;
			case 9:
				setTargetComment((String)newValue);
				return;
			case 10:
				setSourceIconUrl((String)newValue);
				return;
			case 11:
				setTargetIconUrl((String)newValue);
				return;
			case 12:
				setSourceUri((String)newValue);
				return;
			case 13:
				setTargetUri((String)newValue);
				return;
			case 14:
				setSourceItem((String)newValue);
				return;
			case 15:
				setTargetItem((String)newValue);
				return;
			case 16:
				setSourceEndPoint((EndPointDescriptorDTO)newValue);
				return;
			case 17:
				setTargetEndPoint((EndPointDescriptorDTO)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				unsetLinkType();
				return;
			case 8:
				unsetSourceComment();
				return;
			case 9:
				unsetTargetComment();
				return;
			case 10:
				unsetSourceIconUrl();
				return;
			case 11:
				unsetTargetIconUrl();
				return;
			case 12:
				unsetSourceUri();
				return;
			case 13:
				unsetTargetUri();
				return;
			case 14:
				unsetSourceItem();
				return;
			case 15:
				unsetTargetItem();
				return;
			case 16:
				unsetSourceEndPoint();
				return;
			case 17:
				unsetTargetEndPoint();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				return isSetLinkType();
			case 8:
				return isSetSourceComment();
			case 9:
				return isSetTargetComment();
			case 10:
				return isSetSourceIconUrl();
			case 11:
				return isSetTargetIconUrl();
			case 12:
				return isSetSourceUri();
			case 13:
				return isSetTargetUri();
			case 14:
				return isSetSourceItem();
			case 15:
				return isSetTargetItem();
			case 16:
				return isSetSourceEndPoint();
			case 17:
				return isSetTargetEndPoint();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == LinkDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 7: return 7 + EOFFSET_CORRECTION;
				case 8: return 8 + EOFFSET_CORRECTION;
				case 9: return 9 + EOFFSET_CORRECTION;
				case 10: return 10 + EOFFSET_CORRECTION;
				case 11: return 11 + EOFFSET_CORRECTION;
				case 12: return 12 + EOFFSET_CORRECTION;
				case 13: return 13 + EOFFSET_CORRECTION;
				case 14: return 14 + EOFFSET_CORRECTION;
				case 15: return 15 + EOFFSET_CORRECTION;
				case 16: return 16 + EOFFSET_CORRECTION;
				case 17: return 17 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (linkType: ");
		if ((ALL_FLAGS & LINK_TYPE_ESETFLAG) != 0) result.append(linkType); else result.append("<unset>");
		result.append(", sourceComment: ");
		if ((ALL_FLAGS & SOURCE_COMMENT_ESETFLAG) != 0) result.append(sourceComment); else result.append("<unset>");
		result.append(", targetComment: ");
		if ((ALL_FLAGS & TARGET_COMMENT_ESETFLAG) != 0) result.append(targetComment); else result.append("<unset>");
		result.append(", sourceIconUrl: ");
		if ((ALL_FLAGS & SOURCE_ICON_URL_ESETFLAG) != 0) result.append(sourceIconUrl); else result.append("<unset>");
		result.append(", targetIconUrl: ");
		if ((ALL_FLAGS & TARGET_ICON_URL_ESETFLAG) != 0) result.append(targetIconUrl); else result.append("<unset>");
		result.append(", sourceUri: ");
		if ((ALL_FLAGS & SOURCE_URI_ESETFLAG) != 0) result.append(sourceUri); else result.append("<unset>");
		result.append(", targetUri: ");
		if ((ALL_FLAGS & TARGET_URI_ESETFLAG) != 0) result.append(targetUri); else result.append("<unset>");
		result.append(", sourceItem: ");
		if ((ALL_FLAGS & SOURCE_ITEM_ESETFLAG) != 0) result.append(sourceItem); else result.append("<unset>");
		result.append(", targetItem: ");
		if ((ALL_FLAGS & TARGET_ITEM_ESETFLAG) != 0) result.append(targetItem); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //LinkDTOImpl
