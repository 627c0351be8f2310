/*
 * Declares two setters that each take the view to show as an empty view.
 */
package com.ixvovex.android.pcam.group.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
