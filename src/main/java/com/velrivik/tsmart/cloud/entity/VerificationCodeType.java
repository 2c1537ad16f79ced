package com.velrivik.tsmart.cloud.entity;

/**
 * Purpose of a verification code, sent as "type" to /code/v3/getCode and /code/v2/checkCode and as
 * "optType" to /domain/register/get. Only the modify-password code is asked for while logged in, so
 * only that request carries the Authorization header.
 */
public class VerificationCodeType {
    /** Password login (domain lookup before /appLogin/v2/login). */
    public static final int TYPE_LOGIN = 0;
    /** Registration. */
    public static final int TYPE_REGISTER = 1;
    /** Forgotten password. */
    public static final int TYPE_FORGET_PASSWORD = 2;
    /** Password change of the logged-in user. */
    public static final int TYPE_MODIFY_PASSWORD = 3;
    /** Login with an SMS or e-mail code. */
    public static final int TYPE_QUICK_LOGIN = 4;

    private final int type;
    private final boolean needLogin;

    /**
     * Private, so only the factories below build instances and each type code always comes with
     * its own needLogin flag.
     */
    private VerificationCodeType(int type, boolean needLogin) {
        this.type = type;
        this.needLogin = needLogin;
    }

    public static VerificationCodeType createLoginType() {
        return new VerificationCodeType(TYPE_LOGIN, false);
    }

    public static VerificationCodeType createRegisterType() {
        return new VerificationCodeType(TYPE_REGISTER, false);
    }

    public static VerificationCodeType createForgetPasswordType() {
        return new VerificationCodeType(TYPE_FORGET_PASSWORD, false);
    }

    public static VerificationCodeType createModifyPasswordType() {
        // The only factory with needLogin true. Example: type 3 is sent with the token, while
        // types 0, 1, 2 and 4 are sent without it.
        return new VerificationCodeType(TYPE_MODIFY_PASSWORD, true);
    }

    public static VerificationCodeType createQuickLoginType() {
        return new VerificationCodeType(TYPE_QUICK_LOGIN, false);
    }

    public int getType() {
        return type;
    }

    /**
     * Whether the request must carry the logged-in user's token.
     */
    public boolean needLogin() {
        // Fixed at creation; there is no setter.
        return needLogin;
    }

    @Override
    public String toString() {
        return "VerificationCodeType{type=" + type + ", needLogin=" + needLogin + '}';
    }
}
