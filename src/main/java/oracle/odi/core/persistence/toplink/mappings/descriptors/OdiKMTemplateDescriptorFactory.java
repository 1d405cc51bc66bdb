package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.OdiKMTemplateDeletionHandler;
import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.OdiKMTemplate;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor of the knowledge module templates, table SNP_KM_TEMPLATE of the work
 * repository, with the knowledge modules built on a template and the templates that refer to it.
 * A template that is used may not be deleted.
 */
public class OdiKMTemplateDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = createEntityDescriptor(OdiKMTemplate.class, "SNP_KM_TEMPLATE",
        		"templateId", "SNP_KM_TEMPLATE.I_TEMPLATE", "SNP_KM_TEMPLATE");
        lDescriptor.addMapping(createDirectToFieldMapping("name", "SNP_KM_TEMPLATE.TEMPLATE_NAME", false, null, null));
        // The knowledge modules are found through SNP_KM.I_TEMPLATE. Changing this list never sets
        // that column.
        lDescriptor.addMapping(createReadOnlyOneToManyMapping("kms", AbstractComponentKM.class, "SNP_KM.I_TEMPLATE",
        		"SNP_KM_TEMPLATE.I_TEMPLATE"));
        // This is a self-join: the templates whose REF_I_TEMPLATE holds this template's id. They
        // are read eagerly, so loading a template loads them too.
        lDescriptor.addMapping(createReadOnlyOneToManyMapping("odiKMTemplateReferredList", OdiKMTemplate.class,
        		"SNP_KM_TEMPLATE.REF_I_TEMPLATE", "SNP_KM_TEMPLATE.I_TEMPLATE"));
        lDescriptor.getEventManager().addListener(new OdiKMTemplateDeletionHandler());
        return lDescriptor;
    }
}
