package resultdata

/**
 * Holds the ready activity result that opcode 0 of the dispatcher hands on.
 */
class ActivityResultHolder(val result: Any?)
