package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.schemagen.util.ServerCodeGenUtilities;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Maps EMF data types to the provider's DDL column type names and to java.sql.Types codes. The
 * name helpers apply the provider's length limits and reserved words.
 */
public class DataTypeMapper {

	/**
	 * The repository time stamp datatype
	 */
	public static final EDataType TIMESTAMP = RepositoryPackage.eINSTANCE.
			getTimestamp();
	
	/**
	 * The UUID datatype
	 */
	public static final EDataType UUID       = RepositoryPackage.eINSTANCE.getUUID();
	private static final EcorePackage ECORE_PKG = EcorePackage.eINSTANCE;
   
	private final ServerCodeGenUtilities cgutils = ServerCodeGenUtilities.INSTANCE;
	private final Set<String> reservedWords;
	private final Map<EClassifier, String> eDataType2DDLType = new HashMap<EClassifier, String>();
	private final Map<EClassifier, Integer> eDataType2JDBCType = new HashMap<EClassifier, Integer>();
	private final IDbProvider provider;
	/**
	 * The limits are read once from the provider when the mapper is built.
	 */
	private final int MAX_INDEX_NAME_LENGTH;
	private final int MAX_COLUMN_NAME_LENGTH;
	private final int MAX_TABLE_NAME_LENGTH;
	private final int MAX_SCHEMA_NAME_LENGTH;

	public DataTypeMapper(IDbProvider provider) {
		this.provider = provider;

		MAX_INDEX_NAME_LENGTH = provider.getMaxIndexNameLength();
		MAX_COLUMN_NAME_LENGTH = provider.getMaxColumnNameLength();
		MAX_TABLE_NAME_LENGTH = provider.getMaxTableNameLength();
		MAX_SCHEMA_NAME_LENGTH = provider.getMaxSchemaNameLength();

		reservedWords = provider.getReservedWords();

		// Booleans are stored in SMALLINT columns. EString gets the provider's unsized variable
		// string type name here; getColumnType(EAttribute) adds a size for string attributes.
		eDataType2DDLType.put(ECORE_PKG.getEBigDecimal(),
				provider.getColumnType(Types.DECIMAL));
		eDataType2DDLType.put(ECORE_PKG.getEInt(),
				provider.getColumnType(Types.INTEGER));
		eDataType2DDLType.put(ECORE_PKG.getEIntegerObject(),
				provider.getColumnType(Types.INTEGER));
		eDataType2DDLType.put(ECORE_PKG.getELong(),
				provider.getColumnType(Types.BIGINT));
		eDataType2DDLType.put(ECORE_PKG.getELongObject(),
				provider.getColumnType(Types.BIGINT));
		eDataType2DDLType.put(ECORE_PKG.getEDate(),
				provider.getColumnType(Types.DATE));
		eDataType2DDLType.put(ECORE_PKG.getEByteArray(),
				provider.getColumnType(Types.LONGVARBINARY));
		eDataType2DDLType.put(ECORE_PKG.getEBoolean(),
				provider.getColumnType(Types.SMALLINT));
		eDataType2DDLType.put(ECORE_PKG.getEBooleanObject(),
				provider.getColumnType(Types.SMALLINT));
		eDataType2DDLType.put(ECORE_PKG.getEString(),
				provider.getVariableStringTypeName());
		eDataType2DDLType.put(TIMESTAMP,
				provider.getColumnType(Types.TIMESTAMP));
		eDataType2DDLType.put(UUID, provider.getUuidTypeName());
		eDataType2DDLType.put(ECORE_PKG.getEDouble(),
				provider.getColumnType(Types.DOUBLE));
		eDataType2DDLType.put(ECORE_PKG.getEFloat(),
				provider.getColumnType(Types.REAL));
		eDataType2DDLType.put(ECORE_PKG.getEDoubleObject(),
				provider.getColumnType(Types.DOUBLE));
		eDataType2DDLType.put(ECORE_PKG.getEFloatObject(),
				provider.getColumnType(Types.REAL));


		// Types missing from this map, such as EShort or EChar, give null from getJDBCType.
		eDataType2JDBCType.put(ECORE_PKG.getEBigDecimal(),Types.DECIMAL);
		eDataType2JDBCType.put(ECORE_PKG.getEInt(),Types.INTEGER);
		eDataType2JDBCType.put(ECORE_PKG.getEIntegerObject(),Types.INTEGER);
		eDataType2JDBCType.put(ECORE_PKG.getELong(),Types.BIGINT);
		eDataType2JDBCType.put(ECORE_PKG.getELongObject(),Types.BIGINT);
		eDataType2JDBCType.put(ECORE_PKG.getEDate(),Types.DATE);
		eDataType2JDBCType.put(ECORE_PKG.getEByteArray(),Types.LONGVARBINARY);
		eDataType2JDBCType.put(ECORE_PKG.getEBoolean(),Types.TINYINT);
		eDataType2JDBCType.put(ECORE_PKG.getEBooleanObject(),Types.TINYINT);
		eDataType2JDBCType.put(ECORE_PKG.getEString(),Types.VARCHAR);
		eDataType2JDBCType.put(TIMESTAMP,Types.TIMESTAMP);
		eDataType2JDBCType.put(UUID,Types.CHAR);
		eDataType2JDBCType.put(ECORE_PKG.getEDouble(),Types.DOUBLE);
		eDataType2JDBCType.put(ECORE_PKG.getEDoubleObject(),Types.DOUBLE);
		eDataType2JDBCType.put(ECORE_PKG.getEFloat(),Types.REAL);
		eDataType2JDBCType.put(ECORE_PKG.getEFloatObject(),Types.REAL);

	}

