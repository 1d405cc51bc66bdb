/*
 * Runs a calculation script on the Essbase application, then reads the delimited data file named
 * by dataFileName and turns each line into an Object[] whose slots follow the source metadata
 * columns. init must run after the inherited setters. It executes the script, opens the file, and
 * has validateColumns consume the two header lines to map every source column to a position in a
 * line. hasNext and next share currentLine, dataReadPending and dataColReadCount. When a source
 * column is named "Data", one line yields one record per data-column member; otherwise it yields
 * one record. Attribute-dimension columns are filled through one MemberAttributeMap per standard
 * dimension, and the same record array is returned and overwritten on every call.
 */
package com.brinera.odi.essbase.wrapper;

import com.essbase.api.base.EssException;
import com.brinera.odi.essbase.ODIEssbaseException;
import com.brinera.odi.essbase.i18n.Messages;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;

public class EssbaseCalcDataIterator extends EssbaseDataIterator {

	private BufferedReader calcDataFileReader = null;
	private StringRecordParser strRecParser ;
	/**
	 * Stays true unless a source column is named "Data" (any case); false switches next to
	 * unpivoting each wide line into one record per data-column member.
	 */
	private boolean isMultipleDataColumns = true;
	/**
	 * For each 0-based source column, the index into the combined header (dimension names without
	 * the last, then data-column members); -1 means the column is filled specially in next.
	 */
	private int[] targetIndexesForSourceColumns;
	/**
	 * The last name on the first header line; the members of this dimension head the value fields
	 * of each data line.
	 */
	private String dataColumnDimension = null;
	private String[] dataColumnMembers = null;
	/**
	 * Equals the count of leading member fields in a data line, so values start here; for a header
	 * of Year, Market, Measures it is 2, and fields 2, 3, ... hold one value per Measures member.
	 */
	private int dataColumnIndex = -1;
	private Object[] record;
	private String currentLine;
	private String[] tgtRecord = null;
	/**
	 * In single "Data" mode, which data-column member the next record emits; it wraps to 0 after
	 * the last member.
	 */
	private int dataColReadCount = 0;
	/**
	 * True while the current line still has values not yet returned, so hasNext must not read a
	 * new line.
	 */
	private boolean dataReadPending = false;
	/**
	 * Upper-cased attribute-dimension name mapped to the standard dimension that owns it, filled
	 * for all standard dimensions in validateColumns.
	 */
	private HashMap attrDim_stdDimMap = new HashMap();
	/**
	 * Standard dimension name mapped to its MemberAttributeMap, built only for dimensions that
	 * some source column's attribute needs.
	 */
	private HashMap stdDim_MemberAttrMap = new HashMap ();
	/**
	 * U+FEFF, the byte order mark that may start the file.
	 */
	private static final char BOM_CHAR = (char) 65279;

	
	public void init() throws ODIEssbaseException {
		try {
			record = new Object[srcMetaData.getColumnCount()];
			this.targetIndexesForSourceColumns = new int[srcMetaData.getColumnCount()];

			// -1 marks a source column that is not found in the file header
			for(int i=0;i<targetIndexesForSourceColumns.length;i++){
				targetIndexesForSourceColumns[i] = -1;
			}

			// Built before validateColumns, which needs it to split the header lines.
			strRecParser = new StringRecordParser(rowTerminator, colDelimiter, textDelimiter);
			essReader.logInfo(Messages.getMessage("EXECUTING_CALC_SCRIPT_FOR_EXTRACT"));
			// The data file is opened only after the script has run.
			essApplication.executeCalculationScript(queryFile);
			essReader.logInfo(Messages.getMessage("EXECUTING_CALC_SCRIPT_FOR_EXTRACT_FINISHED"));
			
			// Unicode applications are read as UTF-8; otherwise the platform default charset is
			// used.
			if (essApplication.isUnicode()){
				this.calcDataFileReader = new BufferedReader(new InputStreamReader(new FileInputStream(dataFileName), "UTF8"));
			} else {
				this.calcDataFileReader = new BufferedReader(new FileReader(this.dataFileName));
			}
			
			for(int i=0;i<srcMetaData.getColumnCount();i++){
				if (srcMetaData.getColumnName(i+1).equalsIgnoreCase("Data")){
					isMultipleDataColumns = false;
					break;
				}
			}

			// Consumes both header lines, so the first hasNext reads the first data line.
			validateColumns();

			
		} catch (ODIEssbaseException e) {
			cleanup();
			throw e;
		} catch (SQLException e) {
			cleanup();
			throw new ODIEssbaseException(e.getLocalizedMessage (), e);
		} catch (EssException e) {
			cleanup();
			throw new ODIEssbaseException(e.getLocalizedMessage (), e);
		} catch (IOException e) {
			cleanup();
			String message = Messages.getMessage("ERROR_READING_DATA_FILE");
			throw new ODIEssbaseException(message, e);
		}

	}

