/*
 * Maps principals keyed by a UNIQUE_ID the caller gives, with four plain or converted columns. The
 * roles are a list joined through a relation table, read only from this side.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.util.ArrayList;

import oracle.odi.core.persistence.toplink.support.EnumConverter;
import oracle.odi.domain.security.OdiEnterprisePrincipal;
import oracle.odi.domain.security.OdiEnterprisePrincipal.PrincipalType;
import oracle.odi.domain.security.OdiRole;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.ManyToManyMapping;

/**
 * Builds the descriptor of the enterprise principals, table SNP_ENT_PRINCIPAL of the master
 * repository. The roles of a principal are read from SNP_ENT_PRINCIPAL_MAP_ROLE, which the roles
 * write.
 */
public class OdiEnterprisePrincipalDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        // A null sequence name leaves the helper without a sequence, so UNIQUE_ID must be set
        // before the principal is inserted.
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiEnterprisePrincipal.class, "SNP_ENT_PRINCIPAL",
        		"uniqueId", "SNP_ENT_PRINCIPAL.UNIQUE_ID", null);
        lDescriptor.addMapping(createDirectToFieldMapping("guid", "SNP_ENT_PRINCIPAL.GUID", false, null, null));
        lDescriptor.addMapping(createDirectToFieldMapping("uniqueName", "SNP_ENT_PRINCIPAL.UNIQUE_NAME", false, null, null));
        lDescriptor.addMapping(createDirectToFieldMapping("name", "SNP_ENT_PRINCIPAL.PRINCIPAL_NAME", false, null, null));
        // Stored codes: ENTERPRISE_USER is "U" and ENTERPRISE_ROLE is "R". For example, a row
        // holding "R" loads as ENTERPRISE_ROLE.
        lDescriptor.addMapping(createDirectToFieldMapping("principalType", "SNP_ENT_PRINCIPAL.PRINCIPAL_TYPE", false, null,
        		new EnumConverter(null, new Object[][] {
        				{ PrincipalType.ENTERPRISE_USER, "U" }, { PrincipalType.ENTERPRISE_ROLE, "R" } })));

        ManyToManyMapping lRolesMapping = new ManyToManyMapping();
        lRolesMapping.setAttributeName("assignedOdiRoles");
        lRolesMapping.setReferenceClass(OdiRole.class);
        lRolesMapping.setRelationTableName("SNP_ENT_PRINCIPAL_MAP_ROLE");
        // A role belongs to the principal when a relation row holds the principal's UNIQUE_ID in
        // this column and the role's I_ROLE in the target key below. For example, the row (P1, 7)
        // links principal P1 to role 7.
        lRolesMapping.addSourceRelationKeyFieldName("SNP_ENT_PRINCIPAL_MAP_ROLE.UNIQUE_ID", "SNP_ENT_PRINCIPAL.UNIQUE_ID");
        lRolesMapping.addTargetRelationKeyFieldName("SNP_ENT_PRINCIPAL_MAP_ROLE.I_ROLE", "SNP_ROLE.I_ROLE");
        lRolesMapping.useCollectionClass(ArrayList.class);
        // Without indirection, the roles are read together with the principal into an ArrayList.
        lRolesMapping.dontUseIndirection();
        lRolesMapping.readOnly();
        lDescriptor.addMapping(lRolesMapping);
        return lDescriptor;
    }
}
