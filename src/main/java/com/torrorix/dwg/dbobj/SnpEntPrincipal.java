package com.torrorix.dwg.dbobj;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.security.DwgSecurityManager;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A user or role of the external identity store, as a row of SNP_ENT_PRINCIPAL in the master
 * repository.
 */
public class SnpEntPrincipal {

    private final DwgSecurityManager mSecurityToken;
    /**
     * Must be set before insert(); otherwise insert() fails with NullPointerException.
     */
    private DwgConnectConnection mRepositoryConnection;
    private String mUniqueId;
    private String mGuid;
    private String mUniqueName;
    private String mName;
    private String mPrincipalType;

    /**
     * @param pSecurityToken the user on whose behalf the row is written
     */
    public SnpEntPrincipal(DwgSecurityManager pSecurityToken) {
        this.mSecurityToken = pSecurityToken;
    }

    /**
     * Sets the connection to the repository holding the security tables; the row is written on
     * the repository connection, so this one is not kept.
     */
    public void setSecurityConnection(DwgConnectConnection pSecurityConnection) {
    }

    /**
     * Sets the connection to the master repository that the row is written to.
     */
    public void setRepositoryConnection(DwgConnectConnection pRepositoryConnection) {
        this.mRepositoryConnection = pRepositoryConnection;
    }

    public void setUniqueId(String pUniqueId) {
        this.mUniqueId = pUniqueId;
    }

    public void setGuid(String pGuid) {
        this.mGuid = pGuid;
    }

    public void setUniqueName(String pUniqueName) {
        this.mUniqueName = pUniqueName;
    }

    public void setName(String pName) {
        this.mName = pName;
    }

    /**
     * @param pPrincipalType "U" for a user, "R" for a role, or null
     */
    public void setPrincipalType(String pPrincipalType) {
        this.mPrincipalType = pPrincipalType;
    }

    /**
     * Inserts the row on the repository connection.
     *
     * @throws SQLMasterReposException if the insert fails, e.g. for a unique id already there
     */
    public void insert() throws SQLMasterReposException {
        try {
            // Runs in the connection's current transaction mode; nothing here commits or rolls
            // back.
            PreparedStatement stmt = this.mRepositoryConnection.getConnection().prepareStatement(
                "INSERT INTO SNP_ENT_PRINCIPAL (UNIQUE_ID, GUID, UNIQUE_NAME, PRINCIPAL_NAME, PRINCIPAL_TYPE) VALUES (?, ?, ?, ?, ?)");
            try {
                // Fields never set are bound as null; whether that is accepted depends on the
                // table's constraints.
                stmt.setString(1, this.mUniqueId);
                stmt.setString(2, this.mGuid);
                stmt.setString(3, this.mUniqueName);
                stmt.setString(4, this.mName);
                stmt.setString(5, this.mPrincipalType);
                stmt.executeUpdate();
            }
            finally {
                // Closed in finally, so a failed insert still releases the statement. A failure in
                // close() replaces the earlier SQLException.
                stmt.close();
            }
        }
        catch (SQLException e) {
            // The message reads the user name from the token, so the token must be non-null here,
            // or a NullPointerException replaces the wrapped error.
            throw new SQLMasterReposException("Cannot insert the enterprise principal " + this.mUniqueId + " for "
                + this.mSecurityToken.getUserName(), e);
        }
    }
}
