/*
 * Bridges a task's callbacks to a resource loader listener: success hands the loaded object
 * straight to the listener, while failure logs the url and error through the loader's logger, then
 * reports a mapped loader error.
 */
package com.smaato.sdk.core.resourceloader;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.network.execution.NetworkLayerException;

class ResourceLoader$1 implements Task.Listener {
    private ResourceLoader resourceLoader;
    private ResourceLoader.Listener listener;
    private String url;

    ResourceLoader$1(ResourceLoader safeResourceLoader, ResourceLoader.Listener listener2, String string) {
        this.resourceLoader = safeResourceLoader;
        this.listener = listener2;
        this.url = string;
    }

    @Override
    public void onFailure(Task task, Object object) {
        // The failure payload must be a NetworkLayerException; any other type throws
        // ClassCastException here.
        this.handleFailure(task, (NetworkLayerException)object);
    }

    @Override
    public void onSuccess(Task task, Object object) {
        this.listener.onResourceLoaded(object);
    }

    public void handleFailure(Task task, NetworkLayerException networkLayerException) {
        this.resourceLoader.logger.error(LogDomain.RESOURCE_LOADER, "Failed to load resource at url: %s with error: %s", this.url, networkLayerException);
        // Logging comes first, so the error is recorded even if the listener throws.
        this.listener.onFailure(ResourceLoaderErrorMapper.map(networkLayerException));
    }
}
