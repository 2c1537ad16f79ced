package com.velrivik.devicelist.vm.timing

import com.google.gson.reflect.TypeToken
import com.velrivik.lib.itv.TBAttribute

/**
 * The type of a timer's command: a JSON list of data-point attributes.
 */
class AttributeListTypeToken : TypeToken<MutableList<TBAttribute>>()
