/*
 * A single-method interface, so the tests pass it as a lambda that completes a CompletableFuture.
 */
package com.solsatra.android.ANMP.dark.heroes.strategy.games.installer.GlotImp;

/**
 * Told by HttpRequest, on its executor thread, when an asynchronous request is done.
 */
public interface RequestCallback
{
	void onRequestDone(HttpRequest request, boolean success);
}
