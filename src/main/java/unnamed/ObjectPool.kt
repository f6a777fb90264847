/*
 * Keeps a fixed-capacity stack of reusable objects. Release and recycle push onto the top, acquire
 * pops from it, and size counts the filled slots.
 */
package unnamed

import androidx.core.util.Pools

open class ObjectPool(maxSize: Int) : Pools.Pool<Any> {

    var size = 0

    init {
        if(maxSize <= 0) throw IllegalArgumentException("The max pool size must be > 0")
    }

    val items = arrayOfNulls<Any>(maxSize)

    constructor(): this(256)

    override fun release(instance: Any): Boolean {
        // Release rejects an object already pooled, compared by identity. Recycle skips this check
        // and silently drops the object when the pool is full.
        for (i in 0 until size) if (items[i] === instance) {
            throw IllegalStateException("Already in the pool!")
        }
        return if (size < items.size) {
            items[size] = instance
            size++
            true
        } else false
    }

    override fun acquire(): Any? {
        return if (size > 0) {
            val item = items[size - 1]
            // The slot is cleared so the pool keeps no reference to an object it has handed out.
            items[size - 1] = null
            size--
            item
        } else null
    }

    fun recycle(t: Poolable) {
        if(size < items.size) {
            items[size] = t
            size++
        }
    }
}
