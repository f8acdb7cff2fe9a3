package com.client.xrxs.com.xrxsapp.state;

/**
 * Common base of the presenters.
 */
public abstract class PresenterBase {
}
