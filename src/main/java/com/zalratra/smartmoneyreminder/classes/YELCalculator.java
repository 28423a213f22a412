/*
 * Shows a calculator dialog built from the dialog_yel_calculator layout and hands the entered
 * value back through OnCalculator. showCalculator inflates the view, seeds the display through
 * InitializeCalculator, shows the dialog, and only then wires every key to CheckButton through
 * InitializeButtons. CheckButton is a small state machine over the fields below: DisplayAmount
 * holds the typed text, Memory1 and Memory2 hold the operands, Calc holds the pending operator,
 * and CalcTriggered says whether the next digit starts a new entry. Pressing OK applies any
 * pending operator. It returns the value as two-decimal text, or as truncated whole-number text in
 * NUMBER mode.
 */
package com.zalratra.smartmoneyreminder.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.yellibbaselibrary.YELCurrency;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class YELCalculator {
    /**
     * Callback for the dialog buttons: onApply gets the final value as text on OK, and onCancel is
     * called after the dialog is cancelled.
     */
    public interface OnCalculator {
        void onApply(String value);
        void onCancel();
    }

    /**
     * Modes for calculatorType; NUMBER hides the operator, equals, 00, dot and percent buttons and
     * returns a whole number.
     */
    public static final int CALCULATOR = 0;
    public static final int NUMBER = 1;

    int calculatorType = CALCULATOR;

    public YELCalculator(){calculatorType=CALCULATOR;}
    public YELCalculator(int valueType){this.calculatorType = valueType;}

    /**
     * Left operand; after "=" it also holds the result, so the next operator chains from it.
     */
    private String Memory1 = "0"; //Amount col 1
    /**
     * Right operand, taken from DisplayAmount when "=" runs.
     */
    private String Memory2 = "0"; //Amount col 2
    /**
     * Text being typed, kept equal to tvDisplay by updateDisplay; it is empty right after the
     * first operator so the next digits build the second operand.
     */
    private String DisplayAmount = "";  //Display Amount

    /**
     * Caption of the pending operator ("x", "+", "-" or "/"), empty when there is none; "=" clears
     * it, so a number typed after a result is taken as it is.
     */
    private String Calc = "";
    /**
     * True when the display shows a seed value or a result: the next digit clears it first, and no
     * pending "=" needs to run before an operator or OK.
     */
    private boolean CalcTriggered = false;

    private View promptsView  = null;
    TextView tvDisplay;
    TextView tvCal;

    /**
     * Used per character: true only when s parses as an int, so for a single character this
     * accepts digits and rejects separators, signs and letters.
     */
    public static boolean isInteger(String s) {
        boolean isValidInteger = false;
        try
        {
            Integer.parseInt(s);

            // s is a valid integer

            isValidInteger = true;
        }
        catch (NumberFormatException ex)
        {
            // s is not an integer
        }

        return isValidInteger;
    }
    /**
     * Extracts a number from formatted currency text by keeping only digits and the default
     * locale's decimal separator, turning a ',' separator into '.'. With ',' as the decimal
     * separator, "1.234,56 €" keeps "1234,56" and parses as 1234.56. Text with no digits gives
     * 0.0. A minus sign is dropped, so the result is never negative, and two kept separators make
     * parseDouble throw NumberFormatException.
     */
    public Double CurrencyStringToDouble(String currency)
    {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        char a_GroupingSeparator = symbols.getGroupingSeparator();
        DecimalFormat decformat = (DecimalFormat) DecimalFormat.getInstance ();
        DecimalFormatSymbols dfs = decformat.getDecimalFormatSymbols();
        char a_Decimal = dfs.getDecimalSeparator();
        String s = currency.trim();
        String newCurrency = "";
        for(int i = 0; i < s.length(); i++) {
            char a_char = s.charAt(i);
            if (isInteger("" + a_char) || a_char == a_Decimal) {
                if (a_char ==','){
                    a_char = '.';
                }else if (a_char ==' '){
                    a_char = '.';
                }
                newCurrency = newCurrency+ a_char;
            }

        }
        if (newCurrency.isEmpty()){
            newCurrency = "0.00";
        }

        return Double.parseDouble(newCurrency)   ;
    }
    /**
     * Must run after promptsView is inflated, since both text views are looked up in it.
     */
    private void InitializeCalculator(Context context,String value) {
        tvDisplay = (TextView)promptsView.findViewById(R.id.tvDisplay);
        tvCal = (TextView)promptsView.findViewById(R.id.tvCal);

        // An empty seed is shown as "0".
        if (value.isEmpty()) value = "0";

        // In calculator mode the seed is normalised through CurrencyStringToDouble and formatted
        // by YELCurrency; NUMBER mode shows it unchanged.
        if (calculatorType==CALCULATOR) {
            value = YELCurrency.toString(CurrencyStringToDouble(value));
        }

        tvDisplay.setText(value);
        // Also copies the seed into DisplayAmount, so pressing an operator first uses the seed as
        // the left operand.
        updateDisplay(value);
    }
    /**
     * Normalises text for parsing: ',' becomes '.' and spaces are removed, so "1 234,5" becomes
     * "1234.5".
     */
    public static String cleanNumber(String value){
        return value.replace(",", ".").replace(" ","");
    }
    /**
     * context must be an Activity, because it is cast to one to get the layout inflater.
     */
    public void showCalculator(final Context context, final String value, final OnCalculator onCalculator) {
        LayoutInflater li =  ((Activity) context).getLayoutInflater();
        promptsView = li.inflate(R.layout.dialog_yel_calculator, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        // Runs before the dialog is built so the display already holds the seed when it is shown.
        InitializeCalculator(context,value);

        // Set dialog message
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    // Nothing is returned when the display text is empty.
                    public void onClick(DialogInterface dialog,int id) {
                        String s_value = "";
                        if (!tvDisplay.getText().toString().isEmpty()) {
                            // A typed second operand that is still pending is applied first, so
                            // "12 + 3" followed by OK returns 15.
                            if (!CalcTriggered){
                                CheckButton("=");
                            }
                            if (tvDisplay.getText().toString().trim().isEmpty()){
                                if (calculatorType == NUMBER) {
                                    tvDisplay.setText("0");
                                }else{
                                    tvDisplay.setText("0.00");
                                }
                            }
                            s_value = cleanNumber(tvDisplay.getText().toString().trim());
                            // String.format uses the default locale, so the decimal mark in the
                            // returned text follows it; a result of 15 gives "15.00" in a '.'
                            // locale.
                            String returnValue = String.format("%.2f",Double.parseDouble(s_value));
                            if (calculatorType==NUMBER) {
                                // In NUMBER mode the cast truncates toward zero, so 12.9 returns
                                // "12".
                                returnValue = String.valueOf((int)(Double.parseDouble(s_value)));
                            }
                            onCalculator.onApply(returnValue);
                        }
                    }
                }).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        dialog.cancel();
                        onCalculator.onCancel();
                    }
                });
        // Create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        //Initialize Buttons
        InitializeButtons();
    }

    /**
     * Every key shares one listener that passes the button's caption to CheckButton, so the button
     * texts in the layout are the commands CheckButton compares against.
     */
    private void InitializeButtons(){

        Button btn1 = (Button)promptsView.findViewById(R.id.btn1);
        Button btn2 = (Button)promptsView.findViewById(R.id.btn2);
        Button btn3 = (Button)promptsView.findViewById(R.id.btn3);

        Button btn4 = (Button)promptsView.findViewById(R.id.btn4);
        Button btn5 = (Button)promptsView.findViewById(R.id.btn5);
        Button btn6 = (Button)promptsView.findViewById(R.id.btn6);

        Button btn7 = (Button)promptsView.findViewById(R.id.btn7);
        Button btn8 = (Button)promptsView.findViewById(R.id.btn8);
        Button btn9 = (Button)promptsView.findViewById(R.id.btn9);

        Button btn0 = (Button)promptsView.findViewById(R.id.btn0);

        Button btnAdd =(Button)promptsView.findViewById(R.id.btnAdd);
        Button btnMul = (Button)promptsView.findViewById(R.id.btnMul);
        Button btnDiv = (Button)promptsView.findViewById(R.id.btnDiv);
        Button btnMin = (Button)promptsView.findViewById(R.id.btnMin);

        Button btnEqual = (Button)promptsView.findViewById(R.id.btnEqual);

        Button btnClear = (Button)promptsView.findViewById(R.id.btnClear);
        Button btnBack = (Button)promptsView.findViewById(R.id.btnBack);

        Button btn00 = (Button)promptsView.findViewById(R.id.btn00);
        Button btnDot = (Button)promptsView.findViewById(R.id.btnDot);
        Button btnPercent = (Button) promptsView.findViewById(R.id.btnPercent);

        View.OnClickListener buttonListener = new View.OnClickListener() {
            public void onClick(View v) {

                Button btn = (Button) v;
                CheckButton(btn.getText().toString());
            }
        };

        btn1.setOnClickListener(buttonListener);
        btn2.setOnClickListener(buttonListener);
        btn3.setOnClickListener(buttonListener);

        btn4.setOnClickListener(buttonListener);
        btn5.setOnClickListener(buttonListener);
        btn6.setOnClickListener(buttonListener);

        btn7.setOnClickListener(buttonListener);
        btn8.setOnClickListener(buttonListener);
        btn9.setOnClickListener(buttonListener);

        btn0.setOnClickListener(buttonListener);

        btnAdd.setOnClickListener(buttonListener);
        btnMul.setOnClickListener(buttonListener);
        btnDiv.setOnClickListener(buttonListener);
        btnMin.setOnClickListener(buttonListener);
        btnEqual.setOnClickListener(buttonListener);

        btnClear.setOnClickListener(buttonListener);
        btnBack.setOnClickListener(buttonListener);

        btn00.setOnClickListener(buttonListener);
        btnDot.setOnClickListener(buttonListener);
        btnPercent.setOnClickListener(buttonListener);

        // In NUMBER mode only digits, clear and back remain, so the entry stays a whole number.
        if (calculatorType==NUMBER){
            btnAdd.setVisibility(View.GONE);
            btnMul.setVisibility(View.GONE);
            btnDiv.setVisibility(View.GONE);
            btnMin.setVisibility(View.GONE);
            btnEqual.setVisibility(View.GONE);
            btn00.setVisibility(View.GONE);
            btnDot.setVisibility(View.GONE);
            btnPercent.setVisibility(View.GONE);
        }

        // Marks the seed as replaceable: the first digit typed clears it instead of appending to
        // it.
        CalcTriggered = true;
    }
    private void updateDisplay(String Caption){
        DisplayAmount =Caption;
        tvDisplay.setText(DisplayAmount);

    }
    /**
     * Appends to the current entry, so "12" plus "3" shows "123".
     */
    private void JoinCaption(String Caption){
        DisplayAmount = DisplayAmount+ Caption;
        updateDisplay(DisplayAmount);
    }
    /**
     * Acts on one key caption, and unknown captions do nothing. The "00" and ".00" checks are
     * separate from the chain below, and none of those branches match them.
     */
    private void CheckButton(String Caption){

        // "00" multiplies the entry by 100 rather than appending zeros, so 5 becomes 500 and 1.5
        // becomes 150.0; whole-number parsing, of any length, is used when there is no separator.
        if (Caption.equals("00")){
            if (!DisplayAmount.isEmpty()){
                if (DisplayAmount.contains(".") || DisplayAmount.contains(",")) {
                    updateDisplay(String.valueOf(Double.valueOf(cleanNumber(DisplayAmount))*100));
                }else{
                    updateDisplay(String.valueOf(new BigInteger(cleanNumber(DisplayAmount)).multiply(BigInteger.valueOf(100))));
                }

            }
        }else if (Caption.equals(".00")){
            // ".00" divides the entry by 100, so 250 becomes 2.5.
            if (!DisplayAmount.isEmpty()){
                updateDisplay(String.valueOf(Double.valueOf(cleanNumber(DisplayAmount))/100));

            }
        }

        // Backspace drops the last character and shows "0" when nothing is left; Memory1 then
        // takes the new entry, unless an operator waits for it as the second operand.
        if (Caption.equals("<")){
            if (!DisplayAmount.isEmpty()) {
                DisplayAmount = DisplayAmount.substring(0, DisplayAmount.length()-1);
                if (DisplayAmount.isEmpty()){
                    updateDisplay("0");
                }else{
                    updateDisplay(DisplayAmount);
                }
                if (Calc.isEmpty()) Memory1 = DisplayAmount;
            }
        }else if (Caption.toUpperCase().equals("C"))
        {
            // Clear resets the display, the expression line, both operands and the pending
            // operator; "c" matches too because of the upper-casing.
            updateDisplay("0");
            tvCal.setText(" ");
            Memory1 = "0";
            Memory2 = "0";
            CalcTriggered = true;
            Calc = "";
        }else if (Caption.equals(".")){
            // Allows only one '.' per entry.
            if (!DisplayAmount.contains(".")){
                JoinCaption(Caption);
            }
        }
        else if (
                Caption.equals("1") ||
                        Caption.equals("2") ||
                        Caption.equals("3") ||

                        Caption.equals("4") ||
                        Caption.equals("5") ||
                        Caption.equals("6") ||

                        Caption.equals("7") ||
                        Caption.equals("8") ||
                        Caption.equals("9") ||

                        Caption.equals("0")
                ) {
            // After a result or a seed, the first digit starts a fresh entry: with 15 shown,
            // pressing "2" shows "2", not "152".
            if (CalcTriggered) updateDisplay("");
            JoinCaption(Caption);

            CalcTriggered = false;
        }
        else if (Caption.equals("x") || Caption.equals("+") || Caption.equals("-") || Caption.equals("/")){
            // Operators are ignored while the entry is empty.
            if (!DisplayAmount.isEmpty()) {
                // Chains operations: with "12 + 3" typed, pressing "x" first computes 15, which
                // becomes the left operand.
                if (!CalcTriggered){
                    CheckButton("=");
                }
                // With no operator pending (the first one, or one after a result), the entry
                // becomes Memory1 and DisplayAmount is emptied while the screen still shows it, so
                // the next digits build the second operand.
                // With an operator already pending, only the operator is replaced.
                if (Calc.isEmpty()){
                    Calc = Caption;
                    Memory1 = DisplayAmount;
                    updateDisplay(Memory1);
                    DisplayAmount = "";
                }else{
                    Calc = Caption;
                }
            }
        }else if (Caption.equals("=")){
            // Needs both an entry and a pending operator; tvCal shows the expression, for example
            // "12 + 3".
            if (!DisplayAmount.isEmpty() && !Calc.isEmpty()){
                Memory2 = DisplayAmount;
                tvCal.setText(Memory1 + " " + Calc +" " + Memory2);
                if (!Memory1.isEmpty() && !Memory2.isEmpty()){
                    if (Calc.equals("x")) {
                        // Whole-number operands use exact whole-number arithmetic of any size, and
                        // any '.' or ',' switches to double. A double result such as "15.0" keeps
                        // later steps on the double path.
                        if (Memory1.contains(".") || Memory2.contains(".") || Memory1.contains(",") || Memory2.contains(",")) {
                            updateDisplay(String.valueOf(Double.valueOf(cleanNumber(Memory1)) * Double.valueOf(cleanNumber(Memory2))));
                        }else{
                            updateDisplay(String.valueOf(new BigInteger(cleanNumber(Memory1)).multiply(new BigInteger(cleanNumber(Memory2)))));
                        }
                    }else if (Calc.equals("/")) {
                        if (Memory1.contains(".") || Memory2.contains(".") || Memory1.contains(",") || Memory2.contains(",")) {
                            updateDisplay(String.valueOf(Double.valueOf(cleanNumber(Memory1)) / Double.valueOf(cleanNumber(Memory2))));
                        }else{
                            // Whole-number division is kept only when exact: 6/2 shows 3, while 7/2
                            // falls back to double and shows 3.5, and 7/0 shows Infinity.
                            if (new BigInteger(cleanNumber(Memory2)).signum() == 0 || new BigInteger(cleanNumber(Memory1)).remainder(new BigInteger(cleanNumber(Memory2))).signum() != 0) {
                                updateDisplay(String.valueOf(Double.valueOf(cleanNumber(Memory1)) / Double.valueOf(cleanNumber(Memory2))));
                            } else {
                                updateDisplay(String.valueOf(new BigInteger(cleanNumber(Memory1)).divide(new BigInteger(cleanNumber(Memory2)))));
                            }
                        }
                    }else if (Calc.equals("-")) {
                        if (Memory1.contains(".") || Memory2.contains(".") || Memory1.contains(",") || Memory2.contains(",")) {
                            updateDisplay(String.valueOf(Double.valueOf(cleanNumber(Memory1)) - Double.valueOf(cleanNumber(Memory2))));
                        }else{
                            updateDisplay(String.valueOf(new BigInteger(cleanNumber(Memory1)).subtract(new BigInteger(cleanNumber(Memory2)))));
                        }
                    }else if (Calc.equals("+")) {
                        if (Memory1.contains(".") || Memory2.contains(".") || Memory1.contains(",") || Memory2.contains(",")) {
                            updateDisplay(String.valueOf(Double.valueOf(cleanNumber(Memory1)) + Double.valueOf(cleanNumber(Memory2))));
                        }else{
                            updateDisplay(String.valueOf(new BigInteger(cleanNumber(Memory1)).add(new BigInteger(cleanNumber(Memory2)))));
                        }
                    }

                    // The result becomes the left operand and the next digit starts a new entry,
                    // so "=" then "x", "2", "=" multiplies the result by 2; with no operator left
                    // pending, a number typed straight after the result is taken as it is.
                    Memory1 = DisplayAmount;
                    CalcTriggered = true;
                    Calc = "";
                }
            }
        }
    }
}
