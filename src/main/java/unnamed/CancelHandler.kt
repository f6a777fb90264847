/*
 * Cancels one reusable continuation when its parent job is cancelled. In reusable mode the
 * dispatcher's reuse state is settled first by a compare-and-set loop. Then the continuation is
 * cancelled and, if not reusable, its parent handle is disposed and swapped for a no-op handle.
 */
package unnamed

class CancelHandler(
    @JvmField val continuation: ReusableContinuation
) : CancelNode() {
    override fun invoke(cause: Any?) = onCancelled(cause as Throwable)
    override fun onCancelled(e: Throwable) {
        val parent = parentJob()
        val continuation = this.continuation
        // The e argument is ignored; the cause is the parent job's cancellation exception.
        val cause = parent.cancellationException()
        if (continuation.isReusable()) {
            val dispatched = continuation.delegate as DispatchingContinuation
            val state = DispatchingContinuation.reusableStateUpdater
            // While the continuation is claimed for reuse, the cancellation is handed over instead of applied now
            while (true) {
                val current = state.get(dispatched)
                if (current == ContinuationMarkers.CLAIMED) {
                    if (state.compareAndSet(dispatched, current, cause)) return
                    continue
                }
                // A Throwable already stored means a cause was handed over earlier, so nothing
                // more is done.
                if (current is Throwable) return
                // Other states are cleared to null before cancelling; a failed compare-and-set
                // rereads the state and tries again.
                if (state.compareAndSet(dispatched, current, null)) break
            }
        }
        continuation.cancel(cause)
        if (!continuation.isReusable()) {
            val handleUpdater = ReusableContinuation.parentHandleUpdater
            val handle = handleUpdater.get(continuation) as ChildHandle?
            if (handle != null) {
                handle.dispose()
                handleUpdater.set(continuation, NoOpHandle.INSTANCE)
            }
        }
    }
}
