/*
 * Work whose execute may throw any Exception, checked or unchecked.
 */
package com.norvario.core.transactions;

/**
 * A unit of work that may throw; NetworkCoordinator.retry retries it when it does.
 */
public interface ThrowableDelegate {

    void execute() throws Exception;
}
