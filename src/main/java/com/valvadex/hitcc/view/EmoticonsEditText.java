/*
 * Edit box that turns bracketed word tokens into inline emoticon images and handles paste itself.
 * Every setText call runs non-empty text through replace, which looks up each token in
 * FaceTextUtils.map and swaps it for a bitmap of the named drawable. Pasting joins all clipboard
 * items as text and inserts them at the selection. If the box text then starts with img, aud or
 * fil, it goes to the paste listener and the box is cleared. A leading txt is stripped instead.
 */
package com.valvadex.hitcc.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.valvadex.hitcc.util.FaceTextUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("AppCompatCustomView")
public class EmoticonsEditText extends AppCompatEditText {
    private Context mContext;
    IPasteListenser iPasteListenser;

    /**
     * Keys are whole tokens, brackets included; values are drawable resource names looked up by
     * getIdentifier.
     */
    HashMap<String, String> map = FaceTextUtils.map;

    public void setiPasteListenser(IPasteListenser iPasteListenser) {
        this.iPasteListenser = iPasteListenser;
    }

    /**
     * pasteToResult calls this with no null check, so a listener must be set before a paste can
     * yield an img, aud or fil prefix.
     */
    public interface IPasteListenser {
        public void pasteListenser(String instruction);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public EmoticonsEditText(Context context) {
        super(context);
        this.mContext = context;
    }

    public EmoticonsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * TextView's one-argument setText also reaches this overload, so text set in code, including
     * the txt-stripped paste, passes through replace.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (TextUtils.isEmpty(text)) {
            super.setText(text, type);
        } else {
            String sd = text.toString();
            super.setText(replace(sd), type);
        }
    }

    private ClipboardManager mClipboard = null;
    static final int ID_PASTE = android.R.id.paste;

    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            // Only the system paste item is handled here, and returning true keeps the default
            // paste from inserting a second time.
            case ID_PASTE:
                pasteToResult();
                return true;
        }
        return super.onTextContextMenuItem(id);
    }

    @SuppressLint("NewApi")
    private void pasteToResult() {
        // The clipboard service is fetched on the first paste and reused afterwards.
        if (mClipboard == null) {
            mClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        String result = "";
        if (mClipboard.hasPrimaryClip()) {
            ClipData clipData = mClipboard.getPrimaryClip();
            int count = clipData.getItemCount();
            for (int i = 0; i < count; i++) {
                // coerceToText turns each item into text, and the items are joined in order with
                // no separator.
                CharSequence str = clipData.getItemAt(i).coerceToText(mContext);
                result += str;
            }
        }
        int pos = Math.min(getSelectionStart(), getSelectionEnd());
        // Taking the min and max of the selection ends makes a backward selection replace the same
        // range as a forward one.
        Editable text = getText().replace(pos, Math.max(getSelectionStart(), getSelectionEnd()), result);
        // The prefix test checks the whole box text after insertion, not just the pasted part.
        if (text != null && (text.toString().startsWith("img") || text.toString().startsWith("aud") || text.toString().startsWith("fil"))) {
            iPasteListenser.pasteListenser(text.toString());
            setText("");
        } else {
            if (text != null && text.toString().startsWith("txt")) {
                setText(text.toString().substring(3));
                // Removing the three prefix characters shifts the cursor target left by three.
                pos -= 3;
            }
            text = getText();
            if (text instanceof Spannable) {
                // Place the cursor after the pasted text, kept within the text bounds
                Selection.setSelection((Spannable) text, Math.max(0, Math.min(pos + result.length(), text.length())));
            }
        }
    }

    private Pattern buildPattern() {
        // Matches one or more ASCII letters inside square brackets, such as [smile]. Digits or
        // spaces inside the brackets break the match.
        return Pattern.compile("\\[[a-zA-Z]+\\]", Pattern.CASE_INSENSITIVE);
    }

    private CharSequence replace(String text) {
        try {
            SpannableString spannableString = new SpannableString(text);
            Pattern patten = buildPattern();
            Matcher matcher = patten.matcher(text);
            int start = 0;
            while (matcher.find()) {
                String key = matcher.group();
                String value = key.substring(1, key.length() - 1);

                BitmapFactory.Options options = new BitmapFactory.Options();

                // Tokens missing from the map, and names with no drawable (getIdentifier gives 0),
                // stay as plain text.
                if (null == map.get(key)) {
                    continue;
                }
                String key1 = map.get(key);
                int idFinal = getContext().getResources().getIdentifier(key1, "drawable", getContext().getPackageName());
                if (idFinal == 0)
                    continue;
                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), idFinal, options);
                ImageSpan imageSpan = new ImageSpan(getContext(), bitmap);
                // The search resumes just before the previous match end. In a[smile]b the token
                // spans 1 to 8 and start becomes 7, so a repeated token maps to its next
                // occurrence.
                int indexStart = text.indexOf(key, start);
                int indexEnd = indexStart + key.length();

                if (indexStart >= 0) {
                    spannableString.setSpan(imageSpan, indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start = indexEnd - 1;
            }
            return spannableString;
        } catch (Exception e) {
            return text;
        }
    }
}
