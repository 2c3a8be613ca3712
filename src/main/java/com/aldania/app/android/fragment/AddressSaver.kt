/*
 * Function object that passes each AddressDto it receives to UserManager.putAddress, usable
 * wherever an (AddressDto) -> Unit is expected.
 */
package com.aldania.app.android.fragment

import com.aldania.app.android.entity.AddressDto
import com.aldania.app.android.manager.UserManager

object AddressSaver : (AddressDto) -> Unit {
    override fun invoke(it: AddressDto) {
        UserManager.putAddress(it)
    }
}
