/*
 * Tests small library classes one at a time under Robolectric: layout anchors and widget grouping,
 * an object pool, per-thread suppliers, a coroutine cancel handler, animatable wrappers,
 * measurement coroutines, the news and comment JSON models, and a multi-purpose callback. Each
 * test builds its objects directly, drives them through their public calls, and asserts on return
 * values or on call logs kept by small fakes declared beside the tests. No state is shared between
 * tests; the fakes Anim and Client record calls in lists so the order of calls can be compared.
 */
package unnamed

import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.InputEvent
import android.view.KeyEvent
import java.text.DateFormat
import java.text.ParseException
import java.util.Date
import java.util.Random
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import us.garvevan.daily.free.model.CommentItem
import us.garvevan.daily.free.model.NewsItem
import us.garvevan.daily.free.model.NewsItem.Text.TextColor

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    /** Anchors link by type, resolve their offset, reset and name their opposite. */
    @Test
    fun layoutAnchor() {
        val a = LayoutWidget()
        val b = LayoutWidget()
        // Left cannot link to top, so this returns false, but linking to b.right succeeds; its two
        // numbers come back below as offset 5 and, once the target is gone, 9.
        assertFalse(a.left.link(b.top, 5, 9, false))
        assertTrue(a.left.link(b.right, 5, 9, false))
        // A type-9 anchor on another plain widget is refused by top, while the same type on a
        // Helper is accepted.
        assertFalse(a.top.isValidConnection(LayoutAnchor(b, 9)))
        assertTrue(a.top.isValidConnection(LayoutAnchor(Helper(), 9)))
        // Two type-6 anchors connect only after both widgets have hasBaseline set, as the
        // assertions on either side of the two assignments show.
        assertFalse(LayoutAnchor(a, 6).isValidConnection(LayoutAnchor(b, 6)))
        a.hasBaseline = true
        b.hasBaseline = true
        assertTrue(LayoutAnchor(a, 6).isValidConnection(LayoutAnchor(b, 6)))
        val group = WidgetSet()
        // Starting from b horizontally, b is added first, then b.left and b.right are walked; a is
        // reached through its link a.left to b.right, giving [b, a].
        WidgetGrouping.collectDependents(b, 0, ArrayList<WidgetSet>(), group)
        assertEquals(listOf(b, a), group.widgets)
        // The offset is the margin 5 while both widgets are visible, 9 when the target is GONE
        // (8), and 0 once the owner itself is GONE.
        assertEquals(5, a.left.getResolvedOffset())
        b.visibility = 8
        assertEquals(9, a.left.getResolvedOffset())
        a.visibility = 8
        assertEquals(0, a.left.getResolvedOffset())
        // Reset clears the target and also removes a.left from b.right's dependents, which the
        // test expects to become null rather than empty.
        a.left.reset()
        assertNull(a.left.target)
        assertNull(b.right.dependents)
        // Each side anchor reports its opposite on the same widget (left and right, top and
        // bottom); type 7 has none and gives null.
        assertEquals(listOf(a.right, a.bottom, a.left, a.top, null),
            listOf(a.left, a.top, a.right, a.bottom, LayoutAnchor(a, 7)).map { it.getTargetAnchor() })
        LayoutAnchor(a, 7).connect(b.left, 0) // a dependent without an opposite
        assertFalse(b.left.hasResolvedDependents())
    }

    /** The pool gives back the last released, refuses a second release and a full pool. */
    @Test
    fun objectPool() {
        // With capacity 2, the two releases fill the pool.
        val pool = ObjectPool(2)
        val (x, y) = Any() to Any()
        assertTrue(pool.release(x) && pool.release(y))
        // Releasing an object that is already pooled throws instead of storing it twice.
        assertThrows(IllegalStateException::class.java) { pool.release(y) }
        // A release into a full pool returns false and keeps nothing.
        assertFalse(pool.release(Any()))
        // Acquire is last-in first-out and returns null once the pool is empty: y, then x, then
        // null.
        assertEquals(listOf(y, x, null), List(3) { pool.acquire() })
    }

    /** Each thread gets its own builder, Random and strict GMT date format. */
    @Test
    fun threadLocalSupplier() {
        // The other thread's instance is kept in other so it can be checked as distinct from this
        // thread's own.
        val builders = ThreadLocalSupplier(0)
        var other: Any? = null
        Thread { other = builders.get() }.apply { start(); join() }
        assertEquals("Picasso-", builders.get().toString())
        assertNotSame(other, builders.get())
        // Kind 1 supplies a Random; kind 2 supplies a DateFormat that formats in GMT.
        assertTrue(ThreadLocalSupplier(1).get() is Random)
        val format = ThreadLocalSupplier(2).get() as DateFormat
        assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", format.format(Date(0)))
        // Day 32 makes parse throw, so the format does not roll over impossible dates.
        assertThrows(ParseException::class.java) { format.parse("Thu, 32 Jan 1970 00:00:00 GMT") }
    }

    /** A claimed reusable continuation gets the job's cause handed over; others are cancelled. */
    @Test
    fun cancelHandler() {
        // The job has a cancel cause set; the later assertions compare by identity against
        // job.cancellationException().
        val job = ParentJob().apply { cancelCause = CancellationException() }
        // Each call builds a fresh handler bound to the same job and invokes it with an unrelated
        // RuntimeException, which never appears in any result.
        fun cancel(c: ReusableContinuation) = CancelHandler(c).apply { this.job = job }.invoke(RuntimeException())
        // While the dispatched continuation's state is CLAIMED, the handler writes the job's
        // exception into that state and leaves the continuation's own cause null; a second run
        // leaves the same result.
        val dispatched = DispatchingContinuation().apply { reusableState = ContinuationMarkers.CLAIMED }
        val reusable = ReusableContinuation(dispatched, true)
        repeat(2) { cancel(reusable) }
        assertSame(job.cancellationException(), dispatched.reusableState)
        assertNull(reusable.cancelCause)
        // With the claim cleared, the handler cancels the reusable continuation itself, storing
        // the job's exception as its cause.
        dispatched.reusableState = null
        cancel(reusable)
        assertSame(job.cancellationException(), reusable.cancelCause)
        var disposed = 0
        // For a non-reusable continuation, cancelling disposes the parent handle exactly once and
        // then replaces it with NoOpHandle.INSTANCE.
        val single = ReusableContinuation(null, false).apply { parentHandle = object : ChildHandle { override fun dispose() { disposed++ } } }
        cancel(single)
        assertSame(job.cancellationException(), single.cancelCause)
        assertEquals(1, disposed)
        assertSame(NoOpHandle.INSTANCE, single.parentHandle)
    }

    /**
     * Implements both Animatable and AnimatedHolder so that both kinds accept it, and logs start
     * and stop in order.
     */
    private class Anim : Animatable, AnimatedHolder {
        val calls = mutableListOf<String>()
        override fun start() { calls += "start" }
        override fun stop() { calls += "stop" }
        override fun isRunning() = false
    }

    /** Both kinds start and stop; kind 1 needs an AnimatedHolder. */
    @Test
    fun animatableAction() {
        // Both kinds must forward start and then stop to the wrapped animatable.
        for (kind in 0..1) {
            val anim = Anim()
            AnimatableAction(anim, kind).apply { start(); stop() }
            assertEquals(listOf("start", "stop"), anim.calls)
        }
        val plain = object : Animatable { override fun start() {}; override fun stop() {}; override fun isRunning() = false }
        // Kind 1 fails on start with ClassCastException when the target is not an AnimatedHolder.
        assertThrows(ClassCastException::class.java) { AnimatableAction(plain, 1).start() }
    }

    /**
     * Each method records its name and arguments, keeps the continuation for a later resume, and
     * returns the fixed answer, which is either a value or COROUTINE_SUSPENDED.
     */
    private class Client(val answer: Any?) : MeasurementClient {
        val calls = mutableListOf<String>()
        var resume: Continuation<Any?>? = null
        private fun call(name: String, c: Continuation<Any?>): Any? = answer.also { calls += name; resume = c }
        override fun registerSource(uri: Uri, event: InputEvent, continuation: Continuation<Any?>) = call("source $uri", continuation)
        override fun registerTrigger(uri: Uri, continuation: Continuation<Any?>) = call("trigger $uri", continuation)
        override fun fetchStatus(continuation: Continuation<Any?>) = call("status", continuation)
    }

    /** The coroutines call their client and complete or suspend as it does. */
    @Test
    fun coroutinesCallClient() {
        val uri = Uri.parse("https://m.example/s")
        val results = mutableListOf<Result<Any?>>()
        val completion = Continuation<Any?>(EmptyCoroutineContext) { results += it }
        // Builds the three coroutines over a new Repository, in the order source, trigger, status,
        // to match the calls log.
        fun all(client: Client) = Repository(client).let {
            listOf(SendEventCoroutine(it, uri, KeyEvent(0, 66), null), UriCoroutine(it, uri, null), SuspendFlow(it, null))
        }
        val now = Client(5)
        // With an immediate answer of 5, the two registration coroutines return Unit and the
        // status one returns the 5; none of them calls completion, since results later holds only
        // the resumed values.
        assertEquals(listOf(Unit, Unit, 5), all(now).map { it.invoke(null, completion) })
        assertEquals(listOf("source $uri", "trigger $uri", "status"), now.calls)
        val later = Client(COROUTINE_SUSPENDED)
        for (coroutine in all(later)) {
            // A suspending client makes invoke return COROUTINE_SUSPENDED; resuming with 7 then
            // delivers Unit, Unit and 7 through completion.
            assertSame(COROUTINE_SUSPENDED, coroutine.invoke(null, completion))
            later.resume!!.resume(7)
        }
        assertEquals(listOf(Unit, Unit, 7).map { Result.success(it) }, results)
        val error = IllegalStateException()
        // A failure passed to the kept continuation reaches completion as the same exception
        // object.
        all(later)[2].invoke(null, completion)
        later.resume!!.resumeWith(Result.failure(error))
        assertSame(error, results.last().exceptionOrNull())
    }

    /** News and comment items read their JSON as their comments say. */
    @Test
    fun modelsParse() {
        // Built with 2 and 9; the expectations tie 2 to Section.MIDDLE and 9 to the id.
        val item = NewsItem(JSONObject("""{"href":"u","p":{"src":"s.png","d":{"w":3,"h":4}},"l":true,"h":false,
            "txts":[{"t":"A","c":"red","i":0},{"t":"B","c":""},{"t":"C","c":"blue"}]}"""), 2, 9)
        // href becomes url, l becomes isLast, and the image takes src, w and h from p; isHeadLine
        // comes out true here, although bare below has it false.
        assertEquals(listOf("u", NewsItem.Section.MIDDLE, true, true, 9L, "s.png", 3, 4),
            item.run { listOf(url, section, isLast, isHeadLine, id, img!!.src, img!!.width, img!!.height) })
        // A colour name maps to its TextColor and an empty c to BLACK; italics is true only for
        // the text that has an i key, here with the value 0.
        assertEquals(listOf(TextColor.RED to true, TextColor.BLACK to false, TextColor.BLUE to false),
            item.texts.map { it.textColor to it.italics })
        val bare = NewsItem(JSONObject("""{"href":"v","txts":[]}"""), 4, 1)
        assertEquals(listOf(null, false, false), listOf(bare.img, bare.isLast, bare.isHeadLine))
        // With 4 as the second argument the section stays unset, so reading the lateinit property
        // throws.
        assertThrows(UninitializedPropertyAccessException::class.java) { bare.section }
        // The constructor that takes a string and null yields a single text titled LIBERTY.
        assertEquals("LIBERTY", NewsItem("w", null).texts.single().title)
        val comment = CommentItem(JSONObject("""{"ci":1,"c":"hi","f":false,"ts":100}"""))
        // f false yields flag true; with no ps the pseudonym is null, and replies stays null until
        // a reply is added.
        assertEquals(listOf(1, "hi", true, null, null), comment.run { listOf(commentId, text, flag, pseudonym, replies) })
        val (first, second) = List(2) { CommentItem(JSONObject("""{"ci":$it,"c":"r","ps":"P","ts":1}""")) }
        comment.addReply(first)
        // addReply appends and unShiftReply prepends, so second ends up before first.
        comment.unShiftReply(second)
        assertEquals(listOf(second, first), comment.replies)
        assertEquals("P", first.pseudonym)
        // ci is required; without it the constructor throws JSONException.
        assertThrows(JSONException::class.java) { CommentItem(JSONObject("""{"c":"x","ts":1}""")) }
    }

    /** Dispose cancels the owner before the cleanup task runs. */
    @Test
    fun multiCallbackDispose() {
        val log = mutableListOf<String>()
        // On dispose, the owner's cancel must run before the cleanup task, as the log order shows.
        MultiCallback(object : Cancellable { override fun cancel() { log += "cancel" } }, CleanupTask { log += "cleanup" }, 0).dispose()
        assertEquals(listOf("cancel", "cleanup"), log)
    }
}
