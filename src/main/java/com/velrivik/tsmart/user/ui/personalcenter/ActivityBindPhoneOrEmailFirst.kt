package com.velrivik.tsmart.user.ui.personalcenter

import com.velrivik.tsmart.user.vm.GetSmsCodeVM

/**
 * 绑定手机号/邮箱: a phone or e-mail for an account that has none.
 */
class ActivityBindPhoneOrEmailFirst : PhoneOrEmailFirstStep<GetSmsCodeVM>() {
    /**
     * bind is all this class sets; the modify screen sets it to false.
     */
    override val bind = true
}