	public boolean hasNext(){
		try {
			// Remaining values of the current line are served without reading further.
			if (dataReadPending) {
				return true;
			}
			currentLine = this.calcDataFileReader.readLine();
			boolean hasNext = (currentLine != null);
			// At end of file the reader is closed; currentLine is null, so next then throws
			// END_OF_RECORDS.
			if (!hasNext){
				cleanup();
			}
			if (!isMultipleDataColumns){
				dataReadPending = true;
			}
			
			return hasNext;
		} catch (IOException e) {
			cleanup();
			String message = Messages.getMessage("ERROR_READING_DATA_FILE");
			throw new EssbaseRecordFetchException(message, e);
		}

	}
	public Object next(){
		try {
			if (currentLine == null) {
				throw new EssbaseRecordFetchException(Messages.getMessage("END_OF_RECORDS"));
			}
			
			// In single "Data" mode the line is split only for its first member; later members
			// reuse tgtRecord.
			if (isMultipleDataColumns || (!isMultipleDataColumns && dataColReadCount == 0) ){
				tgtRecord = strRecParser.parseTextDelimitedRecord(currentLine);
			}
			// The member of this record, taken before the "Data" column advances the counter.
			int memberIndex = dataColReadCount;

			for(int i=0;i<srcMetaData.getColumnCount();i++){
				// A line with fewer fields than the mapped position gives null rather than an
				// index error.
				if (targetIndexesForSourceColumns[i] >= tgtRecord.length){
					record[i] = null;
				} else {
					// A -1 column is either the data-column dimension, which gets the member name,
					// or the "Data" column, which gets that member's value. With members Sales and
					// COGS and dataColumnIndex 2, the first call emits Sales with field 2 and the
					// second emits COGS with field 3. The counter then returns to 0 and pending
					// clears, so hasNext reads the next line.
					if (targetIndexesForSourceColumns[i] == -1){
						if (srcMetaData.getColumnName(i+1).equalsIgnoreCase (this.dataColumnDimension)){
							record[i] = this.dataColumnMembers[memberIndex];
						} else {
							if (this.dataColumnIndex + (dataColReadCount) >= tgtRecord.length){
								record[i] = null;
							} else {
								record[i] = tgtRecord[this.dataColumnIndex + (dataColReadCount)];
							}
							
							dataColReadCount++;
							if (dataColReadCount == this.dataColumnMembers.length){
								dataColReadCount = 0;
								dataReadPending = false;
							}
						}
					} else {
						String columnName = srcMetaData.getColumnName(i+1);
						// Attribute-dimension columns are not in the file; they are looked up from
						// the member named in the owning standard dimension's field. As in
						// validateColumns, "_" may stand for a space.
						if (!attrDim_stdDimMap.containsKey (columnName.toUpperCase())){
							columnName = columnName.replace ("_", " ").trim ();
						}
						if (attrDim_stdDimMap.containsKey (columnName.toUpperCase())){
							String stdDimName = (String) attrDim_stdDimMap.get (columnName.toUpperCase());
							MemberAttributeMap memberAttrMap = (MemberAttributeMap) stdDim_MemberAttrMap.get (stdDimName);
							// The attribute column was mapped to its standard dimension's field,
							// so the member found there is looked up for this attribute.
							record[i] = memberAttrMap.getAttribute (tgtRecord[targetIndexesForSourceColumns[i]], columnName);
						} else {
							record[i] = tgtRecord[targetIndexesForSourceColumns[i]];
						}
					}
					
					try {
						// Numeric SQL types are converted from text to Double; text that will not
						// parse becomes null instead of failing the row.
						if (record[i] != null && (srcMetaData.getColumnType (i+1) == Types.NUMERIC || 
								srcMetaData.getColumnType (i+1) == Types.DOUBLE ||
								srcMetaData.getColumnType (i+1) == Types.REAL || 
								srcMetaData.getColumnType (i+1) == Types.FLOAT)){
							
							record[i] = new Double ((String) record[i]);
						} 
					} catch (NumberFormatException e){
						record[i] = null;
					}
				}
			}
		} catch (SQLException e) {
			cleanup();
			throw new EssbaseRecordFetchException (e.getLocalizedMessage (), e);
		} catch (ODIEssbaseException e){
			cleanup();
			throw new EssbaseRecordFetchException(e);
		}

		// The same array is returned each time, so a caller that keeps a record must copy it
		// before calling next again.
		return record;
	}
	
