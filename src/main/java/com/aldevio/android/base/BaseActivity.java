/*
 * Base activity that passes its base context through LanguageHelper.changeLang before attaching
 * it, and returns itself from getContext.
 */
package com.aldevio.android.base;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.aldevio.android.utils.LanguageHelper;

public abstract class BaseActivity extends AppCompatActivity {

    public Context getContext() {
        return this;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The returned context must be the one handed to super, because that is the context the
        // activity keeps.
        newBase = LanguageHelper.changeLang(newBase);
        super.attachBaseContext(newBase);
    }
}
