/*
 * Answers permission questions for one model id, querying on every call with nothing cached and
 * taking the current user from RequestContext at call time. isAdmin picks the manager entity by
 * model type and checks that the model is among the ids the user manages.
 */
package kd.fi.bcm.business.permission.perm;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.serviceHelper.MemberPermHelper;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;
import kd.fi.bcm.common.util.QFBuilder;

/**
 * Reads the current user's permissions on a bcm model: its managers from the model permission
 * rows of its application, the members it may not read from bcm_memberperm.
 */
public class PermissionServiceImpl implements PermissionService {

    private final Long modelId;

    private PermissionServiceImpl(Long modelId) {
        this.modelId = modelId;
    }

    /**
     * A new instance on every call; instances share no state.
     */
    public static PermissionService getInstance(Long modelId) {
        return new PermissionServiceImpl(modelId);
    }

    @Override
    public boolean isAdmin() {
        DynamicObject model = QueryServiceHelper.queryOne("bcm_model", "modeltype", new QFilter("id", "=", modelId).toArray());
        // Model type "3" selects report_modelperm_manager with RPT; any other type, or no model
        // row, uses bcm_modelperm_manager with CM.
        QFilter perm = model != null && "3".equals(model.getString("modeltype"))
                ? MemberPermHelper.getModelPermFilter("id", "report_modelperm_manager", ApplicationTypeEnum.RPT)
                : MemberPermHelper.getModelPermFilter("id", "bcm_modelperm_manager", ApplicationTypeEnum.CM);
        // True only when the model row exists and its id is also in the managed-ids filter.
        return QueryServiceHelper.exists("bcm_model", new QFilter[]{new QFilter("id", "=", modelId), perm});
    }

    @Override
    public boolean hasNoPerm(Long dimId, Long memberId) {
        // A bcm_memberperm row for this model, user, dimension and member marks the member as
        // denied, so existence means no permission and a missing row means access.
        QFBuilder qf = new QFBuilder("model", "=", modelId)
                .add("user", "=", RequestContext.get().getCurrUserId())
                .add("dimension", "=", dimId)
                .add("member", "=", memberId);
        return QueryServiceHelper.exists("bcm_memberperm", qf.toArray());
    }
}
