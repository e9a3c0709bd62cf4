package com.meltatra.ias.admin.common.domains.registry;

/**
 * Thrown when the domain registry cannot be found, read or written.
 */
public class DomainRegistryException extends Exception {

    /**
     * Carries only a message; callers fold in the cause's message.
     */
    public DomainRegistryException(String message) {
        super(message);
    }
}
