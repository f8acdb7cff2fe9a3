/*
 * Holds one mutable static int, startedActivityCount, shared process-wide and starting at zero.
 */
package com.client.xrxs.com.xrxsapp.state;

public class GlobalState {
    public static int startedActivityCount = 0;
}
