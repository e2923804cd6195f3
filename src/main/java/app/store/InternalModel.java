/*
 * Batch contract: begin, then either commit or roll back; each step may throw.
 */
package app.store;

/**
 * The processor's batch of model changes around a state change.
 */
public interface InternalModel {
    void beginBatch() throws Exception;

    void commitBatch() throws Exception;

    void rollbackBatch() throws Exception;
}
