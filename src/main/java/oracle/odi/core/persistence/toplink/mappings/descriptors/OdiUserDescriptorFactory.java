/*
 * Describes how EclipseLink maps OdiUser objects to SNP_USER rows. Converters handle the
 * supervisor flag, the user community code and a NULL version. Optimistic locking is set on
 * INTERNAL_VERSION. The version mapping and the locking policy must name the same column, because
 * the policy stores the version in the mapped attribute.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.support.BooleanConverter;
import oracle.odi.core.persistence.toplink.support.DefaultNullValueConverter;
import oracle.odi.core.persistence.toplink.support.EnumConverter;
import oracle.odi.core.persistence.toplink.support.SupportNullVersionLockingPolicy;
import oracle.odi.domain.security.OdiPrincipal.UserCommunity;
import oracle.odi.domain.security.OdiUser;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the repository users, table SNP_USER of the master repository.
 */
public class OdiUserDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiUser.class, "SNP_USER",
        		"userId", "SNP_USER.I_WUSER", "SNP_USER");
        lDescriptor.addMapping(createDirectToFieldMapping("name", "SNP_USER.WUSER_NAME", false, null, null));
        // BooleanConverter turns the IND_SUPERVISOR column value into the boolean attribute.
        // SecurityManager.login reads the same column and treats '1' as true.
        lDescriptor.addMapping(
        		createDirectToFieldMapping("supervisor", "SNP_USER.IND_SUPERVISOR", false, null, new BooleanConverter()));
        lDescriptor.addMapping(
        		createDirectToFieldMapping("accountExpirationDate", "SNP_USER.EXPIRATION_DATE", false, null, null));
        lDescriptor.addMapping(createDirectToFieldMapping("externalGuid", "SNP_USER.GUID_EXTERNAL", false, null, null));
        // The pairs give the stored code of each community: ODI_USER is written as "ODI" and
        // OGG_USER as "OGG".
        lDescriptor.addMapping(createDirectToFieldMapping("userCommunity", "SNP_USER.USER_COMMUNITY", false, null,
        		new EnumConverter(UserCommunity.ODI_USER, new Object[][] {
        				{ UserCommunity.ODI_USER, "ODI" }, { UserCommunity.OGG_USER, "OGG" } })));
        lDescriptor.addMapping(createDirectToFieldMapping("globalId", "SNP_USER.GLOBAL_ID", false, null, null));
        // A NULL version reads as 0; the locking policy lets such a row be updated.
        lDescriptor.addMapping(createDirectToFieldMapping("version", "SNP_USER.INTERNAL_VERSION", false, null,
        		new DefaultNullValueConverter(Integer.valueOf(0))));

        // Under this policy an update checks the version read earlier, so a concurrent change to
        // the same user fails the commit instead of being overwritten.
        SupportNullVersionLockingPolicy lLockingPolicy = new SupportNullVersionLockingPolicy();
        lLockingPolicy.setWriteLockFieldName("SNP_USER.INTERNAL_VERSION");
        // storeInObject keeps the version in the "version" attribute mapped above, not only in the
        // session cache.
        lLockingPolicy.storeInObject();
        lDescriptor.setOptimisticLockingPolicy(lLockingPolicy);
        return lDescriptor;
    }
}
