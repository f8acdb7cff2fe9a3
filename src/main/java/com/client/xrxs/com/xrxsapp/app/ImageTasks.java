/*
 * Exposes one shared executor for image load tasks, built by DefaultConfigurationFactory when the
 * class first loads.
 */
package com.client.xrxs.com.xrxsapp.app;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.concurrent.Executor;

/**
 * The executor ImageLoader runs its load tasks on: 3 threads at priority 3, first in first out.
 */
public class ImageTasks {

    public static Executor taskExecutor = DefaultConfigurationFactory.createExecutor(3, 3, QueueProcessingType.FIFO);
}
