package com.velrivik.base.bean;

/**
 * EventBus message between modules: an action (a Constant TAG_FOR_* or EVENT_ACTION_* string) and
 * its arguments.
 */
public class XgEvent {
    private String action;
    private String strArg;
    private Object objArg;
    /**
     * Unset arguments keep their defaults: null for strArg and objArg, 0 for intArg. So 0 cannot
     * tell a missing int from a real one.
     */
    private int intArg;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getStrArg() {
        return strArg;
    }

    public void setStrArg(String strArg) {
        this.strArg = strArg;
    }

    public Object getObjArg() {
        return objArg;
    }

    public void setObjArg(Object objArg) {
        this.objArg = objArg;
    }

    public int getIntArg() {
        return intArg;
    }

    public void setIntArg(int intArg) {
        this.intArg = intArg;
    }
}
