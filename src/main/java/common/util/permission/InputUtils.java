package common.util.permission;

/**
 * Lock of the permission read: LoginActivity collects the manifest's permissions while holding
 * this class.
 */
public final class InputUtils {
}
