/*
 * A field-free event; creating and posting an instance is the whole message.
 */
package com.aldania.app.android.entity

class AddressChangeEvent
