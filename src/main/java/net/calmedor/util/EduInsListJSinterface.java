/*
 * Stores the Context given to its constructor and offers clickOnToEduIns, whose empty body makes
 * every call to it do nothing.
 */
package net.calmedor.util;

import android.content.Context;

public class EduInsListJSinterface {
    private Context mContext;
    public static final String MORE_LIST_ELEMENT = "CellCen";

    /** Instantiate the interface and set the context */
    public EduInsListJSinterface (Context context) {
        mContext = context;
    }

    public void clickOnToEduIns (String eduInsName) {
    }
}
