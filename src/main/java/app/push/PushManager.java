/*
 * The contract of a push service; start() may throw.
 */
package app.push;

/**
 * Push notifications; no push service can be had here, so the manager factory never creates one.
 */
public interface PushManager {
    void start() throws Exception;
}
