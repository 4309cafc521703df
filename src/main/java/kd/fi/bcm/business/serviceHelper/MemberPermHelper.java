package kd.fi.bcm.business.serviceHelper;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;

public class MemberPermHelper {

    /**
     * field "in" the ids of the models that the current user manages, after the rows (model, user)
     * of permissionEntity; the entity already belongs to the application.
     */
    public static QFilter getModelPermFilter(String field, String permissionEntity, ApplicationTypeEnum applicationType) {
        Set<Long> modelIds = QueryServiceHelper.query(permissionEntity, "model",
                new QFilter("user", "=", RequestContext.get().getCurrUserId()).toArray())
                .stream().map(row -> row.getLong("model")).collect(Collectors.toSet());
        return new QFilter(field, "in", modelIds);
    }
}
