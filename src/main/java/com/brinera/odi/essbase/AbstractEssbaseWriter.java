/*
 * Base for writers that load rows into an Essbase application. beginLoad connects, reads the rules
 * file and separator, the pre- and post-load MaxL scripts and the Unicode flag from the options
 * map, runs the pre-load script, fetches the application handle, and then lets the subclass check
 * its own options through validateLoadOptions. Subclasses do the loading itself and update the
 * inherited success and error counters, which getStatistics reports. endLoad disconnects and then
 * runs the post-load script, so beginLoad must be called before either.
 */
package com.brinera.odi.essbase;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.connection.AbstractHypAppWriter;
import com.brinera.odi.essbase.i18n.Messages;
import com.brinera.odi.essbase.wrapper.EssbaseApplication;

import java.io.File;
import java.text.MessageFormat;
import java.util.Map;

public abstract class AbstractEssbaseWriter extends AbstractHypAppWriter
{
  public static final String COMMA = ",";
  public static final String TAB = "\t";
  public static final String SPACE = " ";
  protected ODIEssbaseConnection essbaseConnection;
  protected EssbaseApplication essbaseApplication;
  /**
   * Null when no rules file was given; isRulesFileUsed is true exactly when this is non-null.
   */
  protected String rulesFileName;
  protected boolean isRulesFileUsed = false;
  /**
   * Only read and checked when a rules file is set; after keyword translation it holds the literal
   * separator text.
   */
  protected String ruleSeparator;
  private String preMaxlScript;
  private String postMaxlScript;
  private boolean abortOnPreMaxlError = false;
  /**
   * Stays false when UNICODE_IN_DATA is absent from the options.
   */
  protected boolean isUnicode = false;

  /**
   * Null unless a subclass assigns it; returned as the error file header.
   */
  protected String[] resultSetCols = null;

  public AbstractEssbaseWriter(ODIEssbaseConnection essbaseConn) throws ODIHAppException
  {
    this.essbaseConnection = essbaseConn;
  }

  protected String[] getErrorFileHeader()
  {
    return this.resultSetCols;
  }

