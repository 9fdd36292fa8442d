/*
 * A Switch with two thin aliases: one sets the checked-change listener, the other sets the checked
 * state.
 */
package cn.rongcloud.rce.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/** A settings row: its text and a switch. */
public class ListItemSwitchButton extends Switch {
    public ListItemSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwitchButtonChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        setOnCheckedChangeListener(listener);
    }

    /**
     * Goes through setChecked, so a registered listener still fires when the state changes.
     */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
    }
}
