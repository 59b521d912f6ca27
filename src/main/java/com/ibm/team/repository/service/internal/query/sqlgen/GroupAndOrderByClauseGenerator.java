/*
 * Appends order by and group by clauses taken from the query AST. Order-by fields marked as using
 * a locale are wrapped in collation syntax for DB2, SQL Server or Oracle, based on the language of
 * the first locale from ClientMessages.getLocales(); on other platforms, and for unmarked fields,
 * the field is written plain. The SQL Server and Oracle language-to-collation strings are handed
 * to a SymbolLookup on first use and cached in a static field. Each order-by entry ends with asc
 * or desc, and entries in both clauses are separated by commas.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.queryast.OrderBy;
import com.ibm.team.repository.common.internal.queryast.QueryDataElement;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.query.crud.util.SymbolLookup;

import java.util.Iterator;
import java.util.Locale;

public class GroupAndOrderByClauseGenerator extends AbstractSqlGenerator {

    // Language code to SQL Server collation name
    private static final String SQLSERVER_LANG_TABLE = "AR Arabic_CI_AS BE Cyrillic_General_CI_AS BG Cyrillic_General_CI_AS CA Latin1_General_CI_AS CS Czech_CI_AS DA Danish_Norwegian_CI_AS DE Latin1_General_CI_AS EL Greek_CI_AS EN Latin1_General_CI_AS ES Modern_Spanish_CI_AS ET Estonian_CI_AS  FA Arabic_CI_AS FI Finnish_Swedish_CI_AS FO Latin1_General_CI_AS FR French_CI_AS GU Indic_General_90_CI_AS HE Hebrew_CI_AS HI Indic_General_90_CI_AS HR Croatian_CI_AS HU Hungarian_CI_AS IS Icelandic_CI_AS IT Latin1_General_CI_AS JA Japanese_CI_AS KK Kazakh_90_CI_AS  KN Indic_General_90_CI_AS KO Korean_Wansung_CI_AS LT Lithuanian_CI_AS LV Latvian_CI_AS MK Macedonian_FYROM_90_CI_AS MR Indic_General_90_CI_AS NB Danish_Norwegian_CI_AS NN Danish_Norwegian_CI_AS PA Indic_General_90_CI_AS PL Polish_CI_AS PT Latin1_General_CI_AS RO Romanian_CI_AS RU Cyrillic_General_CI_AS SA Indic_General_90_CI_AS SH Croatian_CI_AS SK Cyrillic_General_CI_AS SL Slovenian_CI_AS SQ Albanian_CI_AS SR Cyrillic_General_CI_AS SV Finnish_Swedish_CI_AS TA Indic_General_90_CI_AS TE Indic_General_90_CI_AS TH Thai_CI_AS TR Turkish_CI_AS UK Ukrainian_CI_AS UR Arabic_CI_AS UZ Uzbek_Latin_90_CI_AS VI Vietnamese_CI_AS ZH Chinese_PRC_Stroke_CI_AS "; //$NON-NLS-1$

    // Language code to Oracle NLS_SORT name
    private static final String ORACLE_LANG_TABLE = "AR ARABIC AZ AZERBAIJANI BN BENGALI BG BULGARIAN CA CATALAN HR CROATIAN CS CZECH DA DANISH NL DUTCH ET ESTONIAN EN UNICODE_BINARY FI FINNISH FR FRENCH DE GERMAN EL GREEK HE HEBREW HU HUNGARIAN IS ICELANDIC ID INDONESIAN IT ITALIAN LA LATIN LV LATVIAN LT LITHUANIAN MG MALAY NB NORWEGIAN PL POLISH RO ROMANIAN RU RUSSIAN SK SLOVAK SL SLOVENIAN ES SPANISH SV SWEDISH TR TURKISH UK UKRAINIAN VI VIETNAMESE JA JAPANESE_M KO KOREAN_M TH THAI_M ZH SCHINESE_RADICAL_M"; //$NON-NLS-1$

    /**
     * Static and filled once, so the table chosen for the platform of the first caller is kept for
     * all later instances; on platforms other than SQL Server and Oracle it stays null.
     */
    private static SymbolLookup fLanguageToSort;
    
    public GroupAndOrderByClauseGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService, AstQuery q, TableJoins joins) {
        super(cmpms, mappingService, q, joins);
    }
    
    /**
     * Returns null on platforms with no table; its callers are reached only on the SQL Server and
     * Oracle paths.
     */
    public SymbolLookup getLanguageToSortTable() throws InternalRepositoryException {
        
        if (fLanguageToSort == null) {
            if (isSqlServer()) {
                fLanguageToSort = new SymbolLookup(SQLSERVER_LANG_TABLE);
            } else if (isOracle()) {
                fLanguageToSort = new SymbolLookup(ORACLE_LANG_TABLE);
            }
        }

        return fLanguageToSort;
    }
    
    @Override
    public void toSqlOn(StringBuffer b) throws InternalRepositoryException {
        // Each clause is written only when the query has entries for it, so an empty query adds
        // nothing.
        if (!query().getOrderBys().isEmpty()) {
            addOrderBys(b);
        }
        
        if (!query().getGroupBys().isEmpty()) {
            b.append(" group by "); //$NON-NLS-1$
            Iterator it = query().getGroupBys().iterator();
            QueryDataElement each;
            while (it.hasNext()) {
                each = (QueryDataElement) it.next();
                addQueryDataElement(each, b);
                if (it.hasNext()) b.append(", "); //$NON-NLS-1$
            }
            return;
        }
    }
    
    /*** 
     * Local methods.
     */
    
    private void addOrderBys(StringBuffer b) throws InternalRepositoryException {
        
        b.append(" order by "); //$NON-NLS-1$
        Iterator it = query().getOrderBys().iterator();
        OrderBy each;
        while (it.hasNext()) {
            each = (OrderBy) it.next();
            // The direction is appended after the collation wrapper, for example
            // "collation_key_bit(T.NAME, 'UCA400R1_LEN') asc" on DB2 LUW with an English locale.
            if (each.isUsingLocale()) {
                if (isDB2()) {
                    addLanguageAwareDB2(each.getField(), b);
                } else if (isSqlServer()) {
                    addLanguageAwareSqlServer(each.getField(), b);
                } else if (isOracle()) {
                    addLanguageAwareOracle(each.getField(), b);
                } else {
                    // Default by platform.
                    addQueryDataElement(each.getField(), b);
                }
            } else {
                addQueryDataElement(each.getField(), b);
            }
            if (each.isAsc()) {
                b.append(" asc"); //$NON-NLS-1$
            } else {
                b.append(" desc"); //$NON-NLS-1$
            }
            if (it.hasNext()) b.append(", "); //$NON-NLS-1$
        }
    }
    
    /**
     * Writes the field and, when the language maps to a collation, a COLLATE suffix; for example a
     * French locale gives "T.NAME COLLATE French_CI_AS", while an unmapped language leaves the
     * field plain.
     */
    private void addLanguageAwareSqlServer(QueryDataElement anElement, StringBuffer b) throws InternalRepositoryException {
        addQueryDataElement(anElement, b);
        String aName = getSqlServerCollationName();
        if (aName != null) {
          b
          .append(" COLLATE ") //$NON-NLS-1$
          .append(aName);
        }
    }
    
    private void addLanguageAwareDB2(QueryDataElement anElement, StringBuffer b) throws InternalRepositoryException {
        // DB2 for i gets the plain field; DB2 for z uses collation_key, and other DB2 variants use
        // collation_key_bit, both taking the collation name as a second argument.
        if (isDB2i()) {
            addQueryDataElement(anElement, b);
        } else {
            // Db2 Luw and db2z        
            if (isDB2z()) {
                b
                  .append("collation_key(");
            } else {
                b
                  .append("collation_key_bit(");
            }
            addQueryDataElement(anElement, b);
            b
              .append(", ")
              .append(getDB2CollationName())
              .append(")");
        }
    }
    
    /**
     * Builds a quoted UCA collation name from the first two letters of the language, uppercased; a
     * German locale gives 'UCA400R1_LDE', and an empty language gives 'UCA400R1'.
     */
    private String getDB2CollationName() {
        StringBuffer b = new StringBuffer();
        
        // Only the first locale of the enumeration is used; an empty enumeration makes nextElement
        // throw NoSuchElementException.
        Locale aLocale = (Locale) ClientMessages.getLocales().nextElement();
        String aLang = aLocale.getLanguage();
        b.append("'")
         .append("UCA400R1");
        if (aLang.length() != 0) {
            b.append("_")
             .append("L")
             .append(aLang.substring(0, 2).toUpperCase());
        }
        b.append("'");
        
        return b.toString();
    }
    
    private void addLanguageAwareOracle(QueryDataElement anElement, StringBuffer b) throws InternalRepositoryException {
        
        /*
         * Sorts with NLSSORT using the sort name derived from the client's first locale.
         */
        b
          .append(" NLSSORT(");
        addQueryDataElement(anElement, b);
        // The sort name follows as the second NLSSORT argument, for example "NLSSORT(T.NAME,
        // 'NLS_SORT=GERMAN')" for a German locale.
        b
          .append(", ") //$NON-NLS-1$
          .append(getOracleNLSSortName())
          .append(")"); //$NON-NLS-1$
    }
    
    /**
     * Looks up the uppercased first two letters of the language in the Oracle table; an empty
     * language or a code with no entry falls back to GENERIC_M.
     */
    private String getOracleNLSSortName() throws InternalRepositoryException {
        StringBuffer b = new StringBuffer();
        
        Locale aLocale = (Locale) ClientMessages.getLocales().nextElement();
        String aLang = aLocale.getLanguage();
        String aSort = null;
        if (aLang.length() != 0) {
            aSort = getLanguageToSortTable().get(aLang.substring(0, 2).toUpperCase());
        } 
        b.append("'NLS_SORT=") //$NON-NLS-1$
         .append((aSort == null)? "GENERIC_M" : aSort) //$NON-NLS-1$
         .append("'"); //$NON-NLS-1$
        
        return b.toString();
    }
    
    /**
     * Returns null when the language is empty or has no entry, which makes
     * addLanguageAwareSqlServer omit the COLLATE suffix.
     */
    private String getSqlServerCollationName() throws InternalRepositoryException {
        Locale aLocale = (Locale) ClientMessages.getLocales().nextElement();
        String aLang = aLocale.getLanguage();
        
        if (aLang.length() != 0) {
            return getLanguageToSortTable().get(aLang.substring(0, 2).toUpperCase());
        }
        
        return null;
    }
}
