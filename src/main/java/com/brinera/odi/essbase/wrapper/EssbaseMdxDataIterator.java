package com.brinera.odi.essbase.wrapper;

import com.essbase.api.base.EssException;
import com.essbase.api.dataquery.IEssCubeView;
import com.essbase.api.dataquery.IEssMdAxis;
import com.essbase.api.dataquery.IEssMdDataSet;
import com.essbase.api.dataquery.IEssMdMember;
import com.essbase.api.dataquery.IEssOpMdxQuery;
import com.brinera.odi.essbase.ODIEssbaseException;
import com.brinera.odi.essbase.i18n.Messages;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * This is essentially a buffered way of iterating through all the records
 * extracted by using other JDBC based databases. In Essbase world however, each
 * tuple may create many records depending on the Source Metadata. This
 * iterator, looks at the cube and creates records for each tuple of the MDDATA
 * structure and thus maps the data columns.
 */
public class EssbaseMdxDataIterator extends EssbaseDataIterator {

	private String[] record;

	private EssbaseMdxExtractionColIndex[] colIndex;

	private IEssCubeView cubeView;

	private IEssMdDataSet mddata;

	private IEssMdAxis[] mdAxis;

	private int[] curTuplePositionInAxis;

	private int curDataCellPos = 0;

	private boolean isSingleDataExtract = false;

	private HashSet dataColNameSet = new HashSet();

	private EssbaseMdxExtractionColIndex dataColIndex;

	private EssbaseMdxDataBuffer buffer;

	// This can be more than one if a cube has more than 2 dimensions and user has
	// not mapped all the dimensions.
	private ArrayList unmappedTupleColumns = new ArrayList();