	/**
	 * Determine DDL column type for attribute
	 * @param attribute
	 * @return DDL column type for input attribute
	 */
	public String getColumnType(EAttribute attribute) {
		EDataType type = attribute.getEAttributeType();
		// Only EString attributes get a size-dependent type. Every other type goes through the
		// table lookup below.
		if (type == ECORE_PKG.getEString()) {
			ItemUtil.StringSize size = ItemUtil.getStringSize(attribute);
			// SMALL and MEDIUM use the attribute's byte count directly, and LARGE is rejected. Any
			// size not listed here falls out of the switch to the unsized string type.
			switch (size) {
			case SMALL:
			case MEDIUM:
				int maxBytes = (int) ItemUtil.getMaxSizeInBytes(attribute);
				return provider.getVariableStringColumnType(maxBytes);

			// MEDIUM_SMALL: the provider decides the column size for the byte count
			case MEDIUM_SMALL:
				maxBytes = (int) ItemUtil.getMaxSizeInBytes(attribute);
				int maxLength = provider.getVariableStringColumnSize(maxBytes);
				return provider.getVariableStringColumnType(maxLength);
			case LARGE:
				throw new IllegalArgumentException(
						"Should not be mapping attribute as long text: "
								+ attribute.getEContainingClass().getName()
								+ '#' + attribute.getName());	
			}
		}
		String result = getColumnType(type);
		return result;
	}

	/**
	 * Determine DDL column type for input datatype
	 * @param type
	 * @return DDL column type
	 */
	public String getColumnType(EDataType type) {
		// Enums are stored as their int value, so they share EInt's column type.
		if (type instanceof EEnum)
			return eDataType2DDLType.get(ECORE_PKG.getEInt());

		// Returns null for a type that has no mapping.
		String result = eDataType2DDLType.get(type);
		return result;
	}

	/**
	 * Get variable length String datatype of length maxLength
	 * @param maxLength
	 * @return Variable length String datatype of length maxLength
	 */
	public String getStringColumnType(int maxLength) {
		return provider.getVariableStringColumnType(maxLength);
	}

	

	/**
	 * Get JDBC type for attribute
	 * @param attribute
	 * @return JDBC type for attribute
	 */
	public Integer getJDBCType(EAttribute attribute) {
		EDataType type = attribute.getEAttributeType();
		return getJDBCType(type);	
	}
	
	/**
	 * Get JDBC type for datatype
	 * @param type
	 * @return JDBC type for datatype
	 */
	public Integer getJDBCType(EDataType type){
		if (type instanceof EEnum)
			return eDataType2JDBCType.get(ECORE_PKG.getEInt());

		return eDataType2JDBCType.get(type);
	}
	
	/**
	 * Get JDBC type for String of maxLength
	 * @param maxLength
	 * @return JDBC type for String of length maxLength
	 */
	public Integer getStringJDBCType(int maxLength) {
		return getJDBCType(ECORE_PKG.getEString());
	}

