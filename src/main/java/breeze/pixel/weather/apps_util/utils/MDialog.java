/*
 * Custom-styled AlertDialog that inflates its own layout and exposes setters for title, subtitle,
 * message and up to three buttons; each text setter makes its view visible. The inflated view is
 * attached only in show, so setters can be called in any order before it. Every button click runs
 * its callback and then dismisses the dialog. A static helper keeps one shared instance and
 * cancels the previous one before showing a new one.
 */
package breeze.pixel.weather.apps_util.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;

public class MDialog extends AlertDialog {

    public static String TAG = "MDialog";
    /**
     * Holds the dialog opened by the static show, so the next static call can cancel it first.
     */
    private static MDialog currentDialog;
    private MTextView content, title2, positive_botton, negative_botton, navigate_button, sub_title;
    private View dialig_view;

    @SuppressLint("InflateParams")
    public MDialog(Context context) {
        super(context);

        // A transparent window background lets the inflated layout's own background and shape show
        // instead of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Inflated with no parent because the view is attached later in show via setView.
        dialig_view = LayoutInflater.from(context).inflate(R.layout.app_dialog, null);

        content = dialig_view.findViewById(R.id.dialog_content);

        title2 = dialig_view.findViewById(R.id.dialog_title);

        positive_botton = dialig_view.findViewById(R.id.dialog_positive_button);

        negative_botton = dialig_view.findViewById(R.id.dialog_negative_button);

        navigate_button = dialig_view.findViewById(R.id.dialog_navigate_button);

        sub_title = dialig_view.findViewById(R.id.dialog_subtitle);

    }

    @Override
    public void setTitle(CharSequence Title) {

        title2.setVisibility(View.VISIBLE);

        title2.setText(Title);

    }

    public void setSubTitle(CharSequence SubTitle) {

        sub_title.setVisibility(View.VISIBLE);

        sub_title.setText(SubTitle);

    }

    public void setTitleTextColor(int Color) {

        title2.setTextColor(Color);

    }

    public void setTitleTextSize(int TextSize) {

        title2.setTextSize(TextSize);

    }

    public void setSubTitleTextColor(int Color) {

        sub_title.setTextColor(Color);

    }

    public void setSubTitleTextSize(int TextSize) {

        sub_title.setTextSize(TextSize);

    }

    @Override
    public void setMessage(CharSequence Message) {

        content.setVisibility(View.VISIBLE);

        content.setText(Message);

    }

    public void setContentTextColor(int Color) {

        content.setTextColor(Color);

    }

    public void setContentTextSize(int TextSize) {

        content.setTextSize(TextSize);

    }


    @Override
    public void show() {
        try {
            // Attaches the custom view with zero spacing just before showing. Exceptions from
            // showing, such as an invalid window token after the activity has gone, are printed
            // rather than thrown.
            setView(dialig_view, 0, 0, 0, 0);
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPositiveButton(String positive_name, final onClick click) {

        positive_botton.setVisibility(View.VISIBLE);

        positive_botton.setText(positive_name);

        positive_botton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null callback only dismisses. Otherwise the callback runs before dismiss, so
                // it can still read the dialog's state. Calling this setter again replaces the
                // listener.
                if (click == null) {

                    dismiss();

                } else {
                    click.onclick();
                    dismiss();
                }


            }
        });

    }

    public void setNegativeBotton(String negative_name, final onClick click) {

        negative_botton.setVisibility(View.VISIBLE);


        negative_botton.setText(negative_name);

        negative_botton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (click == null) {

                    dismiss();

                } else {
                    click.onclick();
                    dismiss();
                }


            }
        });

    }

    public void setNavigateBotton(String navigate_name, final onClick click) {

        navigate_button.setVisibility(View.VISIBLE);

        navigate_button.setText(navigate_name);

        navigate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click == null) {

                    dismiss();

                } else {
                    click.onclick();
                    dismiss();
                }

            }
        });

    }

    public void setPositiveColor(int color) {

        positive_botton.setTextColor(color);

    }

    public void setNegativeColor(int color) {

        negative_botton.setTextColor(color);

    }

    public void setNavigateColor(int color) {

        navigate_button.setTextColor(color);

    }

    public void setPositiveTextSize(int TextSize) {

        positive_botton.setTextSize(TextSize);

    }

    public void setNegativeTextSize(int TextSize) {

        negative_botton.setTextSize(TextSize);

    }

    public void setNavigateTextSize(int TextSize) {

        navigate_button.setTextSize(TextSize);

    }


    /**
     * Button callback with no arguments; it runs before the dialog is dismissed.
     */
    public interface onClick {

        void onclick();

    }


    public static void show(Context context, String title, String msg) {

        // Cancels any dialog from a previous call, so at most one dialog from this helper is open.
        cancelDialog();
        currentDialog = new MDialog(context);
        if (title != null) currentDialog.setTitle(title);
        currentDialog.setTitleTextSize(15);
        currentDialog.setContentTextSize(13);
        currentDialog.setMessage(msg);
        // A null callback gives a single button that only closes the dialog.
        currentDialog.setPositiveButton("确定", null);
        currentDialog.show();
    }

    public static void cancelDialog() {
        if (currentDialog != null) {
            // The reference is kept after cancel, so a later call may cancel an already closed
            // dialog.
            currentDialog.cancel();
        }
    }
}
