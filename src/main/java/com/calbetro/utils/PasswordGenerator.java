/*
 * Shows a password generator dialog and reports the confirmed password through a StringCallback.
 * The constructor inflates the layout, restores checkbox states and length from the default shared
 * preferences, attaches the listener objects, shows the dialog and fills in a first password. The
 * listeners keep a reference to this object and work through its package-private fields. The
 * chosen length lives in the length field's tag, and generatePassword rebuilds password from that
 * tag and the checkboxes on each call.
 */
package com.calbetro.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.calbetro.safebox.R;

import java.security.SecureRandom;

public final class PasswordGenerator
{
    Dialog dialog;
    Context context;
    String[] lengthValues;
    StringCallback callback;
    EditText lengthField;
    String password;

    /**
     * Character pools for each class: uppercase omits I, O and Q, lowercase omits i, l, o and q,
     * and digits omit 0 and 1.
     */
    private String uppercaseChars = "WERTYUPLKJHGFDSAZXCVBNM"; 
    private String lowercaseChars = "wertyupkjhgfdsazxcvbnm"; 
    private String digitChars = "23456789";
    private String symbolChars = "!@#$%&*()+=?:/.";

    /* get a random shuffle of the characters in the string */
    private static String shuffle(final String text)
    {
        StringBuffer buf_text = new StringBuffer(text);
        StringBuffer buf_result = new StringBuffer();
        
        // Each pass removes one character from the source, so the loop runs text.length() times;
        // for "abc" the picks come from 3, then 2, then 1 remaining characters and might give
        // "cab".
        SecureRandom rand = new SecureRandom();
        /* repeat while the original string still has characters */
        while (buf_text.length() > 0)
        {
            /* randomly get the index of a remaining character */
            int index = rand.nextInt(buf_text.length());
    
            /* move that character to the result string */
            buf_result.append(buf_text.charAt(index));
            buf_text.deleteCharAt(index);
        }

        return buf_result.toString();
    }

    /**
     * Builds and shows the dialog immediately. okTextId labels the OK button, and the chosen
     * password reaches stringCallback when OK is pressed.
     */
    public PasswordGenerator(final Context context, final int okTextId, final StringCallback stringCallback)
    {
        this.context = context;
        this.callback = stringCallback;
        this.password = null;
        this.lengthField = null;
        this.lengthValues = null;

        // These are the strings LengthFieldClickListener offers as length choices.
        lengthValues = this.context.getResources().getStringArray(R.array.passgen_len_values);
        
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.password_generator, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.password_generator_title);
        builder.setView(view);
        builder.setIcon(R.drawable.ic_dialog_keys);

        lengthField = (EditText) view.findViewById(R.id.length);
        
        // When nothing is saved, uppercase, lowercase and numbers start checked, symbols
        // unchecked, and the length is 8.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        ((CheckBox) view.findViewById(R.id.uppercase)).setChecked(preferences.getBoolean("password_generator_uppercase", true));
        ((CheckBox) view.findViewById(R.id.lowercase)).setChecked(preferences.getBoolean("password_generator_lowercase", true));
        ((CheckBox) view.findViewById(R.id.numbers)).setChecked(preferences.getBoolean("password_generator_numbers", true));
        ((CheckBox) view.findViewById(R.id.sybmols)).setChecked(preferences.getBoolean("password_generator_sybmols", false));
        lengthField.setTag(preferences.getInt("password_generator_length", 8));
        
        ((Button) view.findViewById(R.id.cancel_button)).setOnClickListener(new CancelButtonListener(this));
        ((Button) view.findViewById(R.id.ok_button)).setText(okTextId);
        ((Button) view.findViewById(R.id.ok_button)).setOnClickListener(new OkButtonListener(this, view));
        ((ImageButton) view.findViewById(R.id.refresh)).setOnClickListener(new RefreshButtonListener(this));
        ((EditText) view.findViewById(R.id.length)).setOnClickListener(new LengthFieldClickListener(this));
        
        ((CheckBox) view.findViewById(R.id.uppercase)).setOnClickListener(new UppercaseClickListener(this));
        ((CheckBox) view.findViewById(R.id.lowercase)).setOnClickListener(new LowercaseClickListener(this));
        ((CheckBox) view.findViewById(R.id.numbers)).setOnClickListener(new NumbersClickListener(this));
        ((CheckBox) view.findViewById(R.id.sybmols)).setOnClickListener(new SymbolsClickListener(this));

        this.dialog = builder.create();
        this.dialog.setOnCancelListener(new GeneratorCancelListener(this));
        this.dialog.show();
        ((ViewGroup) view.getParent()).setPadding(0, 0, 0, 0);

        // generatePassword finds its views through dialog, so these calls run after the dialog is
        // created and shown.
        this.updateLengthLabel();
        this.generatePassword();
        
    }
    
    /**
     * Reads the length from the tag and writes a label into the field, for example the
     * symbols_count string followed by ": 8".
     */
    final void updateLengthLabel()
    {
        int count = Integer.valueOf(lengthField.getTag().toString());
        lengthField.setText(context.getResources().getString(R.string.symbols_count) + ": " + count);
    }
    
    final void generatePassword()
    {
        EditText passField = (EditText) this.dialog.findViewById(R.id.password);
        
        // The length comes from the tag, since the field's text holds only the label.
        int len = Integer.valueOf(this.lengthField.getTag().toString());

        boolean useUppercase = ((CheckBox) this.dialog.findViewById(R.id.uppercase)).isChecked();
        boolean useLowercase = ((CheckBox) this.dialog.findViewById(R.id.lowercase)).isChecked();
        boolean useNumbers = ((CheckBox) this.dialog.findViewById(R.id.numbers)).isChecked();
        boolean useSymbols = ((CheckBox) this.dialog.findViewById(R.id.sybmols)).isChecked();
        
        // If no box is checked, the loop below never runs and the password stays empty.
        this.password = "";

        SecureRandom random = new SecureRandom();
        // Takes one random character per checked class in the fixed order uppercase, lowercase,
        // digit, symbol, and repeats until i reaches len. For example, len 5 with uppercase,
        // lowercase and numbers checked takes U, L, D, U, L and stops after the second lowercase,
        // so the class counts differ by at most one.
        for (int i = 0; useUppercase || useLowercase || useNumbers || useSymbols;)
        {
            if (useUppercase)
            {
                this.password += this.uppercaseChars.charAt(random.nextInt(this.uppercaseChars.length()));
                i++;
                if (i == len)
                    break;
            } 

            if (useLowercase)
            {
                this.password += this.lowercaseChars.charAt(random.nextInt(this.lowercaseChars.length()));
                i++;
                if (i == len)
                    break;
            }
            
            if (useNumbers)
            {
                this.password += this.digitChars.charAt(random.nextInt(this.digitChars.length()));
                i++;
                if (i == len)
                    break;
            }

            if (useSymbols)
            {
                this.password += this.symbolChars.charAt(random.nextInt(this.symbolChars.length()));
                i++;
                if (i == len)
                    break;
            }
        }

        // Without the shuffle, the classes would appear in that fixed repeating order, such as U L
        // D U L.
        this.password = PasswordGenerator.shuffle(this.password);

        passField.setText(this.password);
    }
}