  public void beginLoad(Map odiParameters) throws ODIHAppException
  {
    super.beginLoad(odiParameters);

    logInfo(Messages.getMessage("ADAPTER_VERSION"));

    logInfo(
      MessageFormat.format(Messages.getMessage("CONNECT"), new Object[] { this.essbaseConnection.getApplicationName(), 
      this.essbaseConnection.getServer(), this.essbaseConnection.getPort() + "", 
      this.essbaseConnection.getUser() }));
    // All option handling shares one handler, so an ODIHAppException anywhere below disconnects
    // before it is rethrown.
    try {
      this.essbaseConnection.connect();

      logInfo(Messages.getMessage("CONNECT_SUCCESS"));

      this.rulesFileName = ((String)odiParameters
        .get("RULES_FILE"));
      // A blank name is normalized to null, so later checks only need a null test.
      if ((this.rulesFileName == null) || 
        (this.rulesFileName.trim().equals(""))) {
        this.rulesFileName = null;
      }
      else
      {
        this.isRulesFileUsed = true;

        logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"), new String[] { "RULES_FILE", this.rulesFileName }));

        File testFile = new File(this.rulesFileName);
        // Only absolute paths are checked for existence here; a relative name passes through
        // unchecked.
        if ((testFile.isAbsolute()) && (!testFile.exists())) {
          String errMsg = MessageFormat.format(Messages.getMessage("RULES_FILE_NOT_FOUND"), new Object[] { testFile.getAbsolutePath() });
          throw new ODIEssbaseException(errMsg);
        }
      }

      this.ruleSeparator = ((String)odiParameters
        .get("RULE_SEPARATOR"));

      if (this.rulesFileName != null) {
        logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"), new String[] { "RULE_SEPARATOR", this.ruleSeparator }));
        if ((this.ruleSeparator == null) || 
          (this.ruleSeparator.trim().equals(""))) {
          throw new ODIEssbaseException(Messages.getMessage("MANDATORY_RULES_SEPARATOR"));
        }

        // Keywords are matched after trimming and ignoring case, so " Tab " becomes a tab
        // character; any other value, such as ";", is kept exactly as given, surrounding spaces
        // included.
        if (this.ruleSeparator.trim().equalsIgnoreCase("comma"))
          this.ruleSeparator = COMMA;
        else if (this.ruleSeparator.trim().equalsIgnoreCase("tab"))
          this.ruleSeparator = TAB;
        else if (this.ruleSeparator.trim().equalsIgnoreCase("space")) {
          this.ruleSeparator = SPACE;
        }

      }

      this.preMaxlScript = ((String)odiParameters
        .get("PRE_LOAD_MAXL_SCRIPT"));
      logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"), new String[] { "PRE_LOAD_MAXL_SCRIPT", this.preMaxlScript }));
      this.postMaxlScript = ((String)odiParameters
        .get("POST_LOAD_MAXL_SCRIPT"));
      logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"), new String[] { "POST_LOAD_MAXL_SCRIPT", this.postMaxlScript }));

      // Cast and unboxed with no default, so this option must be present as a Boolean whenever
      // beginLoad runs, unlike UNICODE_IN_DATA below.
      this.abortOnPreMaxlError = ((Boolean)odiParameters
        .get("ABORT_ON_PRE_MAXL_ERROR")).booleanValue();
      logInfo(MessageFormat.format(Messages.getMessage("LOAD_OPTION"), new String[] { "ABORT_ON_PRE_MAXL_ERROR", this.abortOnPreMaxlError + "" }));
      // The pre-load script runs before validateLoadOptions, so it has already executed even if
      // subclass validation then fails.
      if ((this.preMaxlScript != null) && (!this.preMaxlScript.equals(""))) {
        try {
          logInfo(Messages.getMessage("EXECUTING_PRE_MAXL"));
          String maxlMsg = this.essbaseConnection.executeMaxl(this.preMaxlScript);
          logInfo(maxlMsg);
        }
        catch (ODIEssbaseException e) {
          // With the abort flag off, the error is logged and loading continues.
          if (this.abortOnPreMaxlError) {
            throw e;
          }
          logInfo(e.getLocalizedMessage());
          logInfo(Messages.getMessage("IGNORING_PRE_MAXL_ERROR"));
        }
      }

      if (odiParameters
        .get("UNICODE_IN_DATA") == null)
        this.isUnicode = false;
      else {
        this.isUnicode = ((Boolean)odiParameters
          .get("UNICODE_IN_DATA")).booleanValue();
      }

      this.essbaseApplication = this.essbaseConnection.getEssbaseApplication();
      validateLoadOptions(odiParameters);
    } catch (ODIHAppException e) {
      logError(e.getMessage());
      this.essbaseConnection.disconnect();
      super.endLoad();
      throw e;
    }
  }

  /**
   * Called last in beginLoad, once the connection and application handle are available.
   */
  protected abstract void validateLoadOptions(Map paramMap) throws ODIHAppException;

  public void endLoad()
    throws ODIHAppException
  {
    logInfo(Messages.getMessage("DISCONNECT"));
    this.essbaseConnection.disconnect();
    // Post-load script errors are only logged and never rethrown, unlike pre-load errors, which
    // can abort.
    if ((this.postMaxlScript != null) && (!this.postMaxlScript.equals(""))) {
      try {
        logInfo(Messages.getMessage("EXECUTING_POST_MAXL"));
        String maxlMsg = this.essbaseConnection.executeMaxl(this.postMaxlScript);
        logInfo(maxlMsg);
      }
      catch (ODIEssbaseException e) {
        logInfo(e.getLocalizedMessage());
      }
    }
    super.endLoad();
  }

  /**
   * Builds the result from the inherited success and error counters that the subclass updates
   * during loading.
   */
  protected ODIStatistics getStatistics() {
    ODIStatistics odiStats = new ODIStatistics();
    odiStats.successRows = this.successCount;
    odiStats.errorRows = this.errorCount;
    return odiStats;
  }
}
