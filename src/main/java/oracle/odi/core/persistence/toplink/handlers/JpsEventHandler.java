/*
 * Moves data server and enterprise scheduler passwords between repository rows and a credential
 * (CSF) store during persistence events, whenever the master data source uses CSF. Before a write,
 * preWrite decrypts the cipher text, saves the clear value in the store, keeps the cipher text in
 * a per-thread map keyed by the object's id and nulls the field so the row is written without it.
 * postWrite then puts the kept value back and drops the map once it is empty. postBuild and
 * postRefresh read the store and re-encrypt into the object; without CSF they decrypt scheduler
 * cipher text into its clear-text fields. postDelete removes the store entries, and each write
 * first re-encrypts cipher text found in an older encoding with the current cipher.
 */
package oracle.odi.core.persistence.toplink.handlers;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import javax.sql.DataSource;

import oracle.odi.core.persistence.toplink.support.SecurityHelper;
import oracle.odi.core.security.SecurityManager;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.support.csf.CsfUtils;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.util.ObfuscatedString;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.springframework.util.Assert;

/**
 * Holds one master data source, fixed at construction, which serves both to test whether CSF is in
 * use and as the handle for every credential read, write and delete.
 */
public class JpsEventHandler extends DescriptorEventAdapter
{
    /** The master data source. */
    private DataSource mMasterDataSource;

