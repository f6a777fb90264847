package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** The job that a cancel handler belongs to. */
class ParentJob {
    /** Why it was cancelled, or null while it is active. */
    @Volatile
    var cancelCause: Throwable? = null

    fun cancellationException(): Throwable = cancelCause ?: throw IllegalStateException("Job is still active")
}

/** Told when its job is cancelled. */
abstract class CancelNode {
    @JvmField
    var job: ParentJob? = null

    abstract fun invoke(cause: Any?)

    abstract fun onCancelled(e: Throwable)

    fun parentJob(): ParentJob = job ?: throw IllegalStateException("Not attached to a job")
}

/** What a handle on a child of a job does when it is let go of. */
interface ChildHandle {
    fun dispose()
}

class NoOpHandle private constructor() : ChildHandle {
    override fun dispose() {}

    companion object {
        @JvmField
        val INSTANCE = NoOpHandle()
    }
}

object ContinuationMarkers {
    /** The state of a continuation that is claimed for reuse. */
    @JvmField
    val CLAIMED = Any()
}

/** The dispatching side of a continuation, whose state tells whether it is claimed for reuse. */
class DispatchingContinuation {
    @Volatile
    @JvmField
    var reusableState: Any? = null

    companion object {
        @JvmField
        val reusableStateUpdater: AtomicReferenceFieldUpdater<DispatchingContinuation, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(DispatchingContinuation::class.java, Any::class.java, "reusableState")
    }
}

/** A cancellable continuation, reusable or not, with the handle on its parent job. */
class ReusableContinuation(@JvmField val delegate: Any?, private val reusable: Boolean) {
    @Volatile
    @JvmField
    var parentHandle: Any? = null

    /** Why it was cancelled, or null. */
    var cancelCause: Throwable? = null

    fun isReusable(): Boolean = reusable

    /** False when it was already cancelled. */
    fun cancel(cause: Throwable?): Boolean {
        if (cancelCause != null) return false
        cancelCause = cause ?: CancellationException()
        return true
    }

    companion object {
        @JvmField
        val parentHandleUpdater: AtomicReferenceFieldUpdater<ReusableContinuation, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(ReusableContinuation::class.java, Any::class.java, "parentHandle")
    }
}
