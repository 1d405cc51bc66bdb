/*
 * Wraps one Essbase cube to answer questions about its dimensions, members and UDAs, and to run
 * server-side operations on it: calc scripts, copying and deleting rules and calc files, and
 * dimension builds with an optional restructure. All dimension lookups go through
 * getStandardDimensions. It opens a member selection, reads the returned members and builds
 * EssbaseDimension objects, taking column sets from EssbaseMetadata and attribute dimension names
 * from the cube. getDimension, isAccountDimension and isValidDimension rebuild that list on every
 * call. The file operations share isClientFile and getFilePrefix: an absolute path is read or
 * uploaded from local disk, and any other path is passed to the server by its base name without
 * extension.
 */
package com.brinera.odi.essbase.wrapper;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.metadata.IEssCubeOutline;
import com.essbase.api.metadata.IEssDimension;
import com.essbase.api.metadata.IEssMember;
import com.essbase.api.metadata.IEssMemberSelection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EssbaseApplication {

    /**
     * The cube that every method reads or acts on; it is set once in the constructor and never
     * replaced.
     */
    private IEssCube essCube;
    /**
     * Compared case-insensitively with the application type in isUnicode, so any other type gives
     * false.
     */
    private static final String UTF8 = "utf8";
    
    public EssbaseApplication (IEssCube essCube) {
        this.essCube = essCube;
    }
    
    public IEssCube getCube() {
        return essCube;
    }
        
    /**
     * True only when the cube type equals the ASO constant of the API.
     */
    public boolean isASO() throws EssException {
        return essCube.getCubeType().equals(IEssCube.EEssCubeType.ASO);
    }
    
    
    public boolean isUnicode() throws EssException {
    	if (essCube.getApplication().getType().equalsIgnoreCase(UTF8))
    		return true;
    	else
    		return false;
    }
        
    /**
     * Looks the member name up among the UDAs defined for the dimension, using an exact,
     * case-sensitive match. It returns false when nothing matches, including when the UDA list is
     * empty. Appending the current time in milliseconds gives each selection its own name.
     */
    public boolean isValidUDA(String dimensionName, String member) throws EssException {
        IEssMemberSelection sel = null;
        try {                        
            sel = essCube.openMemberSelection("ODI Essbase Dimension Read" + System.currentTimeMillis());
            String[] udaList = sel.getDimensionUDAs(dimensionName);
            for (int i = 0; i < udaList.length; i++) {
                System.out.println("UDA :" + udaList[i]);
                if (member.equals(udaList[i])) {
                    return true;
                }
            }
        } finally {
            // The close is attempted even when the loop returned early, and errors from close are
            // ignored so they cannot replace the result or the original exception.
            try {
                if (sel != null) {
                    sel.close();
                    sel = null;
                }
            } catch (Exception e) {
                // do nothing
            }
        }
        return false;
    }
    
    /**
     * Fetches each member from the cube in turn and returns false at the first one whose dimension
     * name differs from the given one, ignoring case; an empty array gives true.
     */
    public boolean validateMembers (String dimensionName, String[] memberNames )
    throws EssException {
        for (int i = 0; i < memberNames.length; i++) {
            IEssMember essMember = essCube.getMember(memberNames[i]);
            if (! essMember.getDimensionName().equalsIgnoreCase(dimensionName)) { 
                return false;
            }
        }
    	return true;
    }
    
    /**
     * A linear, case-insensitive search of a freshly built standard dimension list; returns null
     * when no name matches.
     */
    public EssbaseDimension getDimension(String dimensionName) throws EssException {
        EssbaseDimension[] stdDimensions = getStandardDimensions();
        for (int i = 0; i < stdDimensions.length; i++) {
            if (stdDimensions[i].getDimensionName().equalsIgnoreCase(dimensionName)) {
                return stdDimensions[i];
            }
        }
        return null;
    }
    
    /**
     * Runs the member query with the fixed arguments below and builds one EssbaseDimension for
     * each returned member that passes the category filter.
     */
    public EssbaseDimension[] getStandardDimensions() throws EssException {        
        ArrayList<EssbaseDimension> dimensionList = new ArrayList<EssbaseDimension>();
        IEssMemberSelection sel = null;
        try {                        
            sel = essCube.openMemberSelection("ODI Essbase Dimension Read" + System.currentTimeMillis());
            sel.executeQuery(null, 
                    1, 
                    4,
                    new String(),
                    new String(),
                    new String());
            
            // iterate through dimension categories
            IEssIterator essIterator = sel.getMembers();
            for (int i = 0; i < essIterator.getCount(); i++) {
                IEssMember essMember = (IEssMember) essIterator.getAt(i);
                IEssDimension.EEssDimensionCategory category = essMember.getDimensionCategory();                             
                // Members in categories 6 and 7 get no entry; every other member is kept together
                // with its category number.
                if (category.intValue() != 6 &&
                        category.intValue() != 7) {
                    EssbaseDimension dimension = new EssbaseDimension(essMember.getDimensionName(), category.intValue());
                    // check if dimension is an account dimension type
                    if (category.intValue() == 1) {
                        dimension.setColumns(EssbaseMetadata.getInstance().getAccountColumns());
                    } else {
                        dimension.setColumns(EssbaseMetadata.getInstance().getCommonColumns());
                    }                                        
                    // Only column 1 of each associated-attribute row is read, as the attribute
                    // dimension name.
                    String[][] associatedAttributes = essCube.getAssociatedAttributes(essMember.getDimensionName(), null);
                    ArrayList<String> attributeList = new ArrayList<String>();            
                    for (int j = 0; j < associatedAttributes.length; j++) {
                        attributeList.add(associatedAttributes[j][1]);
                    }
                    dimension.setAttributeDimensions(attributeList.toArray(new String[]{}));                
                    dimensionList.add(dimension);
                }            
            }
            
            
        } finally {
            try {
                if (sel != null) {
                    sel.close();
                    sel = null;
                }
            } catch (Exception e) {
                // do nothing
            }
        }

        // Returns an empty array, never null, when no dimension qualifies.
        return dimensionList.toArray(new EssbaseDimension[]{});
    }
        
    /**
     * Uses the same extraction as getStandardDimensions but builds no dimension objects; a
     * dimension without attributes gives an empty array.
     */
    public String[] getAttributeDimensionNames (String dimensionName)
    throws EssException {
        ArrayList<String> dimensionList = new ArrayList<String>();
        String[][] associatedAttributes = essCube.getAssociatedAttributes (dimensionName, null);
        for (int j = 0; j < associatedAttributes.length; j++) {
            dimensionList.add(associatedAttributes[j][1]);
        }
        return dimensionList.toArray(new String[dimensionList.size()]);
    }
    
    /**
     * Each attribute dimension takes the parent's category, and so the parent's account or common
     * column set; its own attribute list is always empty.
     */
    public EssbaseDimension[] getAttributeDimensions (EssbaseDimension parentDimension)
    throws EssException {
        ArrayList<EssbaseDimension> dimensionList = new ArrayList<EssbaseDimension>();
        String[][] associatedAttributes = essCube.getAssociatedAttributes (parentDimension.getDimensionName(), null);
        for (int j = 0; j < associatedAttributes.length; j++) {
            String attributeDimensionName = associatedAttributes[j][1];                
            EssbaseDimension dimension = new EssbaseDimension(attributeDimensionName, parentDimension.getDimensionCategory());
            // check if dimension is an account dimension type
            if (parentDimension.isAccountDimension()) {
                dimension.setColumns(EssbaseMetadata.getInstance().getAccountColumns());
            } else {
                dimension.setColumns(EssbaseMetadata.getInstance().getCommonColumns());
            }                                
            ArrayList<String> attributeList = new ArrayList<String>();        
            dimension.setAttributeDimensions(attributeList.toArray(new String[]{}));                
            dimensionList.add(dimension);
        }
        return dimensionList.toArray(new EssbaseDimension[]{});
    }
    
    /**
     * Tries the standard dimensions first, then searches the attribute dimensions of every
     * standard dimension; unknown names give false. An attribute dimension reports its parent's
     * account flag because it copies the parent's category. Every lookup rebuilds the dimension
     * list, so a name found among the standard dimensions causes two rebuilds.
     */
    public boolean isAccountDimension (String dimensionName) throws EssException {
        if (this.getDimension(dimensionName) == null) { 
            // maybe its an attribute dimension
            EssbaseDimension[] stdDimensions = getStandardDimensions();
            for (int i = 0; i < stdDimensions.length; i++) {
                EssbaseDimension[] attDimensions = getAttributeDimensions(stdDimensions[i]);
                for (int k = 0; k < attDimensions.length; k++) {
                    if (attDimensions[k].getDimensionName().equalsIgnoreCase(dimensionName)) {
                        return attDimensions[k].isAccountDimension();
                    }
                }
            }
            return false;
        } else {
            return this.getDimension(dimensionName).isAccountDimension();
        }               
    }
    
    /**
     * A null or blank path does nothing. An absolute path is read from local disk and its text is
     * sent to the cube. Any other path is taken as a server-side script named by its base name, so
     * "scripts/alloc.csc" becomes "alloc".
     */
    public void executeCalculationScript(String calcFilePath) throws EssException, IOException {
        if (calcFilePath == null || calcFilePath.trim().equals("")) {
            return;
        }
        if (isClientFile(calcFilePath)) {
            FileInputStream fis = null;
            String script = null;
            try {
                fis = new FileInputStream(calcFilePath); 
                byte[] scriptBytes = new byte[fis.available()];
                fis.read(scriptBytes);
                // The bytes are decoded with the platform default charset.
                script = new String(scriptBytes);
                scriptBytes = null;
                fis.close();
                essCube.calculate(script, false); 
            } finally {
                if (fis != null) {
                    fis.close();                                
                }
            }                        
        } else {
            essCube.calculate(false, getFilePrefix(calcFilePath));
        }        
    }
    
    public void copyRulesFileToServer(String rulesFile) throws EssException {
        // 8 is the rules file object type
        copyFileToServer(rulesFile, 8);
    }
    
    public void deleteRulesFileFromServer(String rulesFile) throws EssException {
        essCube.deleteOlapFileObject(8, getFilePrefix(rulesFile));
    }
    
    public void copyCalcScriptToServer(String calcFile) throws EssException {
        // 2 is the calc script object type
        copyFileToServer(calcFile, 2);
    }
    
    public void deleteCalcScriptFromServer(String calcFile) throws EssException {
        essCube.deleteOlapFileObject(2, getFilePrefix(calcFile));
    }
    
    
    /**
     * Loads the data file through the rules file, with the fixed codes shown, and writes rejected
     * records to errorFile. When restructureOption is null the outline is not touched. Otherwise
     * it is opened, saved, restructured and unlocked, and closed in the finally block even if one
     * of those steps throws.
     */
    public void buildDimension(String dataFile, String rulesFile, 
    		String errorFile, IEssCube.EEssRestructureOption restructureOption) throws EssException {
        
        IEssCubeOutline outline = null;
        essCube.buildDimension(rulesFile, 8, dataFile, 
        		2048, errorFile);
        if(restructureOption != null){	
        	try{
        		outline = essCube.openOutline(false, true, true);
        		outline.save();
        		outline.restructureCube(restructureOption);
        		// 1 is the outline object type
        		essCube.unlockOlapFileObject(1, essCube.getName());
        	}finally{
        		if(outline != null){
        			outline.close();
        		}
        	}
        }
    }    
    
    
    /**
     * Unlike getDimension, this name match is case-sensitive.
     */
    private boolean isValidDimension(String dimensionName) throws EssException {
        EssbaseDimension[] dimensions = getStandardDimensions();
        for (int i = 0; i < dimensions.length; i++) {
            if (dimensions[i].getDimensionName().equals(dimensionName)) {                
                return true;
            }
        }        
        return false;
    }
    
    /**
     * Does nothing for null or blank names, or for relative paths, which are taken to be already
     * on the server. An absolute path is uploaded under its base name. The temporary location
     * under "../data/Tempfile" is deleted afterwards, whether the upload succeeded or failed.
     */
    private void copyFileToServer(String fileName, int fileType) throws EssException {
        if (fileName == null || fileName.trim().equals("")) {
            return;
        }
        if (isClientFile(fileName)) {                 
            File serverFile = new File(new File("..").getAbsolutePath() +
            		File.separator + "data" + File.separator + "Tempfile"); 
            if (!serverFile.getParentFile().exists()) {                        
                serverFile.mkdirs();
            }
            try {
                // copy the file to the server
                essCube.copyOlapFileObjectToServer(fileType, 
                        getFilePrefix(fileName), fileName, true);                    
            } finally { 
                // remove the temporary server files
                serverFile.delete();                    
                serverFile.getParentFile().delete();    
            }
        }        
    }
    
    public boolean isClientFile (String fileName) {
        // Follows the java.io.File rules of the running platform: an absolute path counts as a
        // client file and a relative one as a server object.
        return ((new File(fileName)).isAbsolute());
    }
    
    /**
     * Strips the directory and the last extension: "dir/load.rul" gives "load" and "a.b.rul" gives
     * "a.b". A name without a dot is returned whole, and null is returned unchanged.
     */
    public String getFilePrefix (String fileName) {
        if (fileName == null) {
            return fileName;
        }
        File f = new File(fileName);
        String baseName = f.getName();
        if (f.getName().lastIndexOf(".") != -1) {
            baseName = baseName.substring(0, baseName.lastIndexOf("."));
        }            
        return baseName;
    }
    
}
