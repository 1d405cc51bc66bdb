/*
 * Holds a text and its nullable integer identifier, both set only by the constructor and read back
 * through getters.
 */
package com.torrorix.dwg.dbobj;

import com.torrorix.dwg.DwgObject;
import com.torrorix.sql.DbInt;

/**
 * A text (description, comment) of a repository object.
 */
public class SnpTxtHeader extends DwgObject {

    public static final String OBJECT_NAME = "SNP_TXT_HEADER";

    private DbInt mITxt;
    private String mTxt;

    public SnpTxtHeader(DbInt pITxt, String pTxt) {
        this.mITxt = pITxt;
        this.mTxt = pTxt;
    }

    public String getObjectName() {
        return OBJECT_NAME;
    }

    /**
     * The text's own identifier serves as the instance identifier of the object.
     */
    public DbInt getObjectInstanceIdentifier() {
        return this.mITxt;
    }

    public String getTxt() {
        return this.mTxt;
    }
}
