package cn.rongcloud.rce.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A settings row that opens something when clicked. */
public class ListItemTextView extends TextView {
    public ListItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
