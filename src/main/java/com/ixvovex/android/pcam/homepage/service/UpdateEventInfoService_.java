package com.ixvovex.android.pcam.homepage.service;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class UpdateEventInfoService_ extends UpdateEventInfoService {


	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	@Override
	public void getEventInfo() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, ""){
				@Override
				public void execute() {
					try {
						UpdateEventInfoService_.super.getEventInfo();
					} catch (Throwable e) {
						Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
					}
				}
			}
		);
	}

	public static class IntentBuilder_
			extends ServiceIntentBuilder<IntentBuilder_> {

		public IntentBuilder_(Context context) {
			super(context, UpdateEventInfoService_.class);
		}

	}

}
