/*
 * The nested Builder collects texts, colours, an image resource, cancellability and two listeners.
 * build() creates the dialog around that builder and shows it, and showing runs onCreate, which
 * inflates the layout and fills each view from the builder's fields. Each button dismisses the
 * dialog first and then calls its listener if one was set.
 */
package com.torremex.www.naturallooks.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.naturallooks.R;

/**
 * A dialog with an image, a title, a message and two buttons. Each button closes the dialog and
 * then calls its listener.
 */
public class FancyGifDialog extends Dialog {
    private final Builder builder;
    private TextView titleText, messageText;
    private ImageView gifImage;
    private Button positiveBtn, negativeBtn;

    private FancyGifDialog(Builder builder) {
        // The builder's activity is the dialog's context, and the builder itself is kept so
        // onCreate can read its fields when the dialog is first shown.
        super(builder.activity);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // cancel defaults to false, so unless isCancellable(true) was called, the back key and
        // taps outside do not close the dialog.
        setCancelable(builder.cancel);
        setContentView(R.layout.fancy_gif_dialog);
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        titleText = findViewById(R.id.title);
        messageText = findViewById(R.id.message);
        gifImage = findViewById(R.id.gifImageView);
        positiveBtn = findViewById(R.id.positiveBtn);
        negativeBtn = findViewById(R.id.negativeBtn);

        titleText.setText(builder.title);
        messageText.setText(builder.message);
        // A resource of 0, the default, leaves whatever image the layout itself sets.
        if (builder.gifImageResource != 0)
            gifImage.setImageResource(builder.gifImageResource);

        positiveBtn.setText(builder.positiveBtnText);
        negativeBtn.setText(builder.negativeBtnText);
        // A colour string that Color.parseColor cannot read makes it throw
        // IllegalArgumentException here, inside onCreate; with null the layout's own button
        // background stays.
        if (builder.pBtnColor != null)
            positiveBtn.setBackgroundColor(Color.parseColor(builder.pBtnColor));
        if (builder.nBtnColor != null)
            negativeBtn.setBackgroundColor(Color.parseColor(builder.nBtnColor));

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is already dismissed when the listener runs; without a listener the
                // tap only closes the dialog.
                dismiss();
                if (builder.pListener != null)
                    builder.pListener.OnClick();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (builder.nListener != null)
                    builder.nListener.OnClick();
            }
        });
    }

    public static class Builder {
        private final Activity activity;
        private String title, message, positiveBtnText, negativeBtnText, pBtnColor, nBtnColor;
        private int gifImageResource;
        private boolean cancel;
        private FancyGifDialogListener pListener, nListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String positiveBtnText) {
            this.positiveBtnText = positiveBtnText;
            return this;
        }

        public Builder setNegativeBtnText(String negativeBtnText) {
            this.negativeBtnText = negativeBtnText;
            return this;
        }

        /**
         * The colour is a string that Color.parseColor reads, e.g. "#8d6e63".
         */
        public Builder setPositiveBtnBackground(String pBtnColor) {
            this.pBtnColor = pBtnColor;
            return this;
        }

        public Builder setNegativeBtnBackground(String nBtnColor) {
            this.nBtnColor = nBtnColor;
            return this;
        }

        public Builder setGifResource(int gifImageResource) {
            this.gifImageResource = gifImageResource;
            return this;
        }

        public Builder isCancellable(boolean cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder OnPositiveClicked(FancyGifDialogListener pListener) {
            this.pListener = pListener;
            return this;
        }

        public Builder OnNegativeClicked(FancyGifDialogListener nListener) {
            this.nListener = nListener;
            return this;
        }

        /**
         * Creates the dialog and shows it.
         */
        public FancyGifDialog build() {
            // show() runs onCreate, so the builder's fields are read at this point; setters called
            // on the builder afterwards do not update the views already filled.
            FancyGifDialog dialog = new FancyGifDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
