package com.ixvovex.android.pcam.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class FxService_ extends FxService
{


    private Handler handler_ = new Handler(Looper.getMainLooper());

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void sendEventBus(final String flag) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FxService_.super.sendEventBus(flag);
            }


        });
    }

    @Override
    public void upLoadVideoOrCheckStatus(final String webAddress, final Map<Object, Object> sendParams) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FxService_.super.upLoadVideoOrCheckStatus(webAddress, sendParams);
                } catch (Throwable e) {
                    // Errors on the background thread go to the default uncaught handler, which on
                    // Android normally ends the process, instead of being lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        });
    }


    public static class IntentBuilder_
            extends ServiceIntentBuilder<IntentBuilder_> {


        public IntentBuilder_(Context context) {
            super(context, FxService_.class);
        }

    }

}
