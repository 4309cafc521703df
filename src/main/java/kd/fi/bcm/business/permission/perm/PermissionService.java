package kd.fi.bcm.business.permission.perm;

/**
 * The current user's permissions on one model.
 */
public interface PermissionService {

    boolean isAdmin();

    boolean hasNoPerm(Long dimId, Long memberId);
}
