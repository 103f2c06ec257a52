package com.ralrelio.matchinggamelogo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the win overlay's level background.
 */
public class RecyclingImageView extends ImageView {

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
