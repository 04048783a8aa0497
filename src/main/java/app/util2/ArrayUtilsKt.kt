/*
 * Creates a sized array matching another array's runtime element type, and rejects index ranges
 * whose start exceeds the end.
 */
package app.util2

fun <T> newArray(reference: Array<T>, newSize: Int): Array<T> {
    val result = java.lang.reflect.Array.newInstance(reference.javaClass.componentType, newSize) as Array<T>
    return result
}

fun checkRange(fromIndex: Int, toIndex: Int) {
    if (fromIndex > toIndex) {
        throw IndexOutOfBoundsException("toIndex ($fromIndex) is greater than size ($toIndex).")
    }
}
