/*
 * Generates SQL text for an AstQuery into a StringBuffer, with subclasses laying out the statement
 * through toSqlOn while this base class emits the individual expressions. addQueryDataElement
 * dispatches each element (field, feature path, literal, input argument, scalar or aggregate
 * function, pseudo variable) to an emitter. The emitters get table aliases from TableJoins and
 * columns from Path and the mapping service. getJdbcType walks the same element kinds to derive a
 * DataType. Vendor-specific SQL is chosen by substring tests on the database provider's name.
 * State shared across calls: argPositionMap holds input arguments in placeholder order,
 * aliasesUsed collects emitted aliases, and two static function tables are built lazily and shared
 * by every instance.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AggregateFunction;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.queryast.Count;
import com.ibm.team.repository.common.internal.queryast.ElementType;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.InputArg;
import com.ibm.team.repository.common.internal.queryast.ItemTypePseudoVariable;
import com.ibm.team.repository.common.internal.queryast.Literal;
import com.ibm.team.repository.common.internal.queryast.PseudoVariable;
import com.ibm.team.repository.common.internal.queryast.QueryDataElement;
import com.ibm.team.repository.common.internal.queryast.ScalarFunction;
import com.ibm.team.repository.common.internal.querypath.AbstractField;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.internal.util.SafeSimpleDataFormat;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.Type;
import com.ibm.team.repository.common.query.ast.IAggregateFunction;
import com.ibm.team.repository.common.query.ast.IBooleanInputArg;
import com.ibm.team.repository.common.query.ast.IBooleanLiteral;
import com.ibm.team.repository.common.query.ast.IDateTimeInputArg;
import com.ibm.team.repository.common.query.ast.IEnumInputArg;
import com.ibm.team.repository.common.query.ast.IEnumLiteral;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IInputArg;
import com.ibm.team.repository.common.query.ast.ILiteral;
import com.ibm.team.repository.common.query.ast.INumericInputArg;
import com.ibm.team.repository.common.query.ast.INumericLiteral;
import com.ibm.team.repository.common.query.ast.IScalarFunction;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IStringLiteral;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDLiteral;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.query.crud.util.SymbolLookup;
import com.ibm.team.repository.service.internal.query.crud.util.SymbolTable;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.SchemaMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public abstract class AbstractSqlGenerator implements ISqlGenerator {

	/**
	 * Static, so it is built once from the database of the first generator that asks, and every
	 * later instance on any database reuses it.
	 */
	private static SymbolLookup FUNCTION_MAP;
	
	/**
	 * Static like FUNCTION_MAP; it does not depend on the database, so one table serves all
	 * instances.
	 */
	private static SymbolTable FUNCITON_TYPE_MAP;
	
	static final String UNKNOWN_QUERY_ELEMENT_MSG = Messages.getServerString("AbstractSqlGenerator.UnknownDataElement"); //$NON-NLS-1$
	
	static final String UNKNOWN_INPUT_ARG_MSG = Messages.getServerString("AbstractSqlGenerator.UnknownInputArg"); //$NON-NLS-1$
	
	static final String UNKNOWN_FUNCTION_MSG = Messages.getServerString("AbstractSqlGenerator.UnknownScalarFunction"); //$NON-NLS-1$
	
	protected IMappingService mappingService;
	protected IComponentMetadataProviderManagerService cmpms;
	
	private AstQuery fQuery;
	private TableJoins fTableJoins;
	/**
	 * Holds the InputArg behind each emitted "?" in emission order, so entry i matches the
	 * (i+1)-th JDBC parameter.
	 */
	private List fArgPositionMap;
	/**
	 * Table aliases referenced by emitted field columns; subclasses read it and can clear it with
	 * resetAliasesUsed.
	 */
	private Set fAliasesUsed;
	
	public AbstractSqlGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService,AstQuery aQuery) {
		this.cmpms = cmpms;
		this.mappingService = mappingService;
		query(aQuery);
	}
	
	/**
	 * Table joins must be supplied here or through tableJoins(TableJoins) before any column or
	 * alias is emitted, because tableJoins() returns the field as is and the alias lookups
	 * dereference it.
	 */
	public AbstractSqlGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService,AstQuery aQuery,TableJoins joins) {
		this(cmpms, mappingService,aQuery);
		tableJoins(joins);
	}
	
	public void query(AstQuery aQuery) {
		fQuery = aQuery;
	}
	
	public AstQuery query() {
		return fQuery;
	}
	
	/**
	 * Subclasses write the complete statement here, calling the add* emitters in the left-to-right
	 * order of the SQL text so that argPositionMap stays aligned with the placeholders.
	 */
	public abstract void toSqlOn(StringBuffer aBuffer) throws InternalRepositoryException;
	
	/**
	 * Resolves a query function name to the database function name that addScalarFunction emits. A
	 * null result there raises the unknown-function error.
	 */
	public SymbolLookup functionMap() throws InternalRepositoryException {
		if (FUNCTION_MAP == null) {
			// The table is picked by the database seen at first use: Oracle, then SQL Server,
			// otherwise the third string, which covers Derby and DB2.
			if (isOracle()) 
				FUNCTION_MAP = new SymbolLookup("abs abs indexof jazz_instr locate jazz_instr mod mod sqrt sqrt count count sum sum avg avg min min max max concat jazz_concat substring jazz_substr upper upper lower lower length jazz_length"); //$NON-NLS-1$
			else if (isSqlServer())
				FUNCTION_MAP = new SymbolLookup("abs abs indexof charindex locate charindex mod null sqrt sqrt count count sum sum avg avg min min max max concate null substring substring upper upper lower lower length len"); //$NON-NLS-1$
			else
			    FUNCTION_MAP = new SymbolLookup("abs abs indexof locate locate locate mod mod sqrt sqrt count count sum sum avg avg min min max max concat concat substring substr upper upper lower lower length length"); //$NON-NLS-1$
		}
	    return FUNCTION_MAP;
	}
	
	/**
	 * Maps a lowercased function name to a result type code for getJdbcType. The code -1000 marks
	 * functions whose result type comes from their argument.
	 */
	public SymbolTable functionTypeMap() {
		if (FUNCITON_TYPE_MAP == null) {
			FUNCITON_TYPE_MAP = new SymbolTable("abs -1000 locate 4 mod -1000 sqrt 8 count -5 sum -1000 avg -1000 min -1000 max -1000 concat 12 substring 12 "+ //$NON-NLS-1$
			" upper 12 lower 12 length -5"); //$NON-NLS-1$
		}
	    return FUNCITON_TYPE_MAP;
	}
	
	/**
	 * Created empty on first use. Entries are only appended by addInputArg, so the list grows with
	 * every placeholder until a subclass replaces it with argPositionMap(List).
	 */
	protected List argPositionMap() throws InternalRepositoryException {
		if (fArgPositionMap == null) {
			fArgPositionMap = new ArrayList();
		}
		return fArgPositionMap;
	}
	
	protected void argPositionMap(List aList) {
		fArgPositionMap = aList;
	}

	protected TableJoins tableJoins() throws InternalRepositoryException {
		return fTableJoins;
	}
	
	protected void tableJoins(TableJoins aTableJoins) {
		fTableJoins = aTableJoins;
	}
	
	/**
	 * Wraps the text in single quotes without doubling embedded quotes, so the caller must pass
	 * text that holds no quote.
	 */
	protected String toStringLiteral(String aString) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("'").append(aString).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
		return buffer.toString();
	}
	
	/**
	 * Checks concrete classes in a fixed order and throws for any other element kind. Nested
	 * elements, such as function arguments, come back through here recursively.
	 */
	protected void addQueryDataElement(QueryDataElement aQueryDataElement, StringBuffer aBuffer) throws InternalRepositoryException {
		if (aQueryDataElement instanceof AggregateFunction) {
			addAggregateFunction((AggregateFunction)aQueryDataElement, aBuffer); 
		} else if (aQueryDataElement instanceof InputArg) {
			addInputArg((InputArg)aQueryDataElement, aBuffer);
		} else if (aQueryDataElement instanceof IField) {
			addFieldColumn((IField)aQueryDataElement, aBuffer);
		} else if (aQueryDataElement instanceof FeaturePath) {
			addFieldColumn((FeaturePath)aQueryDataElement, aBuffer);
		} else if (aQueryDataElement instanceof Literal) {
			addLiteral((Literal)aQueryDataElement, aBuffer);
		} else if (aQueryDataElement instanceof ScalarFunction) {
			addScalarFunction((ScalarFunction)aQueryDataElement, aBuffer);
		} else if (aQueryDataElement instanceof PseudoVariable) { 
			addPseudoVariable((PseudoVariable)aQueryDataElement, aBuffer);
		} else {
			throw new InternalRepositoryException(UNKNOWN_QUERY_ELEMENT_MSG);
		}
	}

	/**
	 * The placeholder and its list entry are added together, which keeps the count of "?" in the
	 * buffer equal to the size of argPositionMap.
	 */
	protected void addInputArg(InputArg anInputArg, StringBuffer aBuffer) throws InternalRepositoryException {
		aBuffer.append("?"); //$NON-NLS-1$
		argPositionMap().add(anInputArg);
	}
	
	/**
	 * Oracle and SQL Server get a bare "?". Every other database gets a cast, for example cast(?
	 * as varchar(32000)).
	 */
	protected void addString32kCastOnInputArg(InputArg anInputArg, StringBuffer aBuffer) throws InternalRepositoryException {
		if ((isOracle() || isSqlServer()))
			addInputArg(anInputArg, aBuffer);
		else {
			aBuffer.append("cast("); //$NON-NLS-1$
			addInputArg(anInputArg, aBuffer);
			aBuffer.append(" as "); //$NON-NLS-1$
            // A DB2z name also contains "DB2", so this branch is reached on DB2z and caps the cast
            // at 4000 there.
            if (isDB2z())
                aBuffer.append("varchar(4000)"); //$NON-NLS-1$
            else
                aBuffer.append("varchar(32000)"); //$NON-NLS-1$
			aBuffer.append(")");		 //$NON-NLS-1$
		}
	}
	
	/**
	 * Casts to varchar(4000) on every database. The DB2 locate emitter uses it for its string
	 * arguments.
	 */
	protected void addString4kCastOnInputArg(InputArg anInputArg, StringBuffer aBuffer) throws InternalRepositoryException {
		aBuffer.append("cast("); //$NON-NLS-1$
		addInputArg(anInputArg, aBuffer);
		aBuffer.append(" as ") //$NON-NLS-1$
		  .append("varchar(4000)") //$NON-NLS-1$
          .append(")");		 //$NON-NLS-1$
	}
	
	/**
	 * Emits cast(? as integer). DB2 mod and the optional third locate argument use it.
	 */
	protected void addIntegerCastOnInputArg(InputArg anInputArg, StringBuffer aBuffer) throws InternalRepositoryException {
		aBuffer.append("cast("); //$NON-NLS-1$
		addInputArg(anInputArg, aBuffer);
		aBuffer.append(" as ") //$NON-NLS-1$
		  .append("integer") //$NON-NLS-1$
		  .append(")");		 //$NON-NLS-1$
	}
	
	/**
	 * gets the data type for the given query data element. 
	 * 
	 * @param anElement the element
	 * @return the data type of the element
	 * @throws InternalRepositoryException
	 */
	protected DataType getJdbcType(QueryDataElement anElement) throws InternalRepositoryException {
		// Tests the public interfaces where addQueryDataElement tests concrete classes, but it
		// covers the same set of element kinds and throws the same error for anything else.
		if (anElement instanceof IAggregateFunction) {
			return getAggregateFunctionType((AggregateFunction)anElement);
		} else if (anElement instanceof IInputArg) {
			return getInputArgType((IInputArg)anElement);
		} else if (anElement instanceof IField) {
			return getFieldColumnType((IField)anElement);
		} else if (anElement instanceof FeaturePath) {
			return getFieldColumnType((FeaturePath)anElement);
		} else if (anElement instanceof ILiteral) {
			return getLiteralType((ILiteral)anElement);	
		} else if (anElement instanceof IScalarFunction) {
			return getScalarFunctionType((ScalarFunction)anElement);
		} else if (anElement instanceof PseudoVariable) { 
			return getPseudoVariableType((PseudoVariable)anElement);
		} else {
			throw new InternalRepositoryException(UNKNOWN_QUERY_ELEMENT_MSG);
		}
	}
	
	/**
	 * Takes its type from the JDBC type of the first column mapped for the field path.
	 */
	protected DataType getJdbcType(EClass aClass, String aField) throws InternalRepositoryException {
		ColumnMap columnMap = (ColumnMap)getColumnMapsForPath(aField).get(0); 
		return getJdbcType(columnMap.getColumn().getJdbcType());
	}
	
	/**
	 * The lowercased name keys functionTypeMap, e.g. "count" yields -5, which becomes a DataType
	 * directly, while "max" yields -1000, so the type of the aggregated field is used instead.
	 */
	private DataType getAggregateFunctionType(AggregateFunction anElement) throws InternalRepositoryException {
		int type = functionTypeMap().get(anElement.getFunction().getName().toLowerCase(Locale.ENGLISH));
		if (type != -1000)
			return getJdbcType(type);
		else
		    return getJdbcType(anElement.getField());
	}
	
	/**
	 * Assumes the IField is an AbstractField; another implementation would fail the cast.
	 */
	private DataType getFieldColumnType(IField aField) throws InternalRepositoryException {
		return getDataTypeForPath(((AbstractField)aField).getPath());
	}

	private DataType getFieldColumnType(FeaturePath aField) throws InternalRepositoryException {
		return getDataTypeForPath(aField.getPath());
	}

	/**
	 * Input arguments carry a declared kind, so their type is fixed by interface: numeric ones
	 * become Types.NUMERIC and enums become integers.
	 */
	private DataType getInputArgType(IInputArg anInput) throws InternalRepositoryException {
		if (anInput instanceof IDateTimeInputArg) {
			return DataType.newTimeStamp();
		} else if (anInput instanceof INumericInputArg) {
			return getJdbcType(Types.NUMERIC);
		} else if (anInput instanceof IStringInputArg) {
			return DataType.newString();
		} else if (anInput instanceof IUUIDInputArg) {
			return DataType.newUUID();
		} else if (anInput instanceof IEnumInputArg) {
			return DataType.newInteger();
		} else if (anInput instanceof IBooleanInputArg) {
			return DataType.newBoolean();
		} 
		throw new InternalRepositoryException(UNKNOWN_INPUT_ARG_MSG);
	}
	
	private DataType getLiteralType(ILiteral aLiteral) throws InternalRepositoryException {
		if (aLiteral instanceof IDateTimeInputArg) {
			return DataType.newTimeStamp();
		} else if (aLiteral instanceof INumericLiteral) {
			return getJdbcType(Types.NUMERIC);
		} else if (aLiteral instanceof IStringLiteral) {
			return DataType.newString();
		} else if (aLiteral instanceof IUUIDLiteral) {
			return DataType.newUUID();
		} else if (aLiteral instanceof IEnumLiteral) {
			return DataType.newInteger();
		} else if (aLiteral instanceof IBooleanLiteral) {
			return DataType.newBoolean();
		} 
		
		throw new InternalRepositoryException(UNKNOWN_INPUT_ARG_MSG);
	}

	/**
	 * Like the aggregate case, a -1000 entry falls back to an argument type, here the first
	 * argument, e.g. abs(x) takes the type of x.
	 */
	private DataType getScalarFunctionType(ScalarFunction anElement) throws InternalRepositoryException {
		int type = functionTypeMap().get(anElement.getFunction().getName().toLowerCase(Locale.ENGLISH));
		if (type != -1000)
			return getJdbcType(type);
		else
		    return getJdbcType((QueryDataElement)anElement.getArgs().get(0));
	}
	
	private DataType getPseudoVariableType(PseudoVariable anElement) throws InternalRepositoryException {
		return DataType.newItemType();
	}

	/**
	 * Only ItemTypePseudoVariable is handled; any other PseudoVariable subtype fails the cast. The
	 * result is either a discriminator column reference or a constant item type id.
	 */
	private void addPseudoVariable(PseudoVariable aPseudoVariable, StringBuffer aBuffer) throws InternalRepositoryException {
		ItemTypePseudoVariable itemTypeVariable = (ItemTypePseudoVariable)aPseudoVariable;
		// An empty feature path means the item type of the query root itself.
		if (itemTypeVariable.getFeature().getPath().length() == 0) { 
			IItemType rootType = itemTypeVariable.getFeature().getPathRootItemType();
			ItemTableMap itemMap = mappingService.getTableMapFor(rootType);
			ColumnMap discrimCol = itemMap.getInheritanceDiscriminatorColumn();
			// When the root table stores several types, the discriminator column under the root
			// alias (looked up with "") gives the per-row type. Otherwise the root type's fixed
			// database id is emitted as a constant.
			if (discrimCol != null) {
				aBuffer.append(toQualifiedName(tableJoins().tableAlias(""), discrimCol.getDbName())); //$NON-NLS-1$
			} else {
				aBuffer.append(ItemTypesToDBIDs.INSTANCE.getDBID(rootType));
			}
		} else { 
			// For a reference path, the terminal feature's reference discriminator column is used
			// when present, qualified by the alias of that column's own table. Otherwise the
			// constant id of the referenced type is used.
			Path aPath = toPath(itemTypeVariable.getFeature().getPath()); 
			FeatureMap featureMap = aPath.getPathTerminalMap();
			ColumnMap discrimCol = aPath.getPathTerminalMap().getReferenceDiscriminatorColumn();
			if (discrimCol == null) {
				aBuffer.append(ItemTypesToDBIDs.INSTANCE.getDBID(featureMap.getEReferenceType()));
			} else {
				aBuffer.append(toQualifiedName(tableJoins().tableAlias(discrimCol.getColumn().getTable()), discrimCol.getDbName()));
			}
		}
	}
	
	/**
	 * Date-time literals are detected first through isDateTime and go to addDateTimeLiteral. The
	 * remaining branches switch on the literal kind.
	 */
	private void addLiteral(Literal aLiteral, StringBuffer aBuffer) throws InternalRepositoryException {
		if (aLiteral.isDateTime()) {
			addDateTimeLiteral(aLiteral, aBuffer); 
		} else {
			ElementType kind = aLiteral.getKind();
			if (kind.equals(ElementType.STRING_LITERAL)) {
				addStringLiteral(aLiteral, aBuffer);
			} else if (kind.equals(ElementType.UUID_LITERAL)) {
				aBuffer.append("'"); //$NON-NLS-1$
				// test for single quote in aString and double up occurrences  
				String quotedString = aLiteral.getStringValue().replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
				aBuffer.append(quotedString);
				aBuffer.append("'"); //$NON-NLS-1$
			} else if (kind.equals(ElementType.DATE_TIME_LITERAL)) {
				aBuffer.append("'"); //$NON-NLS-1$
				// test for single quote in aString and double up occurrences  
				String quotedString = aLiteral.getStringValue().replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
				aBuffer.append(quotedString);
				aBuffer.append("'"); //$NON-NLS-1$
			} else if (kind.equals(ElementType.ITEM_TYPE_LITERAL)) {
				aBuffer.append("'"); //$NON-NLS-1$
				// The stored string is converted to an item type and its name is quoted. Unlike
				// the string, UUID and date-time kinds, the name is not quote-doubled.
				ItemType type = (ItemType)ItemUtil.string2ItemType(aLiteral.getStringValue());
				aBuffer.append(type.getName()).append("'"); //$NON-NLS-1$
			} else {
				// Any other kind is appended as its raw string value with no quotes.
				aBuffer.append(aLiteral.getStringValue());
			}
		}
	}
	
	/**
	 * Doubles embedded quotes, e.g. O'Neil becomes 'O''Neil', then passes the text through the
	 * provider's convertInputStringData before closing the quote.
	 */
	private void addStringLiteral(Literal aLiteral, StringBuffer aBuffer) throws InternalRepositoryException {
		if (isSqlServer()) {
			// SQL Server gets an N prefix so the literal is a national-character string.
			aBuffer.append("N"); //$NON-NLS-1$
		}
		
		aBuffer.append("'"); //$NON-NLS-1$
		String quotedString = aLiteral.getStringValue().replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
		aBuffer.append(getDbProvider().convertInputStringData(quotedString));
		aBuffer.append("'"); //$NON-NLS-1$
	}
	
	/**
	 * Parses the literal with SafeSimpleDataFormat into a Timestamp.
	 */
	private void addDateTimeLiteral(Literal aLiteral, StringBuffer aBuffer) throws InternalRepositoryException {
		Timestamp ts = new Timestamp(SafeSimpleDataFormat.convertStringToDate(aLiteral.getStringValue()).getTime());
		// SQL Server receives the instant as a bare millisecond count from Timestamp.getTime().
		if (isSqlServer())	{
			aBuffer.append(ts.getTime());
		}
		else {
			// Other databases receive the JDBC timestamp escape {ts '...'}, holding
			// Timestamp.toString() text.
			aBuffer.append("{ts ") //$NON-NLS-1$
			 .append("'") //$NON-NLS-1$
		     .append(ts.toString())
		     .append("'") //$NON-NLS-1$
		     .append("}"); //$NON-NLS-1$
		}
	}

	/**
	 * Vendor overrides are tried first, and each one returns as soon as it has written the
	 * function. Anything not overridden falls through to the generic name(arg, arg, ...) form
	 * built from functionMap.
	 */
	private void addScalarFunction(ScalarFunction aFunction, StringBuffer aBuffer) throws InternalRepositoryException {
		if (isDerby()) {
			
			if (aFunction.isConcat()) {
				addConcatDerby(aFunction, aBuffer);
				return;
			}
			
			if (aFunction.isLocate()) {
				addLocateForDerby(aFunction, aBuffer);
				return;
			}
		}
		
		// isDB2 matches any provider name containing DB2, so DB2i and DB2z also take these
		// branches.
		if (isDB2()) {
			
			if (aFunction.isLocate()) {
				addLocateForDB2(aFunction, aBuffer);
				return;
			}  
			
			if (aFunction.isUpperOrLower()) {
				addUpperLowerDb2(aFunction, aBuffer);
				return;
			} 

			if (aFunction.isMod()) {
				addModDb2(aFunction, aBuffer);
				return;
			} 
		}
		

		if (isOracle()) {
			
			if (aFunction.isLocate()) {
				addLocateForOracle(aFunction, aBuffer);
				return;
			}
		}
		
		if (isSqlServer()) {
			
			if (aFunction.isConcat()) {
				addConcatSQLServer(aFunction, aBuffer);
				return;
			}

			if (aFunction.isMod()) {
				addModSQLServer(aFunction, aBuffer);
				return;
			} 
			
			if (aFunction.isLocate()) {
				addLocateForSQLServer(aFunction,aBuffer);
				return;
			}

		}

		
		// Looks up by getFunctionName as given, while the type lookups lowercase getName, so the
		// function map keys must match the name exactly as the AST supplies it.
		String dbFunction = functionMap().get(aFunction.getFunction().getFunctionName());
		if (dbFunction == null) {
			throw new InternalRepositoryException(NLS.bind(UNKNOWN_FUNCTION_MSG,new Object[] {aFunction.getFunction().getFunctionName()})); 
		}
		aBuffer.append(dbFunction).append("("); //$NON-NLS-1$
		// Arguments are emitted in AST order and separated by ", "; each may itself be a nested
		// function.
		for (Iterator it = aFunction.getArgs().iterator(); it.hasNext();) {
			Object each = it.next();
			addQueryDataElement((QueryDataElement)each, aBuffer);
			if (it.hasNext()) {
				aBuffer.append(", "); //$NON-NLS-1$
			}
		}
		aBuffer.append(")"); //$NON-NLS-1$
	}
	
	/*
	 * Wraps a cast(... as varchar(32000)) around the concatenation 
	 * when at least one arg is an inputArg of type String.
	 */
	private void addConcatDerby(ScalarFunction aFunction, StringBuffer aBuffer) throws InternalRepositoryException {
		// Only the first two arguments are read, so concat is treated as binary here and in the
		// SQL Server variant.
		QueryDataElement lhs = (QueryDataElement)aFunction.getArgs().get(0);
		QueryDataElement rhs = (QueryDataElement)aFunction.getArgs().get(1);
		
		// Example: concat(?, col) with a string input emits cast((? || T.col) as varchar(32000)).
		// Two non-input operands emit just (a || b).
		boolean castConcatFlag = 
			( lhs instanceof InputArg && ((InputArg)lhs).isStringArg() )
			 ||
			( rhs instanceof InputArg && ((InputArg)rhs).isStringArg() );
		
		if (castConcatFlag) 
			aBuffer.append("cast("); //$NON-NLS-1$
		
        aBuffer.append("("); //$NON-NLS-1$
		
		addQueryDataElement((QueryDataElement)lhs, aBuffer);
		aBuffer.append(" || "); //$NON-NLS-1$
		addQueryDataElement((QueryDataElement)rhs, aBuffer);
		
        aBuffer.append(")"); //$NON-NLS-1$
        
		if (castConcatFlag) {
			aBuffer.append(" as ") //$NON-NLS-1$
			.append("varchar(32000)") //$NON-NLS-1$
			.append(")"); //$NON-NLS-1$
		}
	}
	
	/**
	 * SQL Server concatenates with +, giving (a + b), and never applies a cast.
	 */
	private void addConcatSQLServer(ScalarFunction aFunction, StringBuffer aBuffer) throws InternalRepositoryException {
		QueryDataElement lhs = (QueryDataElement)aFunction.getArgs().get(0);
		QueryDataElement rhs = (QueryDataElement)aFunction.getArgs().get(1);
		
        aBuffer.append("("); //$NON-NLS-1$
		
		addQueryDataElement((QueryDataElement)lhs, aBuffer);
		aBuffer.append(" + "); //$NON-NLS-1$
		addQueryDataElement((QueryDataElement)rhs, aBuffer);
		
        aBuffer.append(")"); //$NON-NLS-1$
	}
	
	/**
	 * Keeps the query's own function name and casts an input argument through
	 * addString32kCastOnInputArg, which on DB2 gives varchar(32000), or varchar(4000) on DB2z.
	 */
	private void addUpperLowerDb2(ScalarFunction aFunction, StringBuffer aBuffer)	throws InternalRepositoryException {
		aBuffer.append(aFunction.getFunction().getFunctionName()).append("(");  //$NON-NLS-1$
		Object arg = aFunction.getArgs().get(0);
		if (arg instanceof InputArg) {
			addString32kCastOnInputArg((InputArg)arg, aBuffer);
		} else {
			addQueryDataElement((QueryDataElement)arg, aBuffer);
		}
		aBuffer.append(")");		 //$NON-NLS-1$
	}
	
	/**
	 * Emits mod(a, b) under the query's function name, and casts each input argument to integer.
	 */
	private void addModDb2(ScalarFunction aFunction, StringBuffer aBuffer)	throws InternalRepositoryException {
		aBuffer.append(aFunction.getFunction().getFunctionName()).append("(");  //$NON-NLS-1$
		Object arg1 = aFunction.getArgs().get(0);
		if (arg1 instanceof InputArg) {
			addIntegerCastOnInputArg((InputArg)arg1, aBuffer);
		} else {
			addQueryDataElement((QueryDataElement)arg1, aBuffer);
		}
		aBuffer.append(", "); //$NON-NLS-1$
		Object arg2 = aFunction.getArgs().get(1);
		if (arg2 instanceof InputArg) {
			addIntegerCastOnInputArg((InputArg)arg2, aBuffer);
		} else {
			addQueryDataElement((QueryDataElement)arg2, aBuffer);
		}
		aBuffer.append(")");		 //$NON-NLS-1$
	}

	/**
	 * Add the SQL Server mod operator to the SQL buffer
	 * @param aFunction
	 * @param aBuffer
	 */
	private void addModSQLServer(ScalarFunction aFunction, StringBuffer aBuffer)	throws InternalRepositoryException {
		aBuffer.append("("); //$NON-NLS-1$

		Object arg1 = aFunction.getArgs().get(0);
		addQueryDataElement((QueryDataElement)arg1, aBuffer);
		
		aBuffer.append(" % "); //$NON-NLS-1$

		Object arg2 = aFunction.getArgs().get(1);
		addQueryDataElement((QueryDataElement)arg2, aBuffer);

		aBuffer.append(")"); //$NON-NLS-1$
	}
	
	/**
	 * Example: locate(a, b) is written as locate(b, a); an optional third argument keeps its
	 * position.
	 */
	private void addLocateForDerby(ScalarFunction aFunction, StringBuffer aBuffer) throws InternalRepositoryException {
		aBuffer.append(aFunction.getFunction().getFunctionName()).append("("); //$NON-NLS-1$
		/*
		 * The first two arguments are swapped for derby.
		 */
		Object arg1 = aFunction.getArgs().get(1);
		Object arg2 = aFunction.getArgs().get(0);
		addQueryDataElement((QueryDataElement)arg1, aBuffer);
		aBuffer.append(", ");		 //$NON-NLS-1$
		addQueryDataElement((QueryDataElement)arg2, aBuffer);
		
		if (aFunction.getArgs().size() == 3) {
			aBuffer.append(", ");		 //$NON-NLS-1$
			Object arg3 = aFunction.getArgs().get(2);
			addQueryDataElement((QueryDataElement)arg3, aBuffer);
		}
		aBuffer.append(")");		 //$NON-NLS-1$
	}
	
	/**
	 * Example: locate(a, b, n) becomes instr(a, b, n).
	 */
	private void addLocateForOracle(ScalarFunction aFunction, StringBuffer aBuffer) throws InternalRepositoryException {
		aBuffer.append("instr").append("(");		 //$NON-NLS-1$ //$NON-NLS-2$
		/*
		 * Oracle uses instr, with the arguments in their original order.
		 */
		Object arg1 = aFunction.getArgs().get(0);
		Object arg2 = aFunction.getArgs().get(1);
		addQueryDataElement((QueryDataElement)arg1, aBuffer);
		aBuffer.append(", ");		 //$NON-NLS-1$
		addQueryDataElement((QueryDataElement)arg2, aBuffer);
		
		if (aFunction.getArgs().size() == 3) {
			aBuffer.append(", ");		 //$NON-NLS-1$
			Object arg3 = aFunction.getArgs().get(2);
			addQueryDataElement((QueryDataElement)arg3, aBuffer);
		}
		aBuffer.append(")");		 //$NON-NLS-1$
	}
	
	/**
	 * Example: locate(a, b) becomes charindex(a, b). A third argument is passed through.
	 */
	private void addLocateForSQLServer(ScalarFunction aFunction, StringBuffer aBuffer) throws InternalRepositoryException {
		aBuffer.append("charindex(");		 //$NON-NLS-1$
		/*
		 * SQL Server uses charindex, with the arguments in their original order.
		 */
		Object arg1 = aFunction.getArgs().get(0);
		Object arg2 = aFunction.getArgs().get(1);
		addQueryDataElement((QueryDataElement)arg1, aBuffer);
		aBuffer.append(", ");		 //$NON-NLS-1$
		addQueryDataElement((QueryDataElement)arg2, aBuffer);
		
		if (aFunction.getArgs().size() == 3) {
			aBuffer.append(", ");		 //$NON-NLS-1$
			Object arg3 = aFunction.getArgs().get(2);
			addQueryDataElement((QueryDataElement)arg3, aBuffer);
		}
		aBuffer.append(")");		 //$NON-NLS-1$
	}

	/**
	 * Swaps the first two arguments like Derby, and adds casts to input arguments: varchar(4000)
	 * for the two strings and integer for the optional start position.
	 */
	private void addLocateForDB2(ScalarFunction aFunction, StringBuffer aBuffer) throws InternalRepositoryException {
		aBuffer.append(aFunction.getFunction().getFunctionName()).append("(");  //$NON-NLS-1$
		/*
		 * The first two arguments are swapped for db2.
		 */
		Object arg1 = aFunction.getArgs().get(1);
		Object arg2 = aFunction.getArgs().get(0);
		if (arg1 instanceof InputArg) {
			addString4kCastOnInputArg((InputArg)arg1, aBuffer);
		} else {
			addQueryDataElement((QueryDataElement)arg1, aBuffer);
		}
		aBuffer.append(", "); //$NON-NLS-1$
		if (arg2 instanceof InputArg) {
			addString4kCastOnInputArg((InputArg)arg2, aBuffer);
		} else {
			addQueryDataElement((QueryDataElement)arg2, aBuffer);
		}
		
		// Only an argument list of exactly three gets the start position; any arguments beyond the
		// second are otherwise dropped.
		if (aFunction.getArgs().size() == 3) {
			aBuffer.append(", ");		 //$NON-NLS-1$
			Object arg3 = aFunction.getArgs().get(2);
			if (arg3 instanceof InputArg) {
				addIntegerCastOnInputArg((InputArg)arg3, aBuffer);
			} else {
				addQueryDataElement((QueryDataElement)arg3, aBuffer);
			}
		}
		aBuffer.append(")");		 //$NON-NLS-1$
	}
	
	/**
	 * Protected helper for subclasses; it wraps any element in upper(...) the same way on every
	 * database.
	 */
	protected void addUpper(QueryDataElement anElement, StringBuffer aBuffer) throws InternalRepositoryException {
		aBuffer.append("upper("); //$NON-NLS-1$
		addQueryDataElement(anElement, aBuffer);
		aBuffer.append(")");		 //$NON-NLS-1$
	}
	
	/**
	 * Writes the function object's string form, then "distinct " when flagged, then the field.
	 */
	private void addAggregateFunction(AggregateFunction anArg, StringBuffer aBuffer) throws InternalRepositoryException {
		aBuffer.append(anArg.getFunction()).append("("); //$NON-NLS-1$
		if (anArg.isDistinct()) {
			aBuffer.append("distinct "); //$NON-NLS-1$
		}
		// A Count with no field becomes count(*). Any other aggregate with a null field is passed
		// on to addQueryDataElement.
		if ((anArg instanceof Count) && (anArg.getField() == null)) {
			aBuffer.append("*"); //$NON-NLS-1$
		} else {
			addQueryDataElement(anArg.getField(), aBuffer);
		}
		aBuffer.append(")"); //$NON-NLS-1$
	}

	/**
	 * Assumes an AbstractField; the alias and column both come from its path string.
	 */
	protected void addFieldColumn(IField aField, StringBuffer aBuffer) throws InternalRepositoryException {
		String alias = getAlias(((AbstractField)aField).getPath());
		// Recording the alias lets subclasses learn which joined tables the emitted expressions
		// actually reference.
		aliasesUsed().add(alias);
		aBuffer.append(toQualifiedName(alias, getColumnName(((AbstractField)aField).getPath())));
	}

	/**
	 * Same as the IField variant but takes the path directly from the FeaturePath.
	 */
	protected void addFieldColumn(FeaturePath aField, StringBuffer aBuffer) throws InternalRepositoryException {
		String alias = getAlias(aField.getPath());
		aliasesUsed().add(alias);
		aBuffer.append(toQualifiedName(alias, getColumnName(aField.getPath())));
	}

	protected String getColumnName(String aPath) throws InternalRepositoryException {
		return getColumn(aPath).getDbName();
	}

	/**
	 * A primary key column registered in the table joins for this path takes precedence over the
	 * mapped column. Otherwise the first column map of the path is used.
	 */
	protected Column getColumn(String aPath) throws InternalRepositoryException {
		Column column = tableJoins().getPKColumnFor(aPath);
		if (column != null) {
			return column;
		}
		List colMaps = getColumnMapsForPath(aPath);
		column = ((ColumnMap)colMaps.get(0)).getColumn();
		return column;
	}
	
	/**
	 * Qualifies by the alias of the column's own table rather than the path alias, and does not
	 * add the alias to aliasesUsed.
	 */
	protected void addInLinedRefFieldColumn(FeaturePath aField, StringBuffer aBuffer) throws InternalRepositoryException {
		Column column = getColumn(aField.getPath());
		aBuffer.append(toQualifiedName(tableJoins().tableAlias(column.getTable()), column.getDbName()));
	}
	
	/**
	 * The schema map comes from the metadata provider registered for the query root's namespace
	 * URI. A MappingException is rethrown wrapped as an internal exception.
	 */
	protected SchemaMap getSchemaMap() throws InternalRepositoryException {
		IComponentMetadataProvider provider = cmpms.getProviderForPackage(query().getRootNsURI());
		try {
			return provider.getSchemaMap();
		} catch (MappingException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		}
	}
				
	/**
	 * Linear scan of all attributes, inherited ones included, by exact name. References are not
	 * searched, and null means no match.
	 */
	protected EStructuralFeature getFeature(EClass aClass, String aFieldName) {
		for (Iterator it = aClass.getEAllAttributes().iterator(); it.hasNext();) {
			EStructuralFeature each = (EStructuralFeature)it.next();
			if (each.getName().equals(aFieldName)) {
				return each;
			}
		}
		return null;
	}
	
	protected String toQualifiedName(Table aTable) {
		return aTable.getQualifiedName();
	}
	
	/**
	 * Joins alias and column with a dot, e.g. "T1" and "ITEM_ID" give "T1.ITEM_ID".
	 */
	protected String toQualifiedName(String aTableDbName, String anAttributeDbName) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(aTableDbName).append(".").append(anAttributeDbName);  //$NON-NLS-1$
		return buffer.toString();
	}
	
	/**
	 * Compares the query's root item type with its return item type by equals.
	 */
	protected boolean isTagetSameAsRoot() {
		return query().getRootItemType().equals(query().getReturnItemType());
	}
	
	/**
	 * An empty select list means the query returns whole items rather than projected values.
	 */
	protected boolean isItemQuery() {
		return query().getSelectList().isEmpty();
	}
	
	protected EClass targetEClass() {
		return ItemUtil.getTypeEClass((Type) query().getReturnItemType());
	}
	
	/**
	 * Resolves the root EClass through the schema map, whereas targetTableMap asks the mapping
	 * service directly.
	 */
	protected ItemTableMap rootTableMap() throws InternalRepositoryException {
		EClass aClass = query().getRootEClass();
		return getSchemaMap().getTableMap(aClass);
	}
	
	protected ItemTableMap targetTableMap() throws InternalRepositoryException {
		return mappingService.getTableMapForEClass(targetEClass());
	}
	
	public String getAlias(String aPath) throws InternalRepositoryException {
		return tableJoins().tableAlias(aPath);
	}
	
	protected DataType getJdbcType(int aTypeCode) {
		return new DataType(aTypeCode);
	}

	/**
	 * Each of these path helpers builds a fresh Path resolved from the query's root item type, so
	 * each call repeats the resolution.
	 */
	protected List getColumnMapsForPath(String aPath) throws InternalRepositoryException {
		return new Path(mappingService,aPath, query().getRootItemType()).getColumnMapsForPath();
	}
	protected boolean isInLinedRef(String aPath) throws InternalRepositoryException {
		return new Path(mappingService,aPath, query().getRootItemType()).isInLinedRef();
	}
	
	protected boolean isSingle(String aPath) throws InternalRepositoryException {
		return new Path(mappingService, aPath, query().getRootItemType()).isSingle();
	}
	
	protected boolean isPrimaryKey(String aPath) throws InternalRepositoryException {
		return new Path(mappingService, aPath, query().getRootItemType()).isPrimaryKey();
	}
	
	protected DataType getDataTypeForPath(String aPath) throws InternalRepositoryException {
		return new Path(mappingService, aPath, query().getRootItemType()).getDataTypeForPath();
	}
	
    protected String resultItemIdColumnName() throws InternalRepositoryException {
        // Resolved from the query's return type rather than its root, so the column belongs to the
        // result item's table.
        Path aPath = new Path(mappingService, "itemId", query().getReturnType());
        List colMaps = aPath.getColumnMapsForPath();
        return ((ColumnMap)colMaps.get(0)).getColumn().getDbName();
    }
	
	/**
	 * Created lazily, so subclasses may add to it without checking for null.
	 */
	protected Set aliasesUsed() {
		if (fAliasesUsed == null) {
			fAliasesUsed = new HashSet();
		}
		return fAliasesUsed;
	}
	
	/**
	 * Dropping the set means the next aliasesUsed() call starts an empty one.
	 */
	protected void resetAliasesUsed() {
		fAliasesUsed = null;
	}

	protected Path toPath(String aPathString) {
		return new Path(mappingService,aPathString, query().getRootItemType());
	}

	/**
	 * Queries the provider on every call, so every is* check below recomputes the name.
	 */
	private String getTargetDB() throws InternalRepositoryException {
		return getDbProvider().getName(); 
	}
	
	
	/**
	 * Case-insensitive substring test, e.g. a provider name of "db2z" makes isDB2 and isDB2z both
	 * true.
	 */
	protected boolean isDB2() throws InternalRepositoryException {
		return getTargetDB().toUpperCase(Locale.ENGLISH).contains("DB2"); //$NON-NLS-1$
	}
	
	protected boolean isDB2i() throws InternalRepositoryException {
		return getTargetDB().toUpperCase(Locale.ENGLISH).contains("DB2I"); //$NON-NLS-1$
	}
    
    protected boolean isDB2z() throws InternalRepositoryException {
        return getTargetDB().toUpperCase(Locale.ENGLISH).contains("DB2Z"); //$NON-NLS-1$
    }
    
	protected boolean isOracle() throws InternalRepositoryException {
		return getTargetDB().toUpperCase(Locale.ENGLISH).contains("ORACLE"); //$NON-NLS-1$
	}
	
	protected boolean isSqlServer() throws InternalRepositoryException {
		return getTargetDB().toUpperCase(Locale.ENGLISH).contains("SQLSERVER"); //$NON-NLS-1$
	}
	
	protected boolean isDerby() throws InternalRepositoryException {
		return getTargetDB().toUpperCase(Locale.ENGLISH).contains("DERBY");	//$NON-NLS-1$
	}
	
	/**
	 * The database provider comes from the metadata provider manager given to the constructor.
	 */
	protected IDbProvider getDbProvider() {
		return cmpms.getDbProvider();
	}
}
