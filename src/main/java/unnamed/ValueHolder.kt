package unnamed

/** A value handed to a coroutine. */
class ValueHolder(@JvmField var value: Any?)
