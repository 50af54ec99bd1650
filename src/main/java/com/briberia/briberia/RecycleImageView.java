package com.briberia.briberia;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView that the list adapters create for their rows.
 */
public class RecycleImageView extends ImageView {

	public RecycleImageView(Context context) {
		super(context);
	}
}
