/*
 * Stand-in for the platform's retriable operation, written for this project: calls a Callable and
 * calls it again, after a wait, while its failure is one to retry and retries are left.
 */
package com.vmware.vcac.platform.rest.client.support;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class RetriableOperation<T> {

	public interface RetriableExceptionHandler {
		boolean shouldContinueOnException(Exception e);
	}

	private final Callable<T> callable;
	private final List<Class<? extends Exception>> expectedExceptions = new ArrayList<Class<? extends Exception>>();
	private RetriableExceptionHandler handler;
	private int waitInSeconds = 1;
	private int maxRetries = 3;

	public RetriableOperation(Callable<T> callable) {
		this.callable = callable;
	}

	public RetriableOperation<T> retryOnExpectedException(Class<? extends Exception> exceptionClass) {
		this.expectedExceptions.add(exceptionClass);
		return this;
	}

	public RetriableOperation<T> setRetriableExceptionHandler(RetriableExceptionHandler handler) {
		this.handler = handler;
		return this;
	}

	public RetriableOperation<T> waitInSecondsFor(int waitInSeconds) {
		this.waitInSeconds = waitInSeconds;
		return this;
	}

	public RetriableOperation<T> retryForMaxNumberOfTimes(int maxRetries) {
		this.maxRetries = maxRetries;
		return this;
	}

	public T call() {
		for (int retry = 0;; retry++) {
			try {
				return this.callable.call();
			} catch (Exception e) {
				if (retry >= this.maxRetries || !isRetriable(e)) {
					throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
				}
			}
			try {
				TimeUnit.SECONDS.sleep(this.waitInSeconds);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new RuntimeException(e);
			}
		}
	}

	private boolean isRetriable(Exception e) {
		if (this.handler != null && this.handler.shouldContinueOnException(e)) {
			return true;
		}
		for (Throwable cause = e; cause != null; cause = cause.getCause()) {
			for (Class<? extends Exception> expected : this.expectedExceptions) {
				if (expected.isInstance(cause)) {
					return true;
				}
			}
		}
		return false;
	}
}
