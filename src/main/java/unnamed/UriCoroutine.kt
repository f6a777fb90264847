/*
 * Runs, as a resumable state machine, a two-argument suspend lambda that registers a trigger for
 * one uri with the repository client and completes with Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package unnamed

import android.net.Uri
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

class UriCoroutine(val source: Repository, val uri: Uri, completion: Continuation<Any?>?) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var label = 0

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as UriCoroutine).invokeSuspend(Result.success(Unit))
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        UriCoroutine(source, uri, completion as Continuation<Any?>) as Continuation<Unit>
    override fun invokeSuspend(result: Result<Any?>): Any {
        when (this.label) {
            0 -> {
                result.throwOnFailure()
                source.client.registerTrigger(
                    uri, this.apply { label = 1 }
                ).run { if(this == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED }
            }
            1 -> result.throwOnFailure()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
