/*
 * Unchecked, so it can pass up through any method without a throws clause.
 */
package com.client.xrxs.com.xrxsapp.exception;

/**
 * Thrown when no login token is stored.
 */
public class UnLoginException extends RuntimeException {

    public UnLoginException(String message) {
        super(message);
    }
}
