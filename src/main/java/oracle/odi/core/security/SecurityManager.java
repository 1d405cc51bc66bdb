package oracle.odi.core.security;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * Checks users and passwords against the master repository (table SNP_USER) and keeps the user
 * authenticated by the instance. Passwords are stored as the hexadecimal SHA-256 digest of their
 * UTF-8 text.
 */
public class SecurityManager
{
  private final DataSource mMasterRepositoryDataSource;
  private final OdiInstance mOdiInstance;
  private Authentication mCurrentAuthentication;

  /**
   * @param pOdiInstance the instance the security manager belongs to
   */
  public SecurityManager(OdiInstance pOdiInstance, DataSource pMasterRepositoryDataSource)
  {
    mOdiInstance = pOdiInstance;
    mMasterRepositoryDataSource = pMasterRepositoryDataSource;
  }

  /**
   * @return the instance the security manager belongs to
   */
  public OdiInstance InternalGetOdiInstance()
  {
    return mOdiInstance;
  }

  /**
   * Checks the user and password; on success the user becomes the current authentication.
   * 
   * @throws OdiSecurityException for an unknown user or a wrong password
   */
  public Authentication login(String pUserName, char[] pPassword)
  {
    // DataSourceUtils returns the connection bound to the current Spring transaction if there is
    // one, and releasing it then leaves it open; otherwise the connection is closed on release.
    Connection con = DataSourceUtils.getConnection(mMasterRepositoryDataSource);
    try
    {
      PreparedStatement stmt = con.prepareStatement("SELECT PASS, IND_SUPERVISOR FROM SNP_USER WHERE WUSER_NAME = ?");
      try
      {
        stmt.setString(1, pUserName);
        ResultSet rs = stmt.executeQuery();
        // An unknown user, a NULL password and a wrong password all fail with the same exception.
        // Only the first row with that name is checked.
        if (!rs.next() || rs.getString(1) == null || !rs.getString(1).equals(encodePassword(pPassword)))
        {
          throw new OdiSecurityException("Invalid user or password: " + pUserName);
        }
        // IND_SUPERVISOR is read as text: only "1" makes a supervisor, while NULL or any other
        // value does not. A failed login throws before this line, so the previous authentication
        // stays.
        mCurrentAuthentication = new Authentication(pUserName, "1".equals(rs.getString(2)));
        return mCurrentAuthentication;
      }
      finally
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
      throw new IllegalStateException("Could not read the users of the master repository", e);
    }
    finally
    {
      DataSourceUtils.releaseConnection(con, mMasterRepositoryDataSource);
    }
  }

  /**
   * @return the authenticated user, or null before login
   */
  public Authentication getCurrentAuthentication()
  {
    return mCurrentAuthentication;
  }

  /**
   * Stores the password of the user, within the current transaction if there is one.
   */
  public void setPassword(String pUserName, char[] pPassword)
  {
    Connection con = DataSourceUtils.getConnection(mMasterRepositoryDataSource);
    try
    {
      PreparedStatement stmt = con.prepareStatement("UPDATE SNP_USER SET PASS = ? WHERE WUSER_NAME = ?");
      try
      {
        // The same encoding as login uses; a password stored any other way could never match.
        stmt.setString(1, encodePassword(pPassword));
        stmt.setString(2, pUserName);
        // The count must be exactly 1; zero means there is no user of that name.
        if (stmt.executeUpdate() != 1)
        {
          throw new OdiSecurityException("Unknown user: " + pUserName);
        }
      }
      finally
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
      throw new IllegalStateException("Could not store the password of " + pUserName, e);
    }
    finally
    {
      DataSourceUtils.releaseConnection(con, mMasterRepositoryDataSource);
    }
  }

  /**
   * @return true if the users are authenticated by the external identity store: the flag
   *         <code>IND_EXT_AUTH</code> of <code>SNP_LOC_REP</code> is '1'
   */
  public boolean isUsingLdapAuthentication()
  {
    // queryForObject requires exactly one row, so an empty or multi-row SNP_LOC_REP throws. A NULL
    // flag reads as false.
    return "1".equals(new JdbcTemplate(mMasterRepositoryDataSource).queryForObject("SELECT IND_EXT_AUTH FROM SNP_LOC_REP",
        String.class));
  }

  /**
   * @return the stored form of the password
   */
  public static String encodePassword(char[] pPassword)
  {
    try
    {
      // Encodes the chars straight to UTF-8 bytes without building a String.
      ByteBuffer bytes = Charset.forName("UTF-8").encode(CharBuffer.wrap(pPassword));
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      digest.update(bytes);
      StringBuilder hex = new StringBuilder();
      for (byte b : digest.digest())
      {
        // Each byte gives two lowercase hex digits, so the result is always 64 characters; for
        // example 0x0a gives "0a" and the byte -1 gives "ff".
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString();
    }
    catch (NoSuchAlgorithmException e)
    {
      // Every Java platform is required to provide SHA-256.
      throw new IllegalStateException(e);
    }
  }
}
