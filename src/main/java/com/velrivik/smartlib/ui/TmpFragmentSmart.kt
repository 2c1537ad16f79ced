package com.velrivik.smartlib.ui
// Temporary: holds the smart tab's place until issue 15's FragmentSmart lands on main; removed then.
class FragmentSmart : androidx.fragment.app.Fragment()
