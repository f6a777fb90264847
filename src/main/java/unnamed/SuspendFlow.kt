/*
 * Runs, as a resumable state machine, a two-argument suspend lambda that asks the repository
 * client for its status and returns it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

class SuspendFlow(val source: Repository, continuation: Continuation<Any?>?) :
    SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    var label = 0

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as SuspendFlow).invokeSuspend(Result.success(Unit))
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        SuspendFlow(source, completion as Continuation<Any?>) as Continuation<Unit>
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when(label) {
            0 -> {
                result.throwOnFailure()
                // The call's value is returned directly: either the suspended marker or the status
                // itself. Label 1 is reached only after a suspension.
                return source.client.fetchStatus(
                    this.apply { label = 1 }
                )
            }
            1 -> result.throwOnFailure()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // After a resume, the status arrives in result and is returned from here.
        return result.getOrNull()
    }
}
