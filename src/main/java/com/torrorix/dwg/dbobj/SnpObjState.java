package com.torrorix.dwg.dbobj;

import com.torrorix.dwg.DwgObject;
import com.torrorix.sql.DbInt;

/**
 * A state (marker, or memo when it has a text) set on a repository object, given by its type
 * (I_OBJECT) and instance (I_INSTANCE).
 */
public class SnpObjState extends DwgObject {

    public static final String OBJECT_NAME = "SNP_OBJSTATE";

    private DbInt mIObjState;
    private DbInt mIObject;
    private DbInt mIInstance;
    private DbInt mITxtMemo;

    public SnpObjState(DbInt pIObjState, DbInt pIObject, DbInt pIInstance, DbInt pITxtMemo) {
        this.mIObjState = pIObjState;
        this.mIObject = pIObject;
        this.mIInstance = pIInstance;
        this.mITxtMemo = pITxtMemo;
    }

    public String getObjectName() {
        return OBJECT_NAME;
    }

    /**
     * Identifies the state row itself; the object it is set on is given by getIObject and
     * getIInstance.
     */
    public DbInt getObjectInstanceIdentifier() {
        return this.mIObjState;
    }

    public DbInt getIObject() {
        return this.mIObject;
    }

    public DbInt getIInstance() {
        return this.mIInstance;
    }

    public DbInt getITxtMemo() {
        return this.mITxtMemo;
    }
}