    /**
     * Instantiates a new jps event handler.
     * 
     * 
     * @param pMasterDataSource
     *            the master data source
     */
    public JpsEventHandler(DataSource pMasterDataSource)
    {
        // Fails at construction on null, so the CsfUtils calls in the event methods never receive
        // a null data source.
        Assert.notNull(pMasterDataSource, "masterDataSource must be not null");
        mMasterDataSource = pMasterDataSource;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.persistence.descriptors.DescriptorEventAdapter#postBuild
     * (org.eclipse.persistence.descriptors.DescriptorEvent)
     */
    @Override
    public void postBuild(DescriptorEvent pDescriptorEvent)
    {
        // The security manager is only looked up for the two handled types; for any other entity
        // the method does nothing.
        SecurityManager securityManager = null;
        Object eventObject = pDescriptorEvent.getObject();
        if (eventObject instanceof OdiDataServer)
        {
            // The session's security manager picks the cipher factory that encryptPassword and
            // decryptPassword use.
            securityManager = SecurityHelper
                    .findSecurityManagerFromSession(pDescriptorEvent
                            .getSession());
            // Without CSF, the data server password is left exactly as loaded from the repository
            // row.
            if (CsfUtils.isUsingCsf(mMasterDataSource))
            {
                // read the clear password from the CSF store and keep it encrypted in the object
                char[] pw = CsfUtils.getPassword(mMasterDataSource,
                        CsfUtils.computeDataServerCredentialKey(
                                getDataServerId(pDescriptorEvent).longValue(),
                                getDataServerUserName(pDescriptorEvent),
                                mMasterDataSource));
                // If the store has no entry for the key built from id and user name, the password
                // field keeps its loaded value; the scheduler branch below clears it instead.
                if (pw != null)
                {
                    ((OdiDataServer) eventObject).setPassword(ObfuscatedString
                            .valueOf(new String(encryptPassword(
                                    securityManager, pw))));
                }
            }
        }
        else if (eventObject instanceof OdiEnterpriseScheduler)
        {
            securityManager = SecurityHelper
                    .findSecurityManagerFromSession(pDescriptorEvent
                            .getSession());
            OdiEnterpriseScheduler odiScheduler = (OdiEnterpriseScheduler) eventObject;
            if (CsfUtils.isUsingCsf(mMasterDataSource))
            {
                // Both scheduler keys are derived from the id alone, so each scheduler id maps to
                // one design-time and one runtime entry.
                long essId = odiScheduler.getEnterpriseSchedulerId()
                        .longValue();
                String designtimeCredentialKey = CsfUtils
                        .computeEssDesigntimeCredentialKey(essId);
                // A missing design-time entry clears the cipher field, as for the runtime value below.
                char[] designtimeCredentialValue = CsfUtils.getPassword(
                        mMasterDataSource, designtimeCredentialKey);
                // The cipher field is rebuilt from the store value with the current cipher, so it
                // holds a value even when the row itself had none.
                odiScheduler.setSecurityCredentials(designtimeCredentialValue == null ? null
                        : ObfuscatedString.valueOf(new String(encryptPassword(
                                securityManager, designtimeCredentialValue))));
                // The clear-text field gets the same char array read from the store, so the cipher
                // and clear-text views stay in step.
                odiScheduler.setSecurityCredentials_cleartext(designtimeCredentialValue);
                String runtimeCredentialKey = CsfUtils
                        .computeEssRuntimeCredentialKey(essId);
                char[] runtimeCredentialValue = CsfUtils.getPassword(
                        mMasterDataSource, runtimeCredentialKey);
                odiScheduler
                        .setSecurityRuntimeCredentials_cleartext(runtimeCredentialValue);
                if (runtimeCredentialValue != null)
                {
                    odiScheduler
                            .setSecurityRuntimeCredentials(ObfuscatedString
                                    .valueOf(new String(
                                            encryptPassword(securityManager,
                                                    runtimeCredentialValue))));
                }
                else
                {
                    odiScheduler.setSecurityRuntimeCredentials(null);
                }
            }
            else
            {
                // the cipher text comes from the repository, decrypt it into the clear text fields
                String pwdCipher;
                char[] clearPwd;
                // Without CSF the cipher fields are the source of truth, and the clear-text fields
                // are derived from them; a null cipher yields a null clear text.
                pwdCipher = odiScheduler.getSecurityCredentials() == null ? null
                        : odiScheduler.getSecurityCredentials().toString();
                clearPwd = null;
                if (pwdCipher != null)
                {
                    clearPwd = decryptPassword(securityManager, pwdCipher
                            .toCharArray());
                }
                odiScheduler.setSecurityCredentials_cleartext(clearPwd);
                pwdCipher = odiScheduler.getSecurityRuntimeCredentials() == null ? null
                        : odiScheduler.getSecurityRuntimeCredentials()
                                .toString();
                // Resetting here keeps the design-time clear text from being copied into the
                // runtime field when the runtime cipher is null.
                clearPwd = null;
                if (pwdCipher != null)
                {
                    clearPwd = decryptPassword(securityManager, pwdCipher
                            .toCharArray());
                }
                odiScheduler.setSecurityRuntimeCredentials_cleartext(clearPwd);
            }
        }
    }

    /**
     * Decrypt password.
     * 
     * @param pSecMgr
     *            the security manager
     * @param pPwd
     *            the password
     * @return the decrypted password
     * @throws SecurityAccessException
     *             the security access exception
     */
    private char[] decryptPassword(SecurityManager pSecMgr, char[] pPwd)
            throws SecurityAccessException
    {
        // The cipher factory is fetched from the security manager on every call; only
        // GeneralSecurityException is wrapped, so other runtime exceptions reach the caller
        // unchanged.
        try
        {
            return CipherFactory.getCipherFactory(pSecMgr)
                    .getDefaultOdiCipher().decryptPassword(pPwd);
        }
        catch (GeneralSecurityException gSecExp)
        {
            throw new SecurityAccessException(gSecExp);
        }
    }

    /**
     * Encrypt password.
     * 
     * @param pSecMgr
     *            the security manager
     * @param pPwd
     *            the password
     * @return the encrypted password
     * @throws SecurityAccessException
     *             the security access exception
     */
    private char[] encryptPassword(SecurityManager pSecMgr, char[] pPwd)
            throws SecurityAccessException
    {
        // Unlike decryptPassword, this also catches IOException and any other exception, so every
        // failure leaves as SecurityAccessException or SecurityException rather than as a checked
        // exception.
        try
        {
            return CipherFactory.getCipherFactory(pSecMgr)
                    .getDefaultOdiCipher().encryptPassword(pPwd);
        }
        catch (GeneralSecurityException gSecExp)
        {
            throw new SecurityAccessException(gSecExp);
        }
        catch (IOException ioE)
        {
            throw new SecurityException(ioE);
        }
        catch (Exception e)
        {
            throw new SecurityException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.persistence.descriptors.DescriptorEventAdapter#postRefresh
     * (org.eclipse.persistence.descriptors.DescriptorEvent)
     */
    @Override
    public void postRefresh(DescriptorEvent pDescriptorEvent)
    {
        // A refresh reloads row values, so the same CSF lookup or decryption as for a newly built
        // object has to run again.
        postBuild(pDescriptorEvent);
    }

    /**
     * This method is used to delete the passwords in the CSF store after they
     * have been removed from the database. This will keep the database and the
     * CSF store in sync.
     * 
     * @see org.eclipse.persistence.descriptors.DescriptorEventAdapter#postDelete(org.eclipse.persistence.descriptors.DescriptorEvent)
     */
    @Override
    public void postDelete(DescriptorEvent pDescriptorEvent)
    {
        // Store entries are deleted only under CSF, using a key built from the id and current user
        // name, which must match the key the entry was written under.
        Object eventObject = pDescriptorEvent.getObject();
        if (eventObject instanceof OdiDataServer)
        {
            if (CsfUtils.isUsingCsf(mMasterDataSource))
            {
                CsfUtils.deletePassword(mMasterDataSource, CsfUtils
                        .computeDataServerCredentialKey(getDataServerId(
                                pDescriptorEvent).longValue(),
                                getDataServerUserName(pDescriptorEvent),
                                mMasterDataSource));
            }
        }
        if (eventObject instanceof OdiEnterpriseScheduler)
        {
            if (CsfUtils.isUsingCsf(mMasterDataSource))
            {
                // Both the design-time and the runtime entries for the scheduler id are removed,
                // whether or not preWrite ever stored a value for them.
                OdiEnterpriseScheduler odiScheduler = (OdiEnterpriseScheduler) eventObject;
                long essId = odiScheduler.getEnterpriseSchedulerId()
                        .longValue();
                String designtimeCredentialKey = CsfUtils
                        .computeEssDesigntimeCredentialKey(essId);
                CsfUtils.deletePassword(mMasterDataSource,
                        designtimeCredentialKey);
                String runtimeCredentialKey = CsfUtils
                        .computeEssRuntimeCredentialKey(essId);
                CsfUtils.deletePassword(mMasterDataSource,
                        runtimeCredentialKey);
            }
        }
    }

    /** The old pass. */
    private ThreadLocal<HashMap<Number, ObfuscatedString>> oldPass = new ThreadLocal<HashMap<Number, ObfuscatedString>>();

    /**
     * Per-thread map from scheduler id to design-time cipher text, filled in preWrite and emptied
     * in postWrite; being thread-local keeps writes on different threads from seeing each other's
     * entries.
     */
    private ThreadLocal<HashMap<Number, ObfuscatedString>> oldSecurityDesigntimeCredentials = new ThreadLocal<HashMap<Number, ObfuscatedString>>();

    /**
     * Same per-thread stash as the design-time map, but for the runtime cipher text.
     */
    private ThreadLocal<HashMap<Number, ObfuscatedString>> oldSecurityRuntimeCredentials = new ThreadLocal<HashMap<Number, ObfuscatedString>>();

   

    /**
     * This method puts back the cipher text saved in preWrite into the
     * in-memory object once it has been written, as preWrite clears it before
     * the write when the CSF store is used.
     * 
     * @see org.eclipse.persistence.descriptors.DescriptorEventAdapter#postWrite(org.eclipse.persistence.descriptors.DescriptorEvent)
     */
    @Override
    public void postWrite(DescriptorEvent pDescriptorEvent)
    {
        // postWrite does not test for CSF; it only acts when preWrite left an entry on this
        // thread, which happens only under CSF.
        Object eventObject = pDescriptorEvent.getObject();
        if (eventObject instanceof OdiDataServer)
        {
            if (oldPass.get() != null)
            {
                HashMap ht = oldPass.get();
                Number key = getDataServerId(pDescriptorEvent);
                // Restoring the kept cipher text gives the in-memory object back the password that
                // preWrite cleared so the row would be written without it.
                if (ht.containsKey(key))
                {
                    ObfuscatedString os = (ObfuscatedString) ht.get(key);
                    ((OdiDataServer) eventObject).setPassword(os);
                    ht.remove(key);
                }

                // Once every kept value has been restored, the thread-local is removed so no empty
                // map stays attached to the thread.
                if (ht.size() == 0)
                {
                    oldPass.set(null);;
                    oldPass.remove();
                }
            }
        }
        if (eventObject instanceof OdiEnterpriseScheduler)
        {
            OdiEnterpriseScheduler odiScheduler = (OdiEnterpriseScheduler) eventObject;
            // The design-time and runtime maps are handled separately, each looked up by the
            // scheduler id and cleared once empty.
            if (oldSecurityDesigntimeCredentials.get() != null)
            {
                HashMap ht = oldSecurityDesigntimeCredentials.get();
                Number key = odiScheduler.getEnterpriseSchedulerId();
                if (ht.containsKey(key))
                {
                    ObfuscatedString os = (ObfuscatedString) ht.get(key);
                    odiScheduler.setSecurityCredentials(os);
                    ht.remove(key);
                }

                if (ht.size() == 0)
                {
                    oldSecurityDesigntimeCredentials.set(null);
                    oldSecurityDesigntimeCredentials.remove();
                }
            }
            if (oldSecurityRuntimeCredentials.get() != null)
            {
                HashMap ht = oldSecurityRuntimeCredentials.get();
                Number key = odiScheduler.getEnterpriseSchedulerId();
                if (ht.containsKey(key))
                {
                    ObfuscatedString os = (ObfuscatedString) ht.get(key);
                    odiScheduler.setSecurityRuntimeCredentials(os);
                    ht.remove(key);
                }

                if (ht.size() == 0)
                {
                    oldSecurityRuntimeCredentials.set(null);
                    oldSecurityRuntimeCredentials.remove();
                }
            }
        }
    }

    /**
     * Re-encrypts password cipher texts written with the old encoding using
     * the current cipher.
     * 
     * @param pDescriptorEvent
     */
    private void preProcessPasswordCipherText(DescriptorEvent pDescriptorEvent)
    {
        // Each cipher field is converted in place; a field is only overwritten when conversion
        // returns non-null, and a null field stays null.
        Object eventObject = pDescriptorEvent.getObject();
        String dataServerPwdCipher = null;
        String schedulerDesignTimePwdCipher = null;
        String schedulerRuntimePwdCipher = null;
        
        if (eventObject instanceof OdiDataServer)
        {
            dataServerPwdCipher = ((OdiDataServer) eventObject).getPassword() == null ? null
                    : ((OdiDataServer) eventObject).getPassword().toString();
            // After this step decryptPassword in preWrite can read the value, since old-format
            // text has been re-encrypted with the current cipher.
            dataServerPwdCipher = convertOldCipherToNewCipherIfNeeded(
                    dataServerPwdCipher, pDescriptorEvent);
            if (dataServerPwdCipher != null)
            {
                ((OdiDataServer) eventObject).setPassword(ObfuscatedString.valueOf(dataServerPwdCipher));
            }
        }
        else if (eventObject instanceof OdiEnterpriseScheduler)
        {
            // The design-time and runtime scheduler fields go through the same conversion, one
            // after the other.
            OdiEnterpriseScheduler odiScheduler = (OdiEnterpriseScheduler) eventObject;
            schedulerDesignTimePwdCipher = odiScheduler
                    .getSecurityCredentials() != null ? odiScheduler
                    .getSecurityCredentials().toString() : null;
            schedulerDesignTimePwdCipher = convertOldCipherToNewCipherIfNeeded(
                    schedulerDesignTimePwdCipher, pDescriptorEvent);
            if (schedulerDesignTimePwdCipher != null)
            {
                odiScheduler.setSecurityCredentials(ObfuscatedString.valueOf(schedulerDesignTimePwdCipher));
            }
            
            schedulerRuntimePwdCipher = odiScheduler
                    .getSecurityRuntimeCredentials() != null ? odiScheduler
                    .getSecurityRuntimeCredentials().toString() : null;
            schedulerRuntimePwdCipher = convertOldCipherToNewCipherIfNeeded(
                    schedulerRuntimePwdCipher, pDescriptorEvent);
            if (schedulerRuntimePwdCipher != null)
            {
                odiScheduler.setSecurityRuntimeCredentials(ObfuscatedString.valueOf(schedulerRuntimePwdCipher));
            }
            
         }
    }

    
    /**
     * Returns the input unchanged if it already decrypts with the current cipher, returns it
     * re-encrypted with the current cipher if the older decode succeeds, and otherwise returns the
     * input. For example, text that fails current decryption but decodes the old way to "abc"
     * comes back as the current encryption of "abc".
     */
    private String convertOldCipherToNewCipherIfNeeded(String pPwdCipher, 
                                                       DescriptorEvent pDescriptorEvent)
    {
        if (pPwdCipher == null)
            return null;
        
        boolean usingOldEncAPI = false;
        boolean usingNewAPI = false;
        String clearTxt = null;
        SecurityManager securityManager = SecurityHelper.findSecurityManagerFromSession(
                pDescriptorEvent.getSession());
        try
        {
            // The decrypted value is discarded; only whether decryption throws matters.
            decryptPassword(securityManager, pPwdCipher.toCharArray());
            usingNewAPI = true;
        }
        catch (Exception e) 
        {
            // A failed decryption is the expected sign that the text is not in the current format,
            // so processing goes on to the older decode.
            e.printStackTrace();
        }
        
        if (usingNewAPI)
        {
            return pPwdCipher;
        }

        try
        {
            clearTxt = new String(
                    SnpsStringTools.snpsDecode_backward_support(
                    pPwdCipher.toCharArray(), null));
            // Any exception from the older decode leaves usingOldEncAPI false, meaning the text
            // matched neither format.
            usingOldEncAPI = true;
        }
        catch (IllegalArgumentException e) 
        {
            
        }
        catch (Exception e) 
        {
            
        }
        
        try
        {
            // Text that matches neither format is returned as is and written unchanged.
            if (!usingOldEncAPI)
            {
                return pPwdCipher;
            }
            
            return new String(
                    encryptPassword(securityManager, clearTxt.toCharArray()));
        }
        catch (Exception e)
        {
            // A failed re-encryption also falls back to the input, so a conversion failure never
            // stops the write.
            return pPwdCipher;
        }        
    }
    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.persistence.descriptors.DescriptorEventAdapter#preWrite
     * (org.eclipse.persistence.descriptors.DescriptorEvent)
     */
    @Override
    public void preWrite(DescriptorEvent pDescriptorEvent)
    {
        Object eventObject = pDescriptorEvent.getObject();
        String pwdCipher = null;
        char[] clearPwd = null;
        String dtCredentials = null;
        String rtCredentials = null;

        // Old-format cipher text is converted before any branch below decrypts it.
        SecurityManager securityManager ;

        // Utils to deal with old and new cipher logic
        preProcessPasswordCipherText(pDescriptorEvent);
        
        if (eventObject instanceof OdiDataServer)
        {
            if (CsfUtils.isUsingCsf(mMasterDataSource))
            {
                // If this thread already holds a kept password for the id, the field was nulled by
                // an earlier preWrite. Returning stops a second pass from writing a null password
                // to the store and replacing the kept cipher text with null.
                if (oldPass.get() != null)
                {
                    HashMap ht = (oldPass.get());
                    if (ht.containsKey(getDataServerId(pDescriptorEvent)))
                    {
                        return;
                    }
                }
                // store the clear password in the CSF store and keep the cipher text aside until postWrite
                OdiDataServer ods = (OdiDataServer) eventObject;
                String pw = ods.getPassword() != null ? ods.getPassword()
                        .toString() : null;
                securityManager = SecurityHelper
                        .findSecurityManagerFromSession(pDescriptorEvent
                                .getSession());
                clearPwd = null;
                if (pw != null)
                {
                    // This decryption relies on the conversion above, which has already turned
                    // old-format text into current-cipher text.
                    clearPwd = decryptPassword(securityManager, pw
                            .toCharArray());
                }
                // A null clear password is passed on to the store as well, when the object has no
                // password.
                CsfUtils.setPassword(mMasterDataSource, CsfUtils
                        .computeDataServerCredentialKey(getDataServerId(
                                pDescriptorEvent).longValue(),
                                getDataServerUserName(pDescriptorEvent),
                                mMasterDataSource), clearPwd);

                // The map is created lazily, once per thread, and is removed again in postWrite
                // once it is empty.
                if (oldPass.get() == null)
                {
                    HashMap<Number, ObfuscatedString> ht = new HashMap();;
                    oldPass.set(ht);
                }
                HashMap ht = (oldPass.get());
                // The key must be the same data server id that postWrite reads back, or the
                // password is never restored.
                ht.put(getDataServerId(pDescriptorEvent), ods.getPassword());
                // Nulling the field keeps the cipher text out of the written row; postWrite puts
                // it back.
                ods.setPassword(null);
            }
        }
        if (pDescriptorEvent.getObject() instanceof OdiEnterpriseScheduler)
        {
            OdiEnterpriseScheduler odiScheduler = (OdiEnterpriseScheduler) eventObject;
            // For schedulers the security manager is needed on both paths, since decryption
            // happens with or without CSF.
            securityManager = SecurityHelper
                    .findSecurityManagerFromSession(pDescriptorEvent
                            .getSession());
            if (CsfUtils.isUsingCsf(mMasterDataSource))
            {
                // Only the design-time map is checked, because the runtime map is filled in the
                // same pass, so an entry in one implies the other.
                HashMap d_ht = oldSecurityDesigntimeCredentials.get();
                if (d_ht != null)
                {
                    if (d_ht.containsKey(odiScheduler
                            .getEnterpriseSchedulerId()))
                    {
                        return;
                    }
                }
                long essId = odiScheduler.getEnterpriseSchedulerId()
                        .longValue();
                String designtimeCredentialKey = CsfUtils
                        .computeEssDesigntimeCredentialKey(essId);
                dtCredentials = odiScheduler.getSecurityCredentials() != null ? odiScheduler
                        .getSecurityCredentials().toString()
                        : null;
                clearPwd = null;
                if (dtCredentials != null)
                {
                    clearPwd = decryptPassword(securityManager, dtCredentials
                            .toCharArray());
                }
                // Clear-text fields are refreshed from the cipher text before the cipher fields
                // are nulled below.
                odiScheduler.setSecurityCredentials_cleartext(clearPwd);
                CsfUtils.setPassword(mMasterDataSource,
                        designtimeCredentialKey, clearPwd);
                if (oldSecurityDesigntimeCredentials.get() == null)
                {
                    HashMap<Number, ObfuscatedString> ht = new HashMap();;
                    oldSecurityDesigntimeCredentials.set(ht);
                }
                HashMap ht = oldSecurityDesigntimeCredentials
                        .get();
                // The kept value is the cipher text, not the clear text, so postWrite restores the
                // field in its encrypted form.
                ht.put(odiScheduler.getEnterpriseSchedulerId(), odiScheduler
                        .getSecurityCredentials());

                String runtimeCredentialKey = CsfUtils
                        .computeEssRuntimeCredentialKey(essId);
                rtCredentials = odiScheduler
                        .getSecurityRuntimeCredentials() != null ? odiScheduler
                        .getSecurityRuntimeCredentials().toString()
                        : null;
                clearPwd = null;
                if (rtCredentials != null)
                {
                    clearPwd = decryptPassword(securityManager, rtCredentials
                            .toCharArray());
                }
                odiScheduler
                        .setSecurityRuntimeCredentials_cleartext(clearPwd);
                CsfUtils.setPassword(mMasterDataSource, runtimeCredentialKey,
                        clearPwd);
                if (oldSecurityRuntimeCredentials.get() == null)
                {
                    HashMap<Number, ObfuscatedString> ht2 = new HashMap();;

                    oldSecurityRuntimeCredentials.set(ht2);
                }

                HashMap r_ht = oldSecurityRuntimeCredentials.get();
                r_ht.put(odiScheduler.getEnterpriseSchedulerId(), odiScheduler
                        .getSecurityRuntimeCredentials());
                // Both cipher fields are nulled only after both have been kept and written to the
                // store, so neither is lost if the method returns early.
                odiScheduler.setSecurityRuntimeCredentials(null);
                odiScheduler.setSecurityCredentials(null);
            }
            else
            {
                // Without CSF the cipher text stays in the row; only the clear-text fields are
                // recomputed, as postBuild does.
                pwdCipher = odiScheduler.getSecurityCredentials() == null ? null
                        : odiScheduler.getSecurityCredentials().toString();
                clearPwd = null;
                if (pwdCipher != null)
                {
                    clearPwd = decryptPassword(securityManager, pwdCipher
                            .toCharArray());
                }
                odiScheduler.setSecurityCredentials_cleartext(clearPwd);
                pwdCipher = odiScheduler.getSecurityRuntimeCredentials() == null ? null
                        : odiScheduler.getSecurityRuntimeCredentials()
                                .toString();
                clearPwd = null;
                if (pwdCipher != null)
                {
                    clearPwd = decryptPassword(securityManager, pwdCipher
                            .toCharArray());
                }
                odiScheduler.setSecurityRuntimeCredentials_cleartext(clearPwd);
            }
        }
    }

    /**
     * Method getDataServerId
     * 
     * @param pDescriptorEvent
     * @return the id of the data server of the event
     */
    private Number getDataServerId(DescriptorEvent pDescriptorEvent)
    {
        // The cast holds because every caller invokes this only inside an OdiDataServer type
        // check.
        OdiDataServer ods = (OdiDataServer) pDescriptorEvent.getObject();
        return ods.getDataServerId();
    }

    /**
     * Method getDataServerUserName
     * 
     * @param pDescriptorEvent
     * @return the user name of the data server of the event
     */
    private String getDataServerUserName(DescriptorEvent pDescriptorEvent)
    {
        OdiDataServer ods = (OdiDataServer) pDescriptorEvent.getObject();
        // The user name is part of the CSF key in every data server call, so a changed user name
        // gives a different key.
        return ods.getUsername();
    }
}
