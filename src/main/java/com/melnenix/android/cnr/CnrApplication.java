/*
 * Starts ACRA crash reporting, configured by the class annotation, when the Android application
 * process is created.
 */
package com.melnenix.android.cnr;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class CnrApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        ACRA.init(this);
    }
}
