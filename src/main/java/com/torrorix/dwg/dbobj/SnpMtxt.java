/*
 * Reuses the parent's identifier and text storage unchanged; only the object name differs.
 */
package com.torrorix.dwg.dbobj;

import com.torrorix.sql.DbInt;

/**
 * A translated text of a repository object.
 */
public class SnpMtxt extends SnpTxtHeader {

    public static final String OBJECT_NAME = "SNP_MTXT";

    public SnpMtxt(DbInt pITxt, String pTxt) {
        super(pITxt, pTxt);
    }

    /**
     * Reports SNP_MTXT in place of the parent's SNP_TXT_HEADER.
     */
    @Override
    public String getObjectName() {
        return OBJECT_NAME;
    }
}
