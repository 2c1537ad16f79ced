package com.velrivik.tsmart.user.ui.personalcenter

import com.velrivik.tsmart.user.vm.GetSmsCodeVM

/**
 * 修改手机号/邮箱: a new phone or e-mail in place of the bound one.
 */
class ActivityModifyPhoneOrEmailFirst : PhoneOrEmailFirstStep<GetSmsCodeVM>() {
    override val bind = false
}
