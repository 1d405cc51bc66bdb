/*
 * Extracts dimension member metadata from an Essbase cube as a result set whose columns are all
 * VARCHAR. validateExtractOptions resolves the dimension, alias table, filter criteria and filter
 * value into fields, then checks the requested source column names against the dimension.
 * getAppData relies on those fields to build a member-selection query, runs it, and wraps the
 * returned members in an EssbaseMetadataIterator inside an ODIEssbaseResultSet. The open member
 * selection is kept in mbrSel until endExtract closes it and then calls the superclass cleanup.
 */
package com.brinera.odi.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.metadata.IEssMember;
import com.essbase.api.metadata.IEssMemberSelection;
import com.brinera.odi.common.HAppResultSetMetaData;
import com.brinera.odi.common.IHAppResultSet;
import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.essbase.i18n.Messages;
import com.brinera.odi.essbase.wrapper.EssbaseColumnInfo;
import com.brinera.odi.essbase.wrapper.EssbaseDimension;
import com.brinera.odi.essbase.wrapper.EssbaseMetadataIterator;
import com.brinera.odi.essbase.wrapper.MemberAttributeMap;

import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ODIEssbaseMetaReader extends AbstractEssbaseReader {
    private String memberFilterCriteria;
    private String memberFilterValue;
    /**
     * Set by getAppData and closed and cleared by endExtract, so the selection outlives the method
     * that opens it.
     */
    private IEssMemberSelection mbrSel = null;
    private String dimensionName;
    private String aliasTable;

    private static final String IDESCENDANTS = "IDescendants";
    private static final String DESCENDANTS = "Descendants";
    private static final String ICHILDREN = "IChildren";
    private static final String CHILDREN = "Children";
    private static final String MEMBER_ONLY = "Member_Only";
    private static final String LEVEL0 = "Level0";
    private static final String UDA = "UDA";

    /**
     * Checked case-insensitively by validateMemberFilterCriteria and joined, in this order, into
     * its error message.
     */
    public String[] validMemberFilterCriterias = {IDESCENDANTS, DESCENDANTS, ICHILDREN, CHILDREN, MEMBER_ONLY, LEVEL0, UDA};

    public ODIEssbaseMetaReader(ODIEssbaseConnection essbaseConnection) throws ODIHAppException {
        super(essbaseConnection);
    }

    /* (non-Javadoc)
     * @see com.brinera.odi.essbase.AbstractEssbaseReader#validateExtractOptions(java.util.Map)
     */
    protected void validateExtractOptions(Map options) throws ODIHAppException {
        // Order matters: the dimension is resolved before the criteria, the criteria before the
        // value because validateMemberFilterValue reads memberFilterCriteria and dimensionName,
        // and the source-column check runs last because it needs dimensionName.
        super.validateExtractOptions(options);

        String optionValue = (String)options.get("ALIAS_TABLE");
        //dimension is a mandatory option
        String dim = (String)options.get("DIMENSION");

        this.dimensionName = validateDimensionValue(dim);
        this.aliasTable = optionValue;
        // A blank or all-space alias table is stored as null, so it counts the same as an absent
        // option.
        if (this.aliasTable != null && this.aliasTable.trim().equals("")) this.aliasTable = null;

        logInfo(MessageFormat.format(Messages.getMessage("METADATA_EXTRACT_OPTION"),
                                     new String[] {"ALIAS_TABLE", aliasTable}));

        optionValue = (String)options.get("MEMBER_FILTER_CRITERIA");
        // Stored trimmed and upper-cased, for example " idescendants " becomes "IDESCENDANTS";
        // every later comparison uses equalsIgnoreCase, so the case change does not affect
        // matching.
        this.memberFilterCriteria = validateMemberFilterCriteria(optionValue);

        logInfo(MessageFormat.format(Messages.getMessage("METADATA_EXTRACT_OPTION"),
                                     new String[] {"MEMBER_FILTER_CRITERIA", memberFilterCriteria}));
        optionValue = (String)options.get("MEMBER_FILTER_VALUE");
        this.memberFilterValue = validateMemberFilterValue(optionValue);

        logInfo(MessageFormat.format(Messages.getMessage("METADATA_EXTRACT_OPTION"),
                                     new String[] {"MEMBER_FILTER_VALUE", memberFilterValue}));
        logInfo(MessageFormat.format(Messages.getMessage("METADATA_EXTRACT_OPTION"),
                                     new String[] {"DIMENSION", dimensionName}));

        validateSourceMetadata();
    }

    protected IHAppResultSet getAppData() throws ODIHAppException {
        IEssMember member = null;
        IEssCube cube = null;

        try {

            cube = essbaseApplication.getCube();

            ResultSetMetaData rsMetaData = getSourceMetadata();

            // Get the value of the member name
            String mbrName = getMemberName();

            // Stays 0 when getMembers returns null; the count is used only in the log message.
            int totalMbrs = 0;

            logInfo(Messages.getMessage("METADATA_EXTRACT_QUERY"));

            // The millisecond timestamp gives each selection its own name.
            mbrSel = cube.openMemberSelection("ODI Essbase Extract" + System.currentTimeMillis());

            // The SelectMbrInfo list fixes which member properties come back; the third argument
            // is the filter expression, for example IChildren with value "Market" gives
            // @ICHILDREN("Market").
            mbrSel.executeQuery("<OutputType Text " +
                                "<SelectMbrInfo (MemberName, Consolidation, MemberFormula, TwoPass, Expense, CurrencyConvType, CurrencyMember, TimeBalance, SkipOption, StorageType, ShareOption, Comment, ParentMemberName, MemberAliasName, UDAList)",
                                getMemberSelectionString(memberFilterCriteria, memberFilterValue, mbrName));

            IEssIterator mbrs = mbrSel.getMembers();

            if (mbrs != null) {
                totalMbrs = mbrs.getCount();
            }


            boolean isAccountDim = essbaseApplication.isAccountDimension(dimensionName);

            logInfo(MessageFormat.format(Messages.getMessage("TOTAL_METADATA_RECORDS_FETCHED"),
                                         totalMbrs + ""));

            logDebug(Messages.getMessage("CONSTRUCTING_ITERATOR"));
            EssbaseMetadataIterator iterator =
                new EssbaseMetadataIterator(member, aliasTable, mbrs, sourceColumnNames, isAccountDim, essbaseApplication.getCube(),
                                            new MemberAttributeMap(essbaseApplication, dimensionName));

            return new ODIEssbaseResultSet(iterator, rsMetaData);
        } catch (Exception e) {
            String msg = MessageFormat.format(Messages.getMessage("EXTRACT_FAILED"), e.getMessage());
            logError(msg, e);
            throw new ODIEssbaseException(msg, e);
        }
    }

    /* (non-Javadoc)
       * @see com.brinera.odi.essbase.AbstractEssbaseReader#endExtract()
       */
    public void endExtract() throws ODIHAppException {
        // A failed close is only logged, so super.endExtract still runs.
        try {
            if (mbrSel != null) {
                mbrSel.close();
                mbrSel = null;
            }
        } catch (Exception e) {
            logError(e.getMessage(), e);
        }
        super.endExtract();
    }

    /**
     * Null or blank input is rejected with a message listing the valid criteria; otherwise the
     * trimmed text must equal a valid criterion ignoring case, so "Level0 " returns "LEVEL0" and
     * "Siblings" throws.
     */
    private String validateMemberFilterCriteria(String type) throws ODIEssbaseException {
        if (type == null || type.trim().equals("")) {
            String msg = MessageFormat.format(Messages.getMessage("INVALID_MEMBER_FILTER_CRITERIA"), new Object[] { type, getValidMemberFilterCriteriasAsString() });            
            throw new ODIEssbaseException(msg);
        } else {
            for (int i = 0; i < validMemberFilterCriterias.length; i++) {
                if (type.trim().equalsIgnoreCase(validMemberFilterCriterias[i])) {
                    return type.trim().toUpperCase();
                }
            }
            String msg = MessageFormat.format(Messages.getMessage("INVALID_MEMBER_FILTER_CRITERIA"), new Object[] { type, getValidMemberFilterCriteriasAsString() });
            throw new ODIEssbaseException(msg);
        }
    }

    private String validateMemberFilterValue(String filter) throws ODIEssbaseException {
        if (memberFilterCriteria.trim().equalsIgnoreCase(UDA) ||
            memberFilterCriteria.equalsIgnoreCase(MEMBER_ONLY)) {

            if (filter == null || filter.trim().equals("")) {
                String msg = MessageFormat.format(Messages.getMessage("INVALID_MEMBER_FILTER_VALUE"), new Object[] { filter });
                throw new ODIEssbaseException(msg);
            } else {
                try {
                    if (memberFilterCriteria.trim().equalsIgnoreCase(UDA) &&
                        !essbaseApplication.isValidUDA(dimensionName, filter.trim())) {
                        String msg = MessageFormat.format(Messages.getMessage("INVALID_UDA_VALUE"), new Object[] { filter });
                        throw new ODIEssbaseException(msg);
                    }
                } catch (EssException e) {
                    throw new ODIEssbaseException(e.getLocalizedMessage(), e);
                }
            }
        } else {

            if (filter == null || filter.trim().equals("")) {
                
                logWarning(MessageFormat.format(Messages.getMessage("USING_DEFAULT_MEMBER_FILTER_VALUE"), new Object[] {filter,dimensionName }));
                filter = dimensionName;
            }
        }
        return filter.trim();

    }

    /**
     * @param dim
     * @throws ODIEssbaseException
     */
    private String validateDimensionValue(String dim) throws ODIEssbaseException {

        // Only null and the exact empty string are caught here; all-space input reaches the lookup
        // below.
        if (dim == null || dim.equals("")) {
            String msg = MessageFormat.format(Messages.getMessage("INVALID_DIMENSION_NAME"), new Object[] { dim });
            throw new ODIEssbaseException(msg);
        }
        // A dimension's own name (as getTables names its table) is kept; otherwise the text before
        // the last space, e.g. "Market Dimension" gives "Market"; other text with no space is invalid.
        try {
            if (essbaseApplication.getCube().getDimension(dim.trim()).getName().equalsIgnoreCase(dim.trim())) return dim.trim();
        } catch (EssException e) {
            // not a dimension name
        }
        if (dim.lastIndexOf(" ") < 0) {
            throw new ODIEssbaseException(MessageFormat.format(Messages.getMessage("INVALID_DIMENSION_NAME"), new Object[] { dim }));
        }
        String dimensionName = dim.substring(0, dim.lastIndexOf(" "));
        return dimensionName.trim();

    }

    /**
     * Validates the source tables metadata
     * @throws ODIEssbaseException
     */
    private void validateSourceMetadata() throws ODIEssbaseException {
        EssbaseDimension dim = null;

        try {
            // When getDimension returns null, no column check is made and every source column is
            // accepted.
            dim = essbaseApplication.getDimension(dimensionName);
            if (dim == null) {
                return;
            }

            EssbaseColumnInfo[] columnInfo = dim.getColumns();
            List validColumns = new ArrayList();
            for (int i = 0; i < columnInfo.length; i++) {
                validColumns.add(columnInfo[i].colName.toUpperCase());
            }
            
            String[] attrDims = dim.getAttributeDimensions();

            if (attrDims != null) {
                for (int i = 0; i < attrDims.length; i++) {
                    validColumns.add(attrDims[i].toUpperCase());
                }
            }

            //Sort the valid columns
            Collections.sort(validColumns);
            String[] validColumnNames = (String[])validColumns.toArray(new String[validColumns.size()]);
            // Now check every source column name against the valid columns
            for (int i = 0; i < sourceColumnNames.length; i++) {
                // A column named sortid, in any case, is always accepted without lookup.
                if (!sourceColumnNames[i].equalsIgnoreCase("sortid")) {
                    // Source names are compared upper-cased, as the valid names are.
                    if (Arrays.binarySearch(validColumnNames, sourceColumnNames[i].toUpperCase()) < 0) {
                        String columnName = sourceColumnNames[i];
                        // Second try for a name not found as is: one trailing underscore is
                        // dropped and the remaining underscores become spaces, so "Pkg_Type" is
                        // checked as "PKG TYPE" and "Ounces_" as "OUNCES".
                        if (columnName.endsWith("_")) {
                            columnName = columnName.substring(0, columnName.length() - 1);
                        }
                        if(Arrays.binarySearch(validColumnNames, columnName.replace('_', ' ').toUpperCase()) < 0){
                            String msg = MessageFormat.format(Messages.getMessage("INVALID_SOURCE_COLUMN"), new Object[] {
                          sourceColumnNames[i], dimensionName });
                            logError(msg);
                            throw new ODIEssbaseException(msg);
                        }
                    }
                }
            }
        } catch (EssException e) {
            throw new ODIEssbaseException(e.getMessage(), e);
        }
    }

    /**
     * Every source column is reported as VARCHAR under the table name "SourceTable", whatever its
     * content.
     */
    private ResultSetMetaData getSourceMetadata() {
        int[] _columnType = new int[sourceColumnNames.length];
        String[] _columnTypeName = new String[sourceColumnNames.length];
        for (int i = 0; i < _columnType.length; i++) {
            _columnType[i] = Types.VARCHAR;
            _columnTypeName[i] = "VARCHAR";
        }
        return new HAppResultSetMetaData("SourceTable", sourceColumnNames, _columnType, _columnTypeName);
    }

    /**
     * The Descendants pair both map to 2 and the Children pair both to 1; Member_Only and any
     * other text map to 0.
     */
    private int getQueryType() {
        int queryType = 0;
        if (memberFilterCriteria.equalsIgnoreCase(IDESCENDANTS))
            queryType = 2;
        else if (memberFilterCriteria.equalsIgnoreCase(DESCENDANTS))
            queryType = 2;
        else if (memberFilterCriteria.equalsIgnoreCase(ICHILDREN))
            queryType = 1;
        else if (memberFilterCriteria.equalsIgnoreCase(CHILDREN))
            queryType = 1;
        else if (memberFilterCriteria.equalsIgnoreCase(UDA))
            queryType = 13;
        else if (memberFilterCriteria.equalsIgnoreCase(LEVEL0))
            queryType = 3;
        return queryType;
    }

    /**
     * Only the UDA branch of getMemberSelectionString uses this name; for Level0 the query uses
     * the filter value, which defaults to the dimension name.
     */
    private String getMemberName() {
        String mbrName = null;

        if (memberFilterCriteria.equalsIgnoreCase(LEVEL0) ||
            memberFilterCriteria.equalsIgnoreCase(UDA))
            mbrName = dimensionName;
        else
            mbrName = memberFilterValue;
        return mbrName.trim();
    }

    /**
     * Joined with commas and no spaces, e.g. "IDescendants,Descendants,...,UDA".
     */
    private String getValidMemberFilterCriteriasAsString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < validMemberFilterCriterias.length; i++) {
            sb.append(validMemberFilterCriterias[i]);
            if (i < validMemberFilterCriterias.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private String getMemberSelectionString(String mbrFltrCriteria, String mbrFltrValue, String mbrName) {
        String rtnStr = "";
        if (mbrFltrCriteria.equalsIgnoreCase(ODIEssbaseMetaReader.IDESCENDANTS)) {
            rtnStr = "@IDESCENDANTS(\"" + mbrFltrValue + "\")";
        } else if (mbrFltrCriteria.equalsIgnoreCase(ODIEssbaseMetaReader.DESCENDANTS)) {
            rtnStr = "@DESCENDANTS(\"" + mbrFltrValue + "\")";
        } else if (mbrFltrCriteria.equalsIgnoreCase(ODIEssbaseMetaReader.ICHILDREN)) {
            rtnStr = "@ICHILDREN(\"" + mbrFltrValue + "\")";
        } else if (mbrFltrCriteria.equalsIgnoreCase(ODIEssbaseMetaReader.CHILDREN)) {
            rtnStr = "@CHILDREN(\"" + mbrFltrValue + "\")";
        } else if (mbrFltrCriteria.equalsIgnoreCase(ODIEssbaseMetaReader.LEVEL0)) {
            rtnStr = "@RELATIVE(\"" + mbrFltrValue + "\",0)";
        } else if (mbrFltrCriteria.equalsIgnoreCase(ODIEssbaseMetaReader.MEMBER_ONLY)) {
            rtnStr = "@MEMBER(\"" + mbrFltrValue + "\")";
        } else if (mbrFltrCriteria.equalsIgnoreCase(ODIEssbaseMetaReader.UDA)) {
            rtnStr = "@UDA(\"" + mbrName + "\",\"" + mbrFltrValue + "\")";
        }
        return rtnStr;
    }
}
