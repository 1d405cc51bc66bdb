package com.torrorix.dwg.dbobj;

import com.torrorix.dwg.DwgObject;
import com.torrorix.sql.DbInt;

/**
 * The value of a flex field (FF_CODE) on a repository object, given by its type (I_OBJECTS) and
 * instance (I_INSTANCE). Stored in SNP_FFVALUEM, SNP_FFVALUEW or SNP_FFVALUEE after the
 * repository (master, work, execution) of the object.
 */
public class SnpFfValue extends DwgObject {

    private String mObjectName;
    private DbInt mIObjects;
    private DbInt mIInstance;
    private String mFfCode;

    /**
     * pObjectName picks the table: SNP_FFVALUEM, SNP_FFVALUEW or SNP_FFVALUEE. It is not checked
     * against the repository of the owning object.
     */
    public SnpFfValue(String pObjectName, DbInt pIObjects, DbInt pIInstance, String pFfCode) {
        this.mObjectName = pObjectName;
        this.mIObjects = pIObjects;
        this.mIInstance = pIInstance;
        this.mFfCode = pFfCode;
    }

    public String getObjectName() {
        return this.mObjectName;
    }

    /**
     * A value is identified by I_OBJECTS, I_INSTANCE and FF_CODE; this is its I_INSTANCE.
     */
    public DbInt getObjectInstanceIdentifier() {
        // Not unique alone: two flex fields on the same object share this I_INSTANCE.
        return this.mIInstance;
    }

    public DbInt getIObjects() {
        return this.mIObjects;
    }

    public DbInt getIInstance() {
        return this.mIInstance;
    }

    public String getFfCode() {
        return this.mFfCode;
    }
}
