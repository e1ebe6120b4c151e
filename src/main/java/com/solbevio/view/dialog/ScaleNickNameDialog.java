package com.solbevio.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.solbevio.view.R;

/**
 * Asks for a scale's nickname, prefilled with the given name. The listener hears the OK button.
 */
public class ScaleNickNameDialog extends BaseDialog1 {
    private final EditText nickEdit;
    private final String defaultName;
    private View.OnClickListener listener;

    public ScaleNickNameDialog(Context context, String name) {
        super(context);
        defaultName = name;
        View v = LayoutInflater.from(context).inflate(R.layout.view_nickname_dialog, null);
        addView(v);
        nickEdit = (EditText) v.findViewById(R.id.nickEdit);
        nickEdit.setText(name);
        nickEdit.setSelection(nickEdit.length());
        setCancelable(false);
        v.findViewById(R.id.exitText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /** The entered name, or the given name when the field is left empty. */
    public String getNickName() {
        String nick = nickEdit.getText().toString().trim();
        return nick.length() == 0 ? defaultName : nick;
    }
}
