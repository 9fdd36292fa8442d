/*
 * Asks the signed-in user to re-enter their account password and, once AuthTask.verifyPwd confirms
 * it, carries out the action named by the INTENT_WHAT extra. Typing drives enableButtons and
 * disableButtons, which control the delete, visibility and submit controls, and the submit button
 * sends the text to AuthTask. A "true" result reaches onSuccessAction, which opens
 * CreatePatternLockActivity for enable or change, or returns RESULT_OK for disable, and then
 * finishes. Wrong passwords and errors only show a toast and leave the screen open.
 */
package cn.rongcloud.rce.kit.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.util.SystemUtil;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;

import com.zr.webkit.utils.SPUtils;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.widget.DebouncedOnClickListener;

import org.json.JSONObject;

public class PasswordVerifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key whose value must be one of the three constants below; onSuccessAction switches on
     * it to choose the follow-up.
     */
    public static final String INTENT_WHAT = "keyWhat";
    public static final String INTENT_ENABLE = "enable";
    public static final String INTENT_CHANGE = "change";
    public static final String INTENT_DISABLE = "disable";

    private Context mContext;
    private ScrollView mRootLayout;
    private EditText mEditText;
    private View mDelete;
    private View mPasswordVisible;
    private Button mButton;
    private String mWhat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mWhat = getIntent().getStringExtra(INTENT_WHAT);

        // Fails at launch because onSuccessAction switches on mWhat, and a switch on a null String
        // throws later anyway.
        if (TextUtils.isEmpty(mWhat)) {
            throw new RuntimeException("To use this activity, " +
                    "you must put an extra of key INTENT_WHAT with the intent " +
                    "that used to start this activity");
        }

        mContext = this;

        setContentView(R.layout.rce_activity_gesture_verify);

        mRootLayout = (ScrollView) findViewById(R.id.root_layout);
        mEditText = (EditText) findViewById(R.id.verifyPwd);
        mDelete = findViewById(R.id.delete);
        mPasswordVisible = findViewById(R.id.password_visible);
        mButton = (Button) findViewById(R.id.verifyButton);

        mDelete.setOnClickListener(this);
        mPasswordVisible.setOnClickListener(this);

        // Both controls start inert because the field is empty until the text watcher first fires.
        mDelete.setClickable(false);
        mPasswordVisible.setClickable(false);

        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a root view of 1920 px and a scroll view shrunk to 1100 px by the
                // keyboard give 820 px, above 100 dp (300 px at density 3), so the view scrolls
                // down to keep the button in sight.
                int heightDiff = mRootLayout.getRootView().getHeight() - mRootLayout.getHeight();
                // soft keyboard shown: scroll to the bottom
                if (heightDiff > SystemUtil.dp2px(mContext, 100)) {
                    mRootLayout.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }
        });

        ImageView avatar = (ImageView) findViewById(R.id.verify_head);
        String staffHeadIconUrl = CacheTask.getInstance().getMyStaffInfo().getPortraitUrl();
        // An empty portrait URL falls back to the generated default avatar for the same staff
        // info.
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(staffHeadIconUrl) ? DefaultPortraitGenerate.generateDefaultAvatar(CacheTask.getInstance().getMyStaffInfo()) : staffHeadIconUrl, avatar);

        TextView name = (TextView) findViewById(R.id.verify_account);
        try {
            // The default "" is not valid JSON, so a missing entry lands in the catch, as does a
            // missing personInfo or userName key, and the fixed fallback name is shown.
            String userInfo = (String) SPUtils.get(this, "userInfo", "");
            JSONObject jo = new JSONObject(userInfo);
            name.setText(jo.getJSONObject("personInfo").getString("userName"));
        } catch (Exception e) {
            e.printStackTrace();
            name.setText("工会用户");
        }

        mEditText.setTypeface(Typeface.DEFAULT);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the whole current text, so one or more characters enable the controls and
                // deleting the last one disables them again.
                if (s.length() >= 1) {
                    enableButtons();
                } else {
                    disableButtons();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mButton.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The text is sent exactly as typed, with no trimming.
                AuthTask.getInstance().verifyPwd(mEditText.getText().toString(), new Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // Only "true" (case ignored) counts as a match; any other string, or null,
                        // is treated as a wrong password.
                        if (Boolean.parseBoolean(s)) {
                            onSuccessAction();
                        } else {
                            // The toast is posted to the UI thread because the callback's thread
                            // is not assumed to be the main one.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PasswordVerifyActivity.this, R.string.incorrect_password, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }

                    @Override
                    public void onFail(final RceErrorCode errorCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A name/password mismatch shows the same localized message as a
                                // false result; every other code shows its own message.
                                if (errorCode.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH)) {
                                    Toast.makeText(PasswordVerifyActivity.this, R.string.incorrect_password, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(PasswordVerifyActivity.this, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                });
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_security_verification);
        actionBar.setOptionVisible(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete) {
            mEditText.setText("");
        } else if (v.getId() == R.id.password_visible) {
            // Changing the input type can move the caret, so its position is saved here and
            // restored below.
            int index = mEditText.getSelectionStart();
            // Each tap toggles between the hidden and the visible password variation.
            if (isVisiblePasswordInputType(mEditText.getInputType())) {
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            mEditText.setSelection(index);
        }
    }

    private static boolean isVisiblePasswordInputType(int inputType) {
        // Flag bits are masked off, so TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD plus
        // any flags still matches, while the hidden password variation does not.
        int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    private void enableButtons() {

        // The delete icon is shown only while there is text; the visibility toggle stays on screen
        // and is only made clickable.
        mDelete.setVisibility(View.VISIBLE);
        mDelete.setClickable(true);
        mPasswordVisible.setClickable(true);
        mButton.setEnabled(true);
    }

    private void disableButtons() {
        // INVISIBLE rather than GONE keeps the icon's layout space, so the field does not shift as
        // text comes and goes.
        mDelete.setVisibility(View.INVISIBLE);
        mDelete.setClickable(false);
        mPasswordVisible.setClickable(false);
        mButton.setEnabled(false);
    }

    private void onSuccessAction() {


        // An unknown value matches no case, so the activity just finishes with no result and
        // nothing opened.
        switch (mWhat) {
            case INTENT_ENABLE:
            case INTENT_CHANGE:
                Intent createPatternLockIntent = new Intent(PasswordVerifyActivity.this, CreatePatternLockActivity.class);
                startActivity(createPatternLockIntent);
                break;
            case INTENT_DISABLE:
                // The disable flow depends on the caller reading RESULT_OK from this screen.
                setResult(RESULT_OK);
                break;
        }

        finish();
    }
}
