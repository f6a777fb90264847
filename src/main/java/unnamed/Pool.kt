package unnamed

/** A pool of reusable objects. */
interface Pool {
    /** False when the pool is full. */
    fun release(instance: Any): Boolean

    /** Null when the pool is empty. */
    fun acquire(): Any?
}

/** An object that can go back to a pool. */
interface Poolable