	/**
	 * Get mediator value type name for ECore datatype
	 * @param type
	 * @return mediator value type name for ECore datatype
	 */
	public String getMediatorType(EDataType type) {
		// Enum and UUID values are mediated as String. Unlisted types return null.
		if (type == ECORE_PKG.getEString()) {
			return "String"; //$NON-NLS-1$
		} else if (type == ECORE_PKG.getEShort() || type == ECORE_PKG.getEShortObject()) {
			return "Short"; //$NON-NLS-1$
		} else if (type == ECORE_PKG.getEInt() || type == ECORE_PKG.getEIntegerObject()) {
			return "Integer"; //$NON-NLS-1$
		} else if (type == ECORE_PKG.getELong() || type == ECORE_PKG.getELongObject()) {
			return "Long"; //$NON-NLS-1$
		} else if (type == ECORE_PKG.getEBoolean() || type == ECORE_PKG.getEBooleanObject()) {
			return "Boolean"; //$NON-NLS-1$
		} else if (type == ECORE_PKG.getEFloat() || type == ECORE_PKG.getEFloatObject()) {
			return "Float"; //$NON-NLS-1$
		} else if (type == ECORE_PKG.getEDouble() || type == ECORE_PKG.getEDoubleObject()) {
			return "Double"; //$NON-NLS-1$
		} else if (type == ECORE_PKG.getEDate()) {
			return "Date"; //$NON-NLS-1$
		} else if (type == TIMESTAMP) {
			return "Timestamp"; //$NON-NLS-1$
		} else if (type == ECORE_PKG.getEChar() || type == ECORE_PKG.getECharacterObject()) {
			return "Byte"; //$NON-NLS-1$
		} else if (type == ECORE_PKG.getEByte() || type == ECORE_PKG.getEByteObject()) {
			return "Byte"; //$NON-NLS-1$
		} else if (type == ECORE_PKG.getEByteArray()) {
			return "Bytes"; //$NON-NLS-1$
		} else if (type instanceof EEnum) {
			return "String";
		} else if (type == UUID) {
			return "String";
		} else {
			return null;
		}
	}

	/**
	 * Determine if a column type can be indexed
	 * @param type
	 * @return True if the column type can be indexed
	 */
	public boolean okToIndex(String type) {
		boolean result = provider.okToIndex(type);
		return result;
	}

	/**
	 * Get valid name for Index
	 * @param schema
	 * @param base
	 * @param usedNames
	 * @return Valid Index name
	 */
	public String asValidIndexName(String schema, String base, Set<String> usedNames) {
		// In single-schema mode the schema is prefixed so that names from different schemas do not
		// collide, e.g. schema "REPO" and base "ITEM_IDX" give "REPO_ITEM_IDX". Length and
		// reserved-word checks then apply to the prefixed name.
		if (provider.useSingleSchema())
			base = schema + '_' + base;
		return cgutils.asValidIndexName(base, MAX_INDEX_NAME_LENGTH, reservedWords, usedNames);
	}

	/**
	 * Get valid name for column
	 * @param name
	 * @param usedNames
	 * @return Valid column name
	 */
	public String asValidColumnName(String name, Set<String> usedNames) {
		return cgutils.asValidColumnName(name, MAX_COLUMN_NAME_LENGTH, reservedWords, usedNames);
	}

	/**
	 * Get valid name for column that may end with suffix
	 * @param name
	 * @param suffix
	 * @param usedNames
	 * @return  Valid column name
	 */
	public String asValidColumnName(String name, String suffix, Set<String> usedNames) {
		return cgutils.asValidColumnName(name, suffix, MAX_COLUMN_NAME_LENGTH, reservedWords, usedNames);
	}

	/**
	 * Get valid name for table in schema
	 * @param schema
	 * @param name
	 * @param usedNames
	 * @return Valid table name
	 */
	public String asValidTableName(String schema, String name, Set<String> usedNames) {
		// Same schema prefix as for index names, applied before the table name length limit.
		if (provider.useSingleSchema())
			name = schema + '_' + name;
		return cgutils.asValidTableName(name, MAX_TABLE_NAME_LENGTH, reservedWords, usedNames);
	}

	/**
	 * Get valid schema name
	 * @param name
	 * @param usedNames
	 * @return Valid schema name
	 */
	public String asValidSchemaName(String name, Set<String> usedNames) {
		// Schema names go through the table-name rules but are held to the schema length limit.
		return cgutils.asValidTableName(name, MAX_SCHEMA_NAME_LENGTH, reservedWords, usedNames);
	}

}
