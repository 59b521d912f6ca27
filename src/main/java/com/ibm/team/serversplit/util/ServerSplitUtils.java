/*
 * Utilities for splitting a repository. They find the concrete item types in an EMF package, list
 * every item of a type as handles through a transaction, build project-area handles from UUIDs or
 * UUID strings, and convert UUID strings to and from prefixed forms. They also read and write the
 * gzipped UTF-8 state blob of auditable links with direct SQL run inside a repository transaction.
 * The only shared state is the static project-area item type, which all the project-area helpers
 * use.
 */
package com.ibm.team.serversplit.util;

import com.ibm.juno.core.utils.IOUtils;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;

public class ServerSplitUtils {

	/**
	 * Looked up once from the item-type registry by name and namespace; every project-area handle
	 * in this class is created from it.
	 */
	private static IItemType projectAreaType = IItemType.IRegistry.INSTANCE.getItemType("ProjectArea", "com.ibm.team.process"); //$NON-NLS-1$ //$NON-NLS-2$ 

	/**
	 * Walks the package and collects item types for concrete classes that are subtypes of
	 * Auditable, UnmanagedItem or SimpleItem. Each matching class is added once, whichever of the
	 * three branches matches first.
	 */
	@SuppressWarnings("unchecked")
	public static List<IItemType> computeItemTypes(EPackage ePackage) {
		List<IItemType> allItemTypes = new ArrayList<IItemType>();
		EClass auditableEClass = RepositoryPackage.eINSTANCE.getAuditable();
		EClass versionableEClass = RepositoryPackage.eINSTANCE.getUnmanagedItem();
		EClass simpleItemEClass = RepositoryPackage.eINSTANCE.getSimpleItem();

		TreeIterator allContents = ePackage.eAllContents();
		while (allContents.hasNext()) {
			EObject eObject = (EObject) allContents.next();
			if (eObject instanceof EClass) {
				EClass clazz = (EClass) eObject;
				// isSuperTypeOf is also true for a class compared with itself, so the three base
				// classes must be excluded explicitly.
				if (!clazz.isAbstract() && clazz != auditableEClass && clazz != versionableEClass && clazz != simpleItemEClass) {
					if (auditableEClass.isSuperTypeOf(clazz)) {
						allItemTypes.add(ItemUtil.itemTypeFor(clazz));
					} else if (versionableEClass.isSuperTypeOf(clazz)) {
						allItemTypes.add(ItemUtil.itemTypeFor(clazz));
					} else if (simpleItemEClass.isSuperTypeOf(clazz)) {
						allItemTypes.add(ItemUtil.itemTypeFor(clazz));
					}
				}
			}
			// Pruning every non-package node skips the children of classes and other classifiers.
			// Nested subpackages are still descended into, so their classes are found too.
			if (!(eObject instanceof EPackage)) {
				allContents.prune();
			}
		}

		return allItemTypes;
	}

	/**
	 * Array form of findAllItemHandlesAsList.
	 */
	public static IItemHandle[] findAllItemHandles(final IItemType itemType, IInternalPrimitiveTransactionService txnService) throws TeamRepositoryException {
		List<IItemHandle> itemHandles = findAllItemHandlesAsList(itemType, txnService);
		if (itemHandles == null) {
			itemHandles = new ArrayList<IItemHandle>();
		}
		return itemHandles.toArray(new IItemHandle[itemHandles.size()]);
	}

