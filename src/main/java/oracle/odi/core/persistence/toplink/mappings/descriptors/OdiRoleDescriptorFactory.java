/*
 * Describes how EclipseLink maps OdiRole objects to SNP_ROLE rows. createEntityDescriptor sets the
 * entity and its key, then two mappings are added: the role name, and a many-to-many link to
 * OdiEnterprisePrincipal through the SNP_ENT_PRINCIPAL_MAP_ROLE join table.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.util.ArrayList;

import oracle.odi.domain.security.OdiEnterprisePrincipal;
import oracle.odi.domain.security.OdiRole;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.ManyToManyMapping;

/**
 * Builds the descriptor of the repository roles, table SNP_ROLE of the master repository; the
 * enterprise principals mapped to a role are the rows of SNP_ENT_PRINCIPAL_MAP_ROLE.
 */
public class OdiRoleDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiRole.class, "SNP_ROLE",
        		"roleId", "SNP_ROLE.I_ROLE", "SNP_ROLE");
        lDescriptor.addMapping(createDirectToFieldMapping("name", "SNP_ROLE.ROLE_NAME", false, null, null));

        // Each join table row pairs one role with one principal, so a role with three principals
        // has three rows sharing its I_ROLE.
        ManyToManyMapping lMembersMapping = new ManyToManyMapping();
        lMembersMapping.setAttributeName("enterprisePrincipalMembers");
        lMembersMapping.setReferenceClass(OdiEnterprisePrincipal.class);
        lMembersMapping.setRelationTableName("SNP_ENT_PRINCIPAL_MAP_ROLE");
        // The source key links the join table to the role's own I_ROLE.
        lMembersMapping.addSourceRelationKeyFieldName("SNP_ENT_PRINCIPAL_MAP_ROLE.I_ROLE", "SNP_ROLE.I_ROLE");
        // The target key links by UNIQUE_ID, not by a numeric ID, to the principal table.
        lMembersMapping.addTargetRelationKeyFieldName("SNP_ENT_PRINCIPAL_MAP_ROLE.UNIQUE_ID", "SNP_ENT_PRINCIPAL.UNIQUE_ID");
        lMembersMapping.useCollectionClass(ArrayList.class);
        // Without indirection the members are read together with the role instead of on first
        // access.
        lMembersMapping.dontUseIndirection();
        lDescriptor.addMapping(lMembersMapping);
        return lDescriptor;
    }
}
