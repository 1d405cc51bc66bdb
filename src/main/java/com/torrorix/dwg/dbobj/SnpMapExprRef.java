package com.torrorix.dwg.dbobj;

import com.torrorix.sql.DbInt;

/**
 * A reference made by a mapping expression, owned by that expression.
 */
public class SnpMapExprRef {

    public static final String OBJECT_NAME = "SNP_MAP_EXPR_REF";

    /**
     * Ties the reference to the mapping expression that owns it; this id is all that is held.
     */
    private DbInt mIOwnerMapExpr;

    public SnpMapExprRef(DbInt pIOwnerMapExpr) {
        this.mIOwnerMapExpr = pIOwnerMapExpr;
    }

    public DbInt getIOwnerMapExpr() {
        return this.mIOwnerMapExpr;
    }
}
