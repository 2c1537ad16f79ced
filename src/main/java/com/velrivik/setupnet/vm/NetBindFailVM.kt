/*
 * Holds no state or logic beyond what BaseViewModel provides.
 */
package com.velrivik.setupnet.vm

import com.velrivik.base.BaseViewModel

class NetBindFailVM : BaseViewModel()