	/**
	 * A null type fails with a TeamRepositoryException that wraps an IllegalArgumentException.
	 * Otherwise the transaction's mediator must be an IMigrationMediator, and it returns every
	 * item id of the type's EClass. Each id becomes a handle created with a null second argument,
	 * so an empty repository gives an empty list.
	 */
	public static List<IItemHandle> findAllItemHandlesAsList(final IItemType itemType, IInternalPrimitiveTransactionService txnService) throws TeamRepositoryException {
		if (itemType == null) {
			throw new TeamRepositoryException(new IllegalArgumentException());
		}

		Object result = txnService.runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				EClass itemTypeClass = ItemUtil.getTypeEClass((ItemType) itemType);
				return ((IMigrationMediator) txMediator).findAllItemIdsForType(itemTypeClass);
			}
		});

		List<IItemHandle> itemHandles = new ArrayList<IItemHandle>();
		for (UUID uuid : (UUID[]) result) {
			itemHandles.add(itemType.createItemHandle(uuid, null));
		}
		return itemHandles;
	}

	/**
	 * Returns only handles, not fetched items, and follows the same steps as
	 * findAllItemHandlesAsList.
	 */
	public static IItemHandle[] findAllItems(final IItemType itemType, IInternalPrimitiveTransactionService txnService) throws TeamRepositoryException {
		if (itemType == null) {
			throw new TeamRepositoryException(new IllegalArgumentException());
		}

		Object result = txnService.runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				EClass itemTypeClass = ItemUtil.getTypeEClass((ItemType) itemType);
				return ((IMigrationMediator) txMediator).findAllItemIdsForType(itemTypeClass);
			}
		});

		List<IItemHandle> itemHandles = new ArrayList<IItemHandle>();
		for (UUID uuid : (UUID[]) result) {
			itemHandles.add(itemType.createItemHandle(uuid, null));
		}
		return itemHandles.toArray(new IItemHandle[itemHandles.size()]);
	}

	/**
	 * Copies the varargs into a list and delegates, so each string is parsed by UUID.valueOf.
	 */
	public static List<IItemHandle> getProjectAreaHandles(String... projectAreaIds) {
		List<String> projectAreaIdList = new ArrayList<String>(projectAreaIds.length);
		projectAreaIdList.addAll(Arrays.asList(projectAreaIds));
		return getProjectAreaHandles(projectAreaIdList);
	}

	public static List<IItemHandle> getProjectAreaHandleByUUIDs(UUID... projectAreaIds) {
		List<UUID> projectAreaIdList = new ArrayList<UUID>(projectAreaIds.length);
		projectAreaIdList.addAll(Arrays.asList(projectAreaIds));
		return getProjectAreaHandlesByUUID(projectAreaIdList);
	}

	/**
	 * Keeps the input order and size. One handle is added per id, duplicates included.
	 */
	public static List<IItemHandle> getProjectAreaHandles(List<String> projectAreaIds) {
		List<IItemHandle> projectAreasToMove = new ArrayList<IItemHandle>(projectAreaIds.size());
		for (String projectAreaId : projectAreaIds) {
			IItemHandle itemHandle = getProjectAreaHandle(projectAreaId);
			projectAreasToMove.add(itemHandle);
		}
		return projectAreasToMove;
	}

	public static List<IItemHandle> getProjectAreaHandlesByUUID(List<UUID> projectAreaIds) {
		List<IItemHandle> projectAreasToMove = new ArrayList<IItemHandle>(projectAreaIds.size());
		for (UUID projectAreaId : projectAreaIds) {
			IItemHandle itemHandle = getProjectAreaHandleByUUID(projectAreaId);
			projectAreasToMove.add(itemHandle);
		}
		return projectAreasToMove;
	}

	/**
	 * Parses the string with UUID.valueOf and builds a handle of the project-area type.
	 */
	public static IItemHandle getProjectAreaHandle(String projectAreaId) {
		return getProjectAreaHandleByUUID(UUID.valueOf(projectAreaId));
	}

	public static IItemHandle getProjectAreaHandleByUUID(UUID projectAreaUUID) {
		return projectAreaType.createItemHandle(projectAreaUUID, null);
	}

	public static IItemHandle[] getAllProjectAreaHandles(IInternalPrimitiveTransactionService txnService) throws TeamRepositoryException {
		return findAllItemHandles(projectAreaType, txnService);
	}

	public static List<IItemHandle> getAllProjectAreaHandlesAsList(IInternalPrimitiveTransactionService txnService) throws TeamRepositoryException {
		return findAllItemHandlesAsList(projectAreaType, txnService);
	}

	/**
	 * The item must be an AuditableImpl or the cast fails. The value is read by numeric feature ID
	 * with resolve true and core type false.
	 */
	public static String getProjectAreaName(IItem projectArea) {
		AuditableImpl ai = (AuditableImpl) projectArea;
		return (String) ai.eGet(29, true, false); // name feature ID
	}

	public static boolean isProjectAreaArchived(IItem projectArea) {
		AuditableImpl ai = (AuditableImpl) projectArea;
		return ((Boolean) ai.eGet(23, true, false)).booleanValue(); // archived feature ID
	}

	/**
	 * Drops the first character and turns the remaining underscores into '?'. For example, "_ab_c"
	 * becomes "ab?c".
	 */
	public static String uuidToPrefix(String uuidString) {
		String val = uuidString.substring(1);
		val = val.replace('_', '?');
		return val;
	}

	/**
	 * Reverses uuidToPrefix: "ab?c" becomes "_ab_c". The round trip holds only when the original
	 * starts with '_' and contains no '?'.
	 */
	public static String uprefixToUuid(String prefix) {
		String val = '_' + prefix;
		val = val.replace('?', '_');
		return val;
	}

	/**
	 * Concatenates with no separator. removePrefixFromUUID later splits at the first underscore,
	 * so a prefix that contains '_' cannot be removed cleanly.
	 */
	public static String addPrefixToUUIDString(String prefix, UUID uuid) {
		return prefix + uuid.getUuidValue();
	}

	public static String addPrefixToUUIDString(String prefix, String uuidString) {
		return prefix + uuidString;
	}

	/**
	 * Everything before the first underscore is treated as the prefix. For example, "P1_xyz" is
	 * parsed from "_xyz". It returns null when there is no underscore or when UUID.valueOf rejects
	 * the remainder.
	 */
	public static UUID removePrefixFromUUID(String uuidString) {
		final int indexUnderscore = uuidString.indexOf("_"); //$NON-NLS-1$
		if (indexUnderscore < 0)
			return null;
		String uuidStringValue = indexUnderscore == 0 ? uuidString : uuidString.substring(indexUnderscore, uuidString.length());
		try {
			return UUID.valueOf(uuidStringValue);
		} catch (IllegalArgumentException iae) {
			return null;
		}
	}

	/**
	 * String form of removePrefixFromUUID. It returns the part from the first underscore on,
	 * without checking that the part is a valid UUID.
	 */
	public static String removePrefixFromUUIDString(String uuidString) {
		final int indexUnderscore = uuidString.indexOf("_"); //$NON-NLS-1$
		if (indexUnderscore < 0)
			return null;
		if (indexUnderscore == 0)
			return uuidString;

		return uuidString.substring(indexUnderscore, uuidString.length());
	}

	/**
	 * Splits at the last '#'. For example, "com.ibm.team.links#AuditableLink" gives the namespace
	 * "com.ibm.team.links" and the name "AuditableLink". Input with no '#' makes substring(0, -1)
	 * throw StringIndexOutOfBoundsException.
	 */
	public static IItemType getItemTypeFromItemTypeURI(String itemTypeURI) {
		int indexOfLastPound = itemTypeURI.lastIndexOf('#');
		String componentId = itemTypeURI.substring(0, indexOfLastPound);
		String itemTypeName = itemTypeURI.substring(indexOfLastPound + 1, itemTypeURI.length());
		IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(itemTypeName, componentId);
		return itemType;
	}

	// ----------------------
	// Direct access to the gzipped item state blobs of auditable links
	// ----------------------

	public static String getLinkBlob(IInternalPrimitiveTransactionService txnService, final UUID stateId) throws Exception {
		// Selects the item-state row whose KEY_UUID equals the state id and whose type is
		// AuditableLink. It gunzips the blob and decodes it as UTF-8. The brace placeholders are
		// turned into real table and column names by the query rewriter.
		String result = txnService.runInTransaction(false, new IRepositoryRunnable<String>() {
			public String run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				final IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
				final RepositoryQueryRewriter qr = rrdm.getQueryRewriter();
				Connection c = rrdm.getTxConnection();
				PreparedStatement ps = null;
				try {
					String sql = "select {A.ITEM_VALUE} from {REPOSITORY.ITEM_STATES A} join {REPOSITORY.ALL_TYPES B} on {A.ITEM_TYPE_DBID=B.DBID} where {B.ITEM_TYPE}= 'com.ibm.team.links#AuditableLink' and {A.KEY_UUID}=?";
					sql = qr.rewriteQuery(sql);
					ps = c.prepareStatement(sql);
					try {
						ps.setString(1, stateId.getUuidValue());
						ResultSet rs = ps.executeQuery();
						try {
							// The result of next() is ignored. When no row matches, getBlob
							// throws, and the catch below turns that into an empty string.
							rs.next();
							Blob b = rs.getBlob(1);
							GZIPInputStream zis = new GZIPInputStream(b.getBinaryStream());
							String contents = IOUtils.read(zis, IOUtils.UTF8);
							return contents;
						} finally {
							rs.close();
						}
					} finally {
						ps.close();
					}
				} catch (Exception e) {
					return ""; //$NON-NLS-1$
				}
			}
		});
		return result;
	}

	/**
	 * Gzips the contents as UTF-8 and overwrites ITEM_VALUE of the row whose KEY_UUID is the
	 * handle's state id. Unlike getLinkBlob, the update does not restrict the row by item type.
	 * The method returns "Rows updated: n", or "" on SQLException or IOException; other exceptions
	 * propagate.
	 */
	public static String setLinkBlob(IInternalPrimitiveTransactionService txnService, final IItemHandle auditableLink, final String contents) throws Exception {
		String result = txnService.runInTransaction(false, new IRepositoryRunnable<String>() {
			public String run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
				RepositoryQueryRewriter qr = rrdm.getQueryRewriter();
				Connection c = rrdm.getTxConnection();
				PreparedStatement ps = null;
				try {
					String sql = "update {REPOSITORY.ITEM_STATES A} set {A.ITEM_VALUE}=? where {A.KEY_UUID}=?"; //$NON-NLS-1$
					sql = qr.rewriteQuery(sql);
					ps = c.prepareStatement(sql);
					try {
						Blob b = c.createBlob();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						GZIPOutputStream zos = new GZIPOutputStream(baos);
						try {
							zos.write(contents.getBytes(Charset.forName("UTF-8"))); //$NON-NLS-1$
							zos.flush();
						} finally {
							// close() writes the gzip trailer. Reading the buffer before closing
							// would give a truncated stream.
							zos.close();
						}
						byte[] bytes = baos.toByteArray();
						// JDBC blob positions start at 1, so the bytes are written from the start
						// of the blob.
						b.setBytes(1, bytes);
						ps.setBlob(1, b);
						ps.setString(2, auditableLink.getStateId().getUuidValue());
						int r = ps.executeUpdate();
						((RdbRepositoryDataMediator) rrdm).invalidateCachedItem(auditableLink);
						return "Rows updated: " + r; //$NON-NLS-1$
					} finally {
						ps.close();
					}
				} catch (SQLException | IOException e) {
					return ""; //$NON-NLS-1$
				}
			}
		});
		return result;
	}

}
