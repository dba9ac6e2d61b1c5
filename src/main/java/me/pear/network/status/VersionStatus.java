/*
 * Four app version states: update, forced update, warning and banned.
 */
package me.pear.network.status;

public enum VersionStatus {
    UPDATE,
    FORCE_UPDATE,
    WARNING,
    BANNED
}
