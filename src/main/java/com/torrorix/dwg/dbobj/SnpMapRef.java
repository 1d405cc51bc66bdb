package com.torrorix.dwg.dbobj;

import com.torrorix.sql.DbInt;

/**
 * A reference from a mapping to another repository object, held by name: the qualified name of the
 * first-class object (FCO) that holds it and of the object itself, each in up to three parts, and
 * the object's GUID.
 */
public class SnpMapRef {

    public static final String OBJECT_NAME = "SNP_MAP_REF";

    /**
     * The identifier of this reference row, apart from the names of the object it points to.
     */
    private DbInt mIMapRef;
    /**
     * The three name parts are stored as given, never joined or checked here. The reference is
     * held by name, with mRefGuid as the object's GUID.
     */
    private String mFcoQualifiedName;
    private String mFcoQualifiedName2;
    private String mFcoQualifiedName3;
    private String mQualifiedName;
    private String mQualifiedName2;
    private String mQualifiedName3;
    private String mRefGuid;

    public SnpMapRef(DbInt pIMapRef, String pFcoQualifiedName, String pFcoQualifiedName2, String pFcoQualifiedName3,
                     String pQualifiedName, String pQualifiedName2, String pQualifiedName3, String pRefGuid) {
        this.mIMapRef = pIMapRef;
        this.mFcoQualifiedName = pFcoQualifiedName;
        this.mFcoQualifiedName2 = pFcoQualifiedName2;
        this.mFcoQualifiedName3 = pFcoQualifiedName3;
        this.mQualifiedName = pQualifiedName;
        this.mQualifiedName2 = pQualifiedName2;
        this.mQualifiedName3 = pQualifiedName3;
        this.mRefGuid = pRefGuid;
    }

    public DbInt getIMapRef() {
        return this.mIMapRef;
    }

    public String getFcoQualifiedName() {
        return this.mFcoQualifiedName;
    }

    public String getFcoQualifiedName2() {
        return this.mFcoQualifiedName2;
    }

    public String getFcoQualifiedName3() {
        return this.mFcoQualifiedName3;
    }

    public String getQualifiedName() {
        return this.mQualifiedName;
    }

    public String getQualifiedName2() {
        return this.mQualifiedName2;
    }

    public String getQualifiedName3() {
        return this.mQualifiedName3;
    }

    public String getRefGuid() {
        return this.mRefGuid;
    }
}