	public void init() throws ODIEssbaseException {
		try {
			// Record and column index arrays are sized to the source metadata columns. Each slot i
			// lines up with JDBC column i+1.
			record = new String[srcMetaData.getColumnCount()];
			colIndex = new EssbaseMdxExtractionColIndex[srcMetaData
					.getColumnCount()];

			// The view is opened on the application's cube, and the whole query file is joined
			// with no line separators before it is run.
			cubeView = essApplication.getCube().openCubeView(
					"MdxQueryExecution");
			IEssOpMdxQuery query = cubeView.createIEssOpMdxQuery();
			StringBuffer buffer = new StringBuffer();

			BufferedReader reader = new BufferedReader(
					new FileReader(queryFile));
			String line = reader.readLine();
			while (line != null) {
				buffer.append(line);
				line = reader.readLine();
			}
			reader.close();
			// Members are identified by name, which is what validateColumns compares against
			// column names.
			query.setQuery(false, false, buffer.toString(), true,
					IEssOpMdxQuery.EEssMemberIdentifierType.NAME);
			cubeView.performOperation(query);
			mddata = cubeView.getMdDataSet();
			mdAxis = mddata.getAllAxes();
			// There is one position counter per axis, and all start at the first tuple, in step
			// with cell 0.
			curTuplePositionInAxis = new int[mdAxis.length];
			// validate the columns
			// and create the index which will be used to generate the records
			validateColumns();
		} catch (ODIEssbaseException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ODIEssbaseException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * This method check all the columns from Source Metadata to match them to
	 * the tuple fields or Data cells.
	 * 
	 * @throws ODIEssbaseException
	 * @throws EssException
	 * @throws SQLException
	 */
	private void validateColumns() throws ODIEssbaseException, EssException,
			SQLException {
		for (int i = 0; i < srcMetaData.getColumnCount(); i++) {
			int isValid = 0;
			String colName = srcMetaData.getColumnName(i + 1);
			// ODI uses _ as whitespace in the table names and as a result, we
			// may get Account_Type instead of Account Type. Here we just have
			// convert '_' back to ' ' and compare it again if we could map this
			// to a dimension name
			// in the cube.
			String colName_fix = colName.replace("_", " ").trim();
			// The search stops at the first match, so when a name fits both a member and a
			// property, or appears on several axes, the earliest axis and dimension win.
			for (int j = 0; j < mdAxis.length && isValid == 0; j++) {
				IEssMdMember[] tupleMembers = mdAxis[j].getAllDimensions();
				for (int k = 0; k < tupleMembers.length && isValid == 0; k++) {
					// Character columns are matched to dimensions or their properties; other
					// column types are taken to be Data columns.
					if (srcMetaData.getColumnType(i + 1) == Types.VARCHAR
							|| srcMetaData.getColumnType(i + 1) == Types.CHAR) {
						if (tupleMembers[k].getName().equalsIgnoreCase(colName)) {
							colIndex[i] = createColIndex(colName, j, k, false,
									0, false);
							isValid = 1;
						} else {
							for (int l = 0; l < tupleMembers[k]
									.getCountProperties()
									&& isValid == 0; l++) {
								if (tupleMembers[k].getPropertyName(l)
										.equalsIgnoreCase(colName)) {
									colIndex[i] = createColIndex(colName, j, k,
											true, l, false);
									isValid = 1;
								}
							}
						}
						// The underscore-to-space form is tried even after the raw name has
						// matched, so when it also fits, this match replaces the earlier one.
						if (tupleMembers[k].getName().equalsIgnoreCase(
								colName_fix)) {
							colIndex[i] = createColIndex(colName_fix, j, k,
									false, 0, false);
							isValid = 1;
						} else {
							for (int l = 0; l < tupleMembers[k]
									.getCountProperties()
									&& isValid == 0; l++) {
								if (tupleMembers[k].getPropertyName(l)
										.equalsIgnoreCase(colName_fix)) {
									colIndex[i] = createColIndex(colName_fix, j,
											k, true, l, false);
									isValid = 1;
								}
							}
						}
					} else {
						// Test to see if this is a 
						// Type2 data extraction.Note, user may not always use upper case
						String dimName = null, dimName_fix = null;
						try {
							// getDimension throws when no dimension has this name. dimName is then
							// left null, and that null is the signal for this case.
							dimName = essApplication.getCube().getDimension(colName).getName();
						} catch (EssException ex) {
							//no op - this is to just check for a dimension of the column name
						}
						try {
							dimName_fix = essApplication.getCube().getDimension(colName_fix).getName();
						} catch (EssException ex) {
							//no op - this is to just check for a dimension of the column name
						}
						// A non-character column that names no dimension must be called "Data"
						// (any case); this is the single-cell Type2 layout with no tuple position.
						if (dimName == null && dimName_fix == null) {
							System.out.println("@@@@@@colName = " + colName
									+ ", colName_fix = " + colName_fix);
							if ("Data".equalsIgnoreCase(colName)) {
								isSingleDataExtract = true;
								isValid = 1;
								dataColNameSet.add(colName.toUpperCase());
								colIndex[i] = createColIndex(colName, -1, -1,
										false, -1, true);
							} else if ("Data".equalsIgnoreCase(colName_fix)) {
								isSingleDataExtract = true;
								isValid = 1;
								dataColNameSet.add(colName_fix.toUpperCase());
								colIndex[i] = createColIndex(colName_fix, -1,
										-1, false, -1, true);
							} else {
								throw new ODIEssbaseException(MessageFormat
										.format(Messages
												.getMessage("INVALID_DATA_COL_NAME"),
												new String[] { colName, "Data" }));
							}
						} else if (tupleMembers[k].getName().equalsIgnoreCase(dimName)) {
							colIndex[i] = createColIndex(colName, j, k,
									false, 0, true);
							isValid = 1;
							dataColNameSet.add(colName.toUpperCase());
							// check if all the Data columns are of the same
							// dimension format.
							if (dataColIndex != null
									&& (dataColIndex.axis != colIndex[i].axis
									|| dataColIndex.index != colIndex[i].index)) {
								throw new ODIEssbaseException(
										Messages
												.getMessage("DATA_DIMENSION_MISMATCH"));
							}
							dataColIndex = colIndex[i];
						} else if (tupleMembers[k].getName().equalsIgnoreCase(dimName_fix)) {
							colIndex[i] = createColIndex(colName_fix, j, k,
									false, 0, true);
							isValid = 1;
							dataColNameSet.add(colName_fix.toUpperCase());
							if (dataColIndex != null
									&& (dataColIndex.axis != colIndex[i].axis
									|| dataColIndex.index != colIndex[i].index)) {
								throw new ODIEssbaseException(
										Messages
												.getMessage("DATA_DIMENSION_MISMATCH"));
							}
							dataColIndex = colIndex[i];
						}
					}
				}
			}
			// this table column is not found in the query tuple or a Data
			// column name
			if (isValid == 0) {
				throw new ODIEssbaseException(MessageFormat.format(Messages
						.getMessage("SRC_COLUMN_NOT_FOUND_IN_MDX_DATASET"),
						new String[] { colName }));
			}
		}
		// Last but not the least, We have come here with valid column names. But
		// these names might be the Source Metadata names instead of tuple
		// dimension or
		// property names. In such a case we got to save all the dimension and
		// their properties if they are not part of the source metadata as we will be
		// using them to create the output records. If there are no unmapped
		// tuples, these
		// arrays will be empty. Also, first check if there are more than one
		// Data column.
		if (dataColNameSet.size() == 0) {
			throw new ODIEssbaseException(Messages
					.getMessage("NO_DATA_COL_DEFINED"));
		} else if (dataColNameSet.size() == 1) {
			// A single "Data" column (in any case) means a Type2 extraction;
			// otherwise the records are produced through the buffer.
			if (!isSingleDataExtract && dataColNameSet.contains("Data".toUpperCase())) {
				isSingleDataExtract = true;
			} else {
				buffer = new EssbaseMdxDataBuffer(colIndex);
			}
		} else {
			// if there are more than one dataColumns, there could still be one
			// type
			// two data column. Just make sure you handle such a case.
			if (isSingleDataExtract) {
				throw new ODIEssbaseException(Messages
						.getMessage("MULTIPLE_DATA_COL_FOR_TYPE2"));
			}
			buffer = new EssbaseMdxDataBuffer(colIndex);
		}

		// Now check for any unmapped columns.
		for (int j = 0; j < mdAxis.length; j++) {
			IEssMdMember[] tm = mdAxis[j].getAllDimensions();
			for (int k = 0; k < tm.length; k++) {
				boolean isMapped = false;
				// Data columns of the Type2 kind carry axis -1, so they never match a real axis
				// here.
				for (int i = 0; i < colIndex.length && !isMapped; i++) {
					if (!colIndex[i].isProperty && j == colIndex[i].axis
							&& k == colIndex[i].index) {
						isMapped = true;
					}
				}
				if (!isMapped) {
					unmappedTupleColumns.add(createColIndex(tm[k].getName(), j,
							k, false, 0, false));
				}
				for (int l = 0; l < tm[k].getCountProperties(); l++) {
					isMapped = false;
					for (int i = 0; i < colIndex.length && !isMapped; i++) {
						if (colIndex[i].isProperty && j == colIndex[i].axis
								&& k == colIndex[i].index
								&& l == colIndex[i].propertyIndex) {
							isMapped = true;
						}
					}
					if (!isMapped) {
						unmappedTupleColumns.add(createColIndex(tm[k]
								.getPropertyName(l), j, k, true, l, false));
					}
				}
			}
		}
	}

	private EssbaseMdxExtractionColIndex createColIndex(String colName,
			int axis, int index, boolean isProperty, int propertyIndex,
			boolean isData) {
		EssbaseMdxExtractionColIndex colIdx = new EssbaseMdxExtractionColIndex();
		colIdx.colName = colName;
		colIdx.axis = axis;
		colIdx.index = index;
		colIdx.isProperty = isProperty;
		colIdx.propertyIndex = propertyIndex;
		colIdx.isData = isData;
		return colIdx;
	}

	public boolean hasNext() {
		// Type2 mode yields exactly one record per data cell, so the stream ends once every cell
		// index in the MDX result has been consumed.
		try {
			if (isSingleDataExtract) {
				return (curDataCellPos < mddata.getCellCount());
			} else {
				// One fill can add no records when the current tuple of the data axis is not a
				// mapped Data member, so keep filling until a record appears or the cells run out.
				while (!buffer.hasNext() && curDataCellPos < mddata.getCellCount()) {
					fillDataBuffer();
				}
				return buffer.hasNext();
			}
		} catch (Exception e) {
			throw new EssbaseRecordFetchException(e.getLocalizedMessage(), e);
		}
	}

	public Object next() {
		// Calling hasNext here also fills the buffer in buffered mode, so next works without a
		// prior hasNext call.
		if (!this.hasNext()) {
			throw new EssbaseRecordFetchException(Messages
					.getMessage("END_OF_RECORDS"));
		}
		// In Type2 mode the same record array is refilled and returned on every call, so a caller
		// that keeps a record must copy it before calling next again.
		return isSingleDataExtract ? nextType2Record() : buffer.next();
	}

	/**
	 * For a Type2 extraction with a single "Data" column it is assumed that we
	 * have just one record for each Data cell. Depending on the Tuple position
	 * it collects the data for that cell and returns it to the consumer.
	 */
	private Object nextType2Record() {
		try {
			for (int i = 0; i < colIndex.length; i++) {
				if (colIndex[i].isData) {
					if (mddata.isMissingCell(curDataCellPos)) {
						record[i] = null;
					} else {
						record[i] = String.valueOf(mddata
								.getCellValue(curDataCellPos));
					}
				} else {
					IEssMdMember[] tupleMembers = mdAxis[colIndex[i].axis]
							.getAllTupleMembers(curTuplePositionInAxis[colIndex[i].axis]);
					if (colIndex[i].isProperty) {
						record[i] = tupleMembers[colIndex[i].index].getPropertyValueAny(
								colIndex[i].propertyIndex).toString();
					} else {
						record[i] = tupleMembers[colIndex[i].index].getName();
					}
				}
			}
			// The cell index and the tuple positions move together: axis 0 varies fastest,
			// matching the cell order of the data set.
			curDataCellPos++;
			// now increment the tail tuple position
			for (int i = 0, len = mdAxis.length; i < len; i++) {
				if ((mdAxis[i].getTupleCount() - 1) > curTuplePositionInAxis[i]) {
					curTuplePositionInAxis[i]++;
					break;
				}
				curTuplePositionInAxis[i] = 0;
			}
			return record;
		} catch (EssException e) {
			throw new EssbaseRecordFetchException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Populates the buffer with values belonging to the dimension which has the
	 * Data columns.
	 */
	private void fillDataBuffer() {
		try {
			// Each pass handles one cell. The loop ends when the data axis wraps back to position
			// 0, so a single call covers every cell of one full run of the data axis, and the
			// buffer can merge those cells into records.
			do {
				HashMap row = new HashMap();
				HashMap dataCol = new HashMap();

				IEssMdMember[] tmbrs = mdAxis[dataColIndex.axis]
						.getAllTupleMembers(curTuplePositionInAxis[dataColIndex.axis]);
				// A cell counts only when the data axis member at this position is one of the
				// mapped Data column names. Both sides are upper-cased because the names in
				// dataColNameSet are stored that way.
				if (dataColNameSet.contains(tmbrs[dataColIndex.index].getName().toUpperCase())) {
					if (mddata.isMissingCell(curDataCellPos)) {
						// A missing cell is kept as a null value, not skipped, so the Data column
						// remains present for this tuple.
						dataCol.put(tmbrs[dataColIndex.index].getName().toUpperCase(), null);
					} else {
						dataCol.put(tmbrs[dataColIndex.index].getName().toUpperCase(), String
								.valueOf(mddata.getCellValue(curDataCellPos)));
					}

					for (int i = 0; i < colIndex.length; i++) {
						IEssMdMember[] tmbr = mdAxis[colIndex[i].axis]
								.getAllTupleMembers(curTuplePositionInAxis[colIndex[i].axis]);
						if (!colIndex[i].isData) {
							if (colIndex[i].isProperty) {
								row.put(colIndex[i].colName, tmbr[colIndex[i].index]
										.getPropertyValueAny(colIndex[i].propertyIndex)
										.toString());
							} else {
								row.put(colIndex[i].colName, tmbr[colIndex[i].index]
										.getName());
							}
						}
					}
					// Unmapped dimensions and properties are written into the row too, so the
					// buffer can tell apart tuples that differ only in columns the user did not
					// map.
					for (int i = 0; i < unmappedTupleColumns.size(); i++) {
						EssbaseMdxExtractionColIndex index = (EssbaseMdxExtractionColIndex) unmappedTupleColumns
								.get(i);
						IEssMdMember[] tmbr = mdAxis[index.axis]
								.getAllTupleMembers(curTuplePositionInAxis[index.axis]);
						if (index.isProperty) {
							row.put(index.colName, tmbr[index.index]
									.getPropertyValueAny(index.propertyIndex).toString());
						} else {
							row.put(index.colName, tmbr[index.index].getName());
						}
					}
					buffer.fillData(row, dataCol);
				}
				curDataCellPos++;
				// now increment the tail tuple position
				for (int i = 0, len = mdAxis.length; i < len; i++) {
					if ((mdAxis[i].getTupleCount() - 1) > curTuplePositionInAxis[i]) {
						curTuplePositionInAxis[i]++;
						break;
					}
					curTuplePositionInAxis[i] = 0;
				}
			} while (curTuplePositionInAxis[dataColIndex.axis] > 0);

		} catch (EssException e) {
			throw new EssbaseRecordFetchException(e.getLocalizedMessage(), e);
		}
	}
}
