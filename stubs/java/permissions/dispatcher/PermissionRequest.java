// Stand-in for PermissionsDispatcher's PermissionRequest (not served at 2.x): handed to a rationale, which proceeds or cancels.
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
