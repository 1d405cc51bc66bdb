/*
 * Merges data values that share a key (dimension column to member) into one row, then hands rows
 * out as String arrays ordered by colIndex. hasNext moves everything buffered into the row list
 * and clears the buffer, so values filled after a read form new rows even for a key already seen.
 */
package com.brinera.odi.essbase.wrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EssbaseMdxDataBuffer {
	HashMap buffer = new HashMap();
	ArrayList recordArr = new ArrayList ();
	EssbaseMdxExtractionColIndex [] colIndex;
	
	public EssbaseMdxDataBuffer (EssbaseMdxExtractionColIndex [] colIndex){
		this.colIndex = colIndex;
	}
	
	public void fillData (HashMap key, HashMap data){
		// The caller's data map is stored on first use and merged into later, so a repeated data
		// column keeps the newest value.
		if (this.buffer.containsKey (key)){
			((HashMap)this.buffer.get (key)).putAll (data);
		} else {
			this.buffer.put (key, data);
		}
	}

	private void prepareRecordsFromData(){
		Iterator iterator = buffer.keySet().iterator();
		while(iterator.hasNext()){
			// Data columns are looked up by upper-cased name in the merged values, other columns
			// by exact name in the key; absent entries stay null.
			String [] record = new String [colIndex.length];
			HashMap key = (HashMap) iterator.next();
			for (int i=0;i<colIndex.length;i++){
				if (colIndex [i].isData){
					record [i] = (String) ((HashMap)buffer.get (key)).get (colIndex [i].colName.toUpperCase());
				} else {
					record [i] =  (String) key.get (colIndex [i].colName);
				}
			}
			this.recordArr.add (record);
		}
		// Cleared so rows already moved are not emitted twice.
		buffer = new HashMap();
	}
	/**
	 * Rows come out in list order, but rows from one flush follow HashMap key order, not fill
	 * order; null when none remain.
	 */
	public String [] next(){
		String [] record = null;
		if (this.hasNext()){
			record = (String [])this.recordArr.get (0);
			this.recordArr.remove (0);
		}
		return record;
	}
	
	public boolean hasNext(){
		this.prepareRecordsFromData ();
		return recordArr.size() > 0;	
	}
}
