/*
 * Shows a text field pre-filled with the text passed in the "shayari_path" extra, lets the user
 * edit it or append clipboard text, and returns the result to the caller. Tapping done puts the
 * edited text back under the same "shayari_path" key with RESULT_OK and closes; pressing back
 * closes with RESULT_CANCELED and no data. The soft keyboard is opened on start, and after each
 * programmatic text change the cursor is moved to the end.
 */
package com.vallenia.photomontage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.ClipboardHelper;
import com.vallenia.photomontage.ads.Logger;

public class CustomKeyboardActivity extends LocalBaseActivity {

    private String logTag = CustomKeyboardActivity.class.getSimpleName();
    private EditText editText;

    /**
     * Starts empty and is replaced only when the launching intent carries the "shayari_path"
     * extra, so the field opens blank when none is given.
     */
    private String shayariPath = "";

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller sees a
        // cancel rather than a stale result.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_custom_keyboard);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("shayari_path")) {
                    shayariPath = getIntent().getExtras().getString("shayari_path");
                }
            }
        }

        editText = findViewById(R.id.meditText);
        editText.setTypeface(AppUtils.getTypeface(getActivity()));

        try {
            editText.setText(shayariPath);
            // Places the cursor after the prefilled text so typing continues at the end.
            int pos = editText.length();
            Selection.setSelection(editText.getText(), pos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView imgPasteClipBoard = findViewById(R.id.img_paste_clip_board);
        imgPasteClipBoard.setOnClickListener(v -> {
            try {
                ClipboardHelper clipboardHelper = new ClipboardHelper();
                String pasteData = clipboardHelper.getClipboardText(getActivity());
                // Null or empty clipboard text is ignored; otherwise it is appended to the current
                // text, not substituted for it, and the cursor moves to the new end.
                if (pasteData != null && pasteData.length() != 0) {
                    editText.append(pasteData);
                    int pos = editText.length();
                    Selection.setSelection(editText.getText(), pos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        ImageView imgKeyboardSetting = findViewById(R.id.img_language_setting);
        // The language-setting icon from the shared layout is hidden here.
        imgKeyboardSetting.setVisibility(View.GONE);

        ImageView imgTextDone = findViewById(R.id.img_text_done);
        imgTextDone.setOnClickListener(doneClickListener);

        showSoftKeyboard(editText);

        loadNativeBannerAd();
        checkProcessAdWithDelay();
    }


    /**
     * Reads the field's current text at the moment of the tap and returns it as the activity
     * result.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                String editedText = editText.getText().toString();
                Logger.debug(logTag, "YouEditTextValue::" + editText.getText().toString());
                Intent intent = new Intent();
                intent.putExtra("shayari_path", editedText);
                setResult(RESULT_OK, intent);
                finish();

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Requests focus at once but calls the InputMethodManager 200 ms later through the view's
     * message queue; a null manager or an exception only skips showing the keyboard.
     */
    public void showSoftKeyboard(final EditText editText) {
        editText.requestFocus();
        editText.postDelayed(() -> {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 200);
    }
}
