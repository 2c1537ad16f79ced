package android.support.v4.app;

import android.os.Bundle;

/** Stand-in for the support library class that arouter-api 1.5.2's bytecode names. */
public class Fragment {
    /**
     * Does nothing: the arguments are neither stored nor readable afterwards.
     */
    public void setArguments(Bundle args) {
    }
}
