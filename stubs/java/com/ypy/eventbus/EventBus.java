// Stand-in for the EventBus 2.x fork under com.ypy.eventbus: greenrobot EventBus 2.4.0 with its own default instance.
package com.ypy.eventbus;

public class EventBus extends de.greenrobot.event.EventBus {
	private static volatile EventBus defaultInstance;

	public static EventBus getDefault() {
		if (defaultInstance == null) {
			synchronized (EventBus.class) {
				if (defaultInstance == null) {
					defaultInstance = new EventBus();
				}
			}
		}
		return defaultInstance;
	}
}
