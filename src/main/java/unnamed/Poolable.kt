package unnamed

/** An object that can go back to a pool. */
interface Poolable
