// Stand-in for FloatingX's scope control: shows the floating view in its container.
package com.petterp.floatingx.listener.control

interface IFxScopeControl {
    fun show()
}
