package app.ads;

/**
 * Parameter type of the VersionCompat constructor the per-level subclasses call; the base level's
 * own no-argument constructor stays private to forApiLevel.
 */
final class VersionCompatAccess {
    private VersionCompatAccess() {
    }
}
