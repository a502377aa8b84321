package com.unity3d.plugin.downloader.http;

import java.io.IOException;

import android.util.Log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Logs each HTTP request with the owner's log settings. Does nothing when
 * no settings are set or their level is not loggable.
 */
final class RequestLogInterceptor implements HttpRequestInterceptor {

    final DownloadClient owner;

    RequestLogInterceptor(DownloadClient owner) {
        this.owner = owner;
    }

    @Override
    public final void process(HttpRequest request, HttpContext httpContext) throws IOException {
    	// The settings are read once, so the null check and the log call see the same object.
    	LogSettings s= owner.logSettings;
    	if(s!=null && Log.isLoggable(s.tag, s.level)){
	    	// Requests that are not HttpUriRequest are never logged.
	    	if (request instanceof HttpUriRequest) {
	    		Log.println(s.level, s.tag, DownloadClient.describeRequest((HttpUriRequest) request));
	    	}
    	}
    }
}
