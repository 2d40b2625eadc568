/*
 * Shows a feedback form as a dialog with subject and message fields and a send button. A click
 * runs checkValue, and if both fields are non-empty it opens an email chooser prefilled with a
 * fixed recipient, the subject and the text, then closes the dialog. Otherwise showAlert maps the
 * returned code to an error message in a plain alert. The DC_ codes tie checkValue to showAlert,
 * so a new check needs both a new code and a case in the switch.
 */
package com.si.azbuka.dialogfragment;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.si.azbuka.R;

public class SendEmailDF extends DialogFragment {
    private static final String TAG = "SendEmailDF";
    private EditText mEtSubject;
    private EditText mEtMess;
    private Button mBtnSend;

    /**
     * Codes returned by checkValue; only the two invalid ones have alert messages.
     */
    private static final int DC_VALID = 1;
    private static final int DC_INVAL_SUBJ_IS_EMPTY = 2;
    private static final int DC_INVAL_MESS_IS_EMPTY = 3;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built, for the Holo light
        // dialog theme to take effect.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.df_send_email, container, false);
        // getDialog() is non-null only when the fragment is shown as a dialog, so this line relies
        // on it being used that way.
        getDialog().setTitle(getString(R.string.title_dialog_feedback));
        initView(v);
        return v;
    }

    /**
     * инициализация переменных представления
     */
    private void initView(View v) {
        mEtSubject = (EditText)v.findViewById(R.id.etSubject);
        mEtMess = (EditText)v.findViewById(R.id.etMess);
        mBtnSend = (Button)v.findViewById(R.id.btnSend);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnSendClick();
            }
        });
    }

    /**
     * обработчик нажатия на кнопку отпраки email
     */
    private void onBtnSendClick() {
        int checkValueInt = checkValue();
        if(checkValueInt == DC_VALID){
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; EXTRA_EMAIL
            // takes a String array, hence the one-element array.
            Intent dir = new Intent(android.content.Intent.ACTION_SENDTO);
            dir.setData(Uri.parse("mailto:"));
            dir.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@company.example"});
            dir.putExtra(Intent.EXTRA_SUBJECT, mEtSubject.getText().toString());
            dir.putExtra(Intent.EXTRA_TEXT, mEtMess.getText().toString());
            startActivity(Intent.createChooser(dir, getActivity().getString(R.string.intent_chooser_send_via)));
            // The dialog closes as soon as the chooser is launched; whether mail was actually sent
            // is not known here.
            dismiss();
        } else {
            showAlert(checkValueInt);
        }
    }

    /**
     * проверка введеных данных
     *
     * @return константа валидности (DC_VALID), или кода ошибки
     */
    private int checkValue(){
        // The subject is checked first, so with both fields empty only the subject error appears;
        // TextUtils.isEmpty counts whitespace as content, e.g. a subject of one space passes.
        String subj = mEtSubject.getText().toString();
        if(TextUtils.isEmpty(subj)) {
            return DC_INVAL_SUBJ_IS_EMPTY;
        } else {
            String mess = mEtMess.getText().toString();
            if(TextUtils.isEmpty(mess)){
                return DC_INVAL_MESS_IS_EMPTY;
            }
        }

        return DC_VALID;
    }

    /**
     * Вызов всплывающего окна с сообщением об ошибке исходя из valueCheck
     *
     * @param valueCheck код ошибки
     */
    private void showAlert(int valueCheck){
        // DC_VALID and any unknown code match no case and show nothing.
        switch (valueCheck){
            case DC_INVAL_SUBJ_IS_EMPTY :
                showAlertMess(R.string.alert_dialog_mess_subj_is_empty);
                break;
            case DC_INVAL_MESS_IS_EMPTY :
                showAlertMess(R.string.alert_dialog_mess_message_is_empty);
                break;
        }
    }

    /**
     * Вызов всплывающего окна с сообщением
     */
    private void showAlertMess(int resMess){
        // The null listener on Ok just closes the alert, and show() creates and displays it in one
        // step.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(null)
                .setMessage(resMess)
                .setPositiveButton("Ok", null)
                .show();
    }
}
