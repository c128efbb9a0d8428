/*
 * A RecyclerView that clears its adapter each time it is detached from its window.
 */
package com.tortavex.best.anime.wallpaperhd;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Представление списка, отсоединяющее адаптер при отключении.
 */

public class DetachingRecyclerView extends RecyclerView {
	public DetachingRecyclerView(Context context) {
		super(context);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Passing true removes and recycles the existing item views along with the adapter, so a
		// reattached list stays empty until an adapter is set again.
		swapAdapter(null, true);
	}
}
