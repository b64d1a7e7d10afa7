package it.mirko.sh_ort.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.material.textfield.TextInputEditText;

public class CustomEditText extends TextInputEditText {

    public OnIMEDismissedListener onIMEDismissedListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Return true if you have consumed the event, false if you haven't.
        // The default implementation may send the event to its parent
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
            // Back released while the keyboard is up means the keyboard is being hidden.
            if (onIMEDismissedListener != null) onIMEDismissedListener.onIMEDismissed();
        }
        // The event is still passed on, so the keyboard closes as usual after the listener runs.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnIMEDismissedListener(OnIMEDismissedListener listener) {
        onIMEDismissedListener = listener;
    }

    public interface OnIMEDismissedListener {
        void onIMEDismissed();
    }
}
