package com.velrivik.setupnet.vm

import com.velrivik.base.BaseViewModel

/**
 * Has no state of its own; everything comes from BaseViewModel.
 */
class NetBindSuccessVM : BaseViewModel()