	private void validateColumns () throws ODIEssbaseException, EssException, SQLException{
		try {
			// skip a leading byte order mark if present
			char firstChar = (char) this.calcDataFileReader.read ();

			String firstLine = this.calcDataFileReader.readLine ();
			
			if (firstChar != BOM_CHAR){
				firstLine = firstChar + firstLine;
			}
			
			String[] dimHeader = this.strRecParser.parseTextDelimitedRecord(firstLine);
			// Every standard dimension's attributes are registered so any source column naming an
			// attribute can be recognised.
			EssbaseDimension[] standardDimensions = essApplication.getStandardDimensions();
			for(int i=0; i< standardDimensions.length; i++){
				String dimensionName = standardDimensions[i].getDimensionName();
				String[] attributeDimensions = standardDimensions[i].getAttributeDimensions();
				for(int j=0; j< attributeDimensions.length; j++){
					attrDim_stdDimMap.put (attributeDimensions[j].toUpperCase(), dimensionName);
				}
				
			}
			
			// Every name on the first header line must exactly match (case-sensitively) a standard
			// dimension name.
			if (!validateDimensions(dimHeader, standardDimensions)){
				String message = Messages.getMessage("CALC_DIM_HEADER_MISSING");
				throw new ODIEssbaseException(message);
			} else {
				// The second header line lists the data-column dimension's members, which the cube
				// must confirm.
				String dataHeaderLine = this.calcDataFileReader.readLine();
				dataColumnMembers = this.strRecParser.parseTextDelimitedRecord(dataHeaderLine);
				this.dataColumnDimension = dimHeader[dimHeader.length - 1];
				this.dataColumnIndex = dimHeader.length-1;
				
				if (!validateDataHeaderColumns(this.dataColumnDimension, this.dataColumnMembers )){
					String message = Messages.getMessage("CALC_COL_HEADER_MISSING");
					throw new ODIEssbaseException(message );
				}			
			}
			
			// Combined header used for matching, e.g. Year, Market plus Sales, COGS gives Year,
			// Market, Sales, COGS.
			String[] allColumns = new String[(dimHeader.length-1) + this.dataColumnMembers.length];
			
			System.arraycopy(dimHeader, 0, allColumns, 0, (dimHeader.length-1));
			System.arraycopy(this.dataColumnMembers, 0, allColumns, (dimHeader.length-1), this.dataColumnMembers.length);
			
			for (int i=0;i<srcMetaData.getColumnCount();i++){
				boolean matched = false;
				String columnName = srcMetaData.getColumnName(i+1);
				// Source column names may use "_" for a space, and both forms are tried below.
				String spacedColumnName = columnName.replace ("_", " ").trim ();
				
				if (attrDim_stdDimMap.containsKey (spacedColumnName.toUpperCase())){
					columnName = spacedColumnName;
				}
				
				// An attribute column is matched under its standard dimension's name, so its index
				// points at that dimension's member field.
				if (attrDim_stdDimMap.containsKey (columnName.toUpperCase())){
					String originalColumnName = columnName;
					columnName = (String) this.attrDim_stdDimMap.get (columnName.toUpperCase());
					// In single "Data" mode the data-column dimension has no per-line member
					// field, so its attributes cannot be fetched.
					if (!isMultipleDataColumns && columnName.equals (this.dataColumnDimension)){
						String attrErrorMessage = MessageFormat.format(Messages.getMessage("CANNOT_FETCH_ATTR_DIM"), originalColumnName);
						throw new ODIEssbaseException(attrErrorMessage );
					}
					
					// One map per standard dimension is shared by all of its attribute columns.
					if (!this.stdDim_MemberAttrMap.containsKey (columnName)){
						for(int j=0; j< standardDimensions.length; j++){
							if (columnName.equals (standardDimensions[j].getDimensionName())){
								String[] attributeDimensions = standardDimensions[j].getAttributeDimensions();
								MemberAttributeMap map = new MemberAttributeMap (this.essApplication, columnName, attributeDimensions);
								this.stdDim_MemberAttrMap.put (columnName, map);
								break;
							}
						}						
					}
				}
				
				// The first header entry that matches case-insensitively wins.
				for(int j=0;j<allColumns.length;j++){
					if (columnName.equalsIgnoreCase(allColumns[j]) || spacedColumnName.equalsIgnoreCase(allColumns[j])){
						matched = true;
						targetIndexesForSourceColumns[i] = j;
						break;
					}
				}
				
				// With several data columns every source column must match. In single "Data" mode
				// only the data-column dimension and "Data" may stay unmatched at -1.
				if (! matched){
					if (isMultipleDataColumns){
						String missingMessage = MessageFormat.format(Messages.getMessage("SRC_COL_MISSING_IN_CALC_DATA_FILE"), columnName);
						throw new ODIEssbaseException(missingMessage);
					} else {
						if (!columnName.equalsIgnoreCase (this.dataColumnDimension) &&
								! spacedColumnName.equalsIgnoreCase (this.dataColumnDimension) &&
								! columnName.equalsIgnoreCase ("Data")){
							throw new ODIEssbaseException("Invalid column in the source");
						} 
					}
				}
			}
		} catch (IOException e) {
			cleanup();
			String message = Messages.getMessage("ERROR_READING_DATA_FILE");
			throw new ODIEssbaseException(message, e);
		}
	}
	

	/**
	 * Returns true only when every header name is a standard dimension name; it stops at the first
	 * miss, and an empty header gives false.
	 */
	private boolean validateDimensions(String[] headerNames, EssbaseDimension[] standardDimensions) throws EssException{
			boolean flag = false;
			for(int i=0;i<headerNames.length;i++){
				flag = false;
				for(int j=0;j<standardDimensions.length;j++){
					if(headerNames[i].equals(standardDimensions[j].getDimensionName()	)){
						flag = true;
						break;
					}
				}
				
				if (!flag){
					break;
				}
			}
			return flag;

	}

	private boolean validateDataHeaderColumns(String dataColumnDimension, String[] dataColumnMembers) throws EssException{
		return essApplication.validateMembers (dataColumnDimension, dataColumnMembers);
	}
	
	/**
	 * Close errors are ignored, so this may run more than once, as it does at end of file and
	 * again after a failure.
	 */
	private void cleanup(){
		try {
			if (this.calcDataFileReader != null){
				this.calcDataFileReader.close ();
			}
		} catch (IOException e) {
		}
	}
	
}
