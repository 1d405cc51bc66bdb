package com.torrorix.dwg.dbobj;

/**
 * A cross-reference to an object referenced by a foreign key: its key,
 * "&lt;import object name&gt;.&lt;id&gt;", and the object's FQN and global id.
 */
public class SnpFKXRef {

    public static final String OBJECT_NAME = "SNP_FK_XREF";

    /**
     * The key is expected as the import object name and the id joined by a dot, e.g.
     * "SNP_TABLE.42". Nothing here checks that form.
     */
    private String mRefKey;
    private String mRefObjFQName;
    private String mRefObjGlobalId;

    public SnpFKXRef(String pRefKey, String pRefObjFQName, String pRefObjGlobalId) {
        this.mRefKey = pRefKey;
        this.mRefObjFQName = pRefObjFQName;
        this.mRefObjGlobalId = pRefObjGlobalId;
    }

    public String getRefKey() {
        return this.mRefKey;
    }

    public String getRefObjFQName() {
        return this.mRefObjFQName;
    }

    public String getRefObjGlobalId() {
        return this.mRefObjGlobalId;
    }
}
