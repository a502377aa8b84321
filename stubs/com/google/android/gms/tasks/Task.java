// Stand-in for Google Play services' Task: the outcome of a call, already complete when it is
// handed out (a result or an exception); listeners run at once, or on the Executor given.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.concurrent.Executor;

public class Task<TResult> {
	private final TResult result;
	private final Exception exception;

	/** A finished task: successful when exception is null. */
	public Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public Exception getException() {
		return exception;
	}

	/** The result; a failed task throws its exception wrapped in a RuntimeException. */
	public TResult getResult() {
		if (exception != null) {
			throw new RuntimeException(exception);
		}
		return result;
	}

	/** Throws the task's exception itself when it is of the given type. */
	public <X extends Throwable> TResult getResult(Class<X> type) throws X {
		if (type.isInstance(exception)) {
			throw type.cast(exception);
		}
		return getResult();
	}

	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}

	public Task<TResult> addOnCompleteListener(Executor executor, final OnCompleteListener<TResult> listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
		return this;
	}

	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		if (exception == null) {
			listener.onSuccess(result);
		}
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		if (exception != null) {
			listener.onFailure(exception);
		}
		return this;
	}
}
