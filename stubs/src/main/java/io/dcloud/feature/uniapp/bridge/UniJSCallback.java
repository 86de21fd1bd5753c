// Stand-in for the hybrid-app runtime's JS callback, handed in by the host: invoke answers once,
// invokeAndKeepAlive may answer again and again.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
