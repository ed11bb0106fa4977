/*
 * A phone-number field that regroups its text as 3-4-4 digits after every edit and keeps the caret
 * after the same number of digits. A TextWatcher passes the edited text through the static format
 * and replaces the whole text when the result differs. The formatting flag makes the watcher
 * ignore the change event that its own replace fires. getPhoneText returns the digits with the
 * spaces removed.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 手机号输入框：输入时按 3-4-4 分组显示（如 138 1234 5678），getPhoneText() 返回去掉空格的号码。
 */
public class FormatEditText extends AppCompatEditText {

    private static final int PHONE_LENGTH = 11;

    private boolean formatting;

    public FormatEditText(Context context) {
        super(context);
        init();
    }

    public FormatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FormatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        // 11 位数字加两个空格
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PHONE_LENGTH + 2)});
        addTextChangedListener(new PhoneFormatWatcher());
    }

    /**
     * 去掉分组空格后的手机号
     */
    public String getPhoneText() {
        Editable text = getText();
        // The watcher leaves only digits and spaces in the field, so this gives bare digits: "138
        // 1234 5678" becomes "13812345678", and an empty field gives "".
        return text == null ? "" : text.toString().replace(" ", "").trim();
    }

    /**
     * Keeps the first 11 ASCII digits, drops every other character, and puts a space before the
     * 4th and 8th digits. For example, "1381234x5678999" becomes "138 1234 5678", "13812" becomes
     * "138 12", and text with no digits becomes "".
     */
    static String format(CharSequence text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length() && digits.length() < PHONE_LENGTH; i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        return formatted.toString();
    }

    private class PhoneFormatWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The replace below fires this callback again, and this flag makes that nested call
            // return at once.
            if (formatting) {
                return;
            }
            String formatted = format(s);
            // Text that is already formatted is left alone, which also ends the cycle once nothing
            // needs to change.
            if (formatted.contentEquals(s)) {
                return;
            }
            // 光标前的数字个数在格式化前后不变
            int selection = getSelectionEnd();
            int digitsBefore = 0;
            for (int i = 0; i < Math.min(selection, s.length()); i++) {
                if (Character.isDigit(s.charAt(i))) {
                    digitsBefore++;
                }
            }
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            int cursor = 0;
            int seen = 0;
            while (cursor < formatted.length() && seen < digitsBefore) {
                if (formatted.charAt(cursor) != ' ') {
                    seen++;
                }
                cursor++;
            }
            setSelection(cursor);
        }
    }
}
