/*
 * Each overridden mutator runs the ArrayList operation first and then notifies every listener in
 * the order added, without saying what changed. clearEx and addAllEx call the base methods
 * directly, so no listener hears of them.
 */
package com.aldania.app.android.util

/** An ArrayList that tells its listeners of add, remove and clear; the *Ex forms stay silent. */
class ObservableArrayList<T> : ArrayList<T>() {
    fun interface OnListChangedListener {
        fun onListChanged()
    }

    private val listeners = mutableListOf<OnListChangedListener>()

    fun addOnListChangedListener(listener: OnListChangedListener) {
        listeners.add(listener)
    }

    /**
     * Notifies even when nothing changed, for example when remove of an absent element returns
     * false.
     */
    private fun <R> changed(result: R): R = result.also { listeners.forEach { it.onListChanged() } }

    override fun add(element: T) = changed(super.add(element))
    override fun add(index: Int, element: T) = changed(super.add(index, element))
    override fun addAll(elements: Collection<T>) = changed(super.addAll(elements))
    override fun remove(element: T) = changed(super.remove(element))
    override fun removeAt(index: Int) = changed(super.removeAt(index))
    override fun clear() = changed(super.clear())

    fun clearEx() = super.clear()
    fun addAllEx(elements: Collection<T>) = super.addAll(elements)
}
