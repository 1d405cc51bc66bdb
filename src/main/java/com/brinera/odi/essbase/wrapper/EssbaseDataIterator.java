/*
 * Base for iterators over extracted Essbase data. Callers set the file format, source metadata,
 * query file, application, reader and data file through the setters, then call init, then use
 * hasNext and next.
 */
package com.brinera.odi.essbase.wrapper;

import com.brinera.odi.essbase.AbstractEssbaseReader;
import com.brinera.odi.essbase.ODIEssbaseException;

import java.sql.ResultSetMetaData;
import java.util.Iterator;

public abstract class EssbaseDataIterator implements Iterator {
	protected int headerLines;
	protected ResultSetMetaData srcMetaData;
	protected String rowTerminator;
	protected String colDelimiter;
	protected String textDelimiter;
	protected String queryFile;
	protected EssbaseApplication essApplication;
	protected AbstractEssbaseReader essReader;
	protected String dataFileName = null;
	

	/**
	 * EssbaseCalcDataIterator.init reads the fields set below, so every setter it needs must be
	 * called first.
	 */
	public abstract void init () throws ODIEssbaseException ;
	
	
	public void setEssApplication (EssbaseApplication essApplication){
		this.essApplication = essApplication;
	}
	
	public void setQueryFile (String queryFile){
		this.queryFile = queryFile;
	}
	
	/**
	 * Does nothing, so removing through the Iterator has no effect.
	 */
	public void remove() {
	}

	public void setHeaderLines(int headerLines){
		this.headerLines = headerLines;
	}

	public void setSrcMetaData(ResultSetMetaData srcMetaData){
		this.srcMetaData = srcMetaData;
	}

	public void setColDelimiter (String colDelimiter){
		this.colDelimiter = colDelimiter;
	}

	public void setRowTerminator(String rowTerminator){
		this.rowTerminator = rowTerminator;
	}

	public void setTextDelimiter(String textDelimiter){
		this.textDelimiter = textDelimiter;
	}

	public void setEssbaseReader(AbstractEssbaseReader essReader){
		this.essReader = essReader;
	}

	public void setDataFilename(String dataFile){
		this.dataFileName = dataFile;
	}
}
