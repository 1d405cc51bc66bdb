package com.torrorix.dwg.dbobj;

import com.torrorix.sql.DbInt;

/**
 * A text of an execution-repository object; stored apart from the design texts.
 */
public class SnpExpTxtHeader extends SnpTxtHeader {

    public static final String OBJECT_NAME = "SNP_EXP_TXT_HEADER";

    public SnpExpTxtHeader(DbInt pITxt, String pTxt) {
        super(pITxt, pTxt);
    }

    /**
     * Overridden so the object reports SNP_EXP_TXT_HEADER, the table these texts are stored in.
     */
    @Override
    public String getObjectName() {
        return OBJECT_NAME;
    }
}
