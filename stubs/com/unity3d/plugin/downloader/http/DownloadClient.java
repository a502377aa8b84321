// Stand-in for the Unity downloader's DownloadClient: runs requests through Apache httpclient,
// logs each one through RequestLogInterceptor while logging is on.
package com.unity3d.plugin.downloader.http;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public final class DownloadClient {
    LogSettings logSettings;

    // Plain http only: Android's own org.apache.http.conn.ssl classes hide httpclient's, so its
    // default SSL socket factory cannot load.
    private final CloseableHttpClient client = HttpClients.custom()
            .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.INSTANCE).build()))
            .addInterceptorLast(new RequestLogInterceptor(this)).build();

    public void enableLogging(String tag, int level) {
        LogSettings s = new LogSettings();
        s.tag = tag;
        s.level = level;
        logSettings = s;
    }

    public void disableLogging() {
        logSettings = null;
    }

    public CloseableHttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    static String describeRequest(HttpUriRequest request) {
        StringBuilder b = new StringBuilder(request.getMethod()).append(' ').append(request.getURI());
        for (Header h : request.getAllHeaders()) {
            b.append('\n').append(h.getName()).append(": ").append(h.getValue());
        }
        return b.toString();
    }
}
