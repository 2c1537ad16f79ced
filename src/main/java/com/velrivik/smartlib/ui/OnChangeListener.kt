package com.velrivik.smartlib.ui

/** Tells the smart tab whether the current family lets the user add scenes and linkages. */
interface OnChangeListener {
    /**
     * state is true when FragmentLinkage finds userType 0 or 3.
     */
    fun onPermission(state: Boolean)
}
