// Stand-in for Google Play services' GoogleApiClient: keeps the options of the APIs it was built
// with; connect() always succeeds at once and tells the connection callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
		private final Map<Api<?>, Object> options = new HashMap<>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		/** Kept nowhere: the stand-in's connection never fails. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public <O> Builder addApi(Api<O> api, O apiOptions) {
			options.put(api, apiOptions);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final Map<Api<?>, Object> options;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = new ArrayList<>(builder.callbacks);
		options = new HashMap<>(builder.options);
	}

	public void connect() {
		if (connected) {
			return;
		}
		connected = true;
		for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
			callback.onConnected(null);
		}
	}

	/** A callback registered while connected is told at once. */
	public void registerConnectionCallbacks(ConnectionCallbacks callback) {
		callbacks.add(callback);
		if (connected) {
			callback.onConnected(null);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
	}

	/** For the stand-in's own APIs: the context the client was built with. */
	public Context getContext() {
		return context;
	}

	/** For the stand-in's own APIs: the options given with addApi, or null. */
	@SuppressWarnings("unchecked")
	public <O> O getOptions(Api<O> api) {
		return (O) options.get(api);
	}
}
