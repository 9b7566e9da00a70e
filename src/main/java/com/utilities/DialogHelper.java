/*
 * Static helpers that build and show Android dialogs and toasts from a caller's Context. The two
 * showDialog overloads open a text-entry dialog prefilled with current text. On OK they pass the
 * trimmed entry either to a TextView or to a MainInputCallback. showAskDialog asks for a delete
 * confirmation and calls back with an empty string. showProgressDialog shows a loading dialog and
 * returns it, so the caller can dismiss it when the work ends.
 */
package com.utilities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenleNor.R;

public class DialogHelper
{
	/**
	 * The text is copied from outView when the dialog opens and is written back only on OK, so
	 * Exit leaves outView unchanged.
	 */
	public static void showDialog(Context ct, String sTitle, final TextView outView)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ct);
		final EditText content = new EditText(ct);
		content.setPadding(10, 10, 10, 10);
		content.setText(outView.getText().toString());
		
		builder.setTitle(sTitle);
		builder.setView(content);
		builder.setPositiveButton(ct.getText(R.string.ok), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Trim drops leading and trailing whitespace, so an entry of "  42 " is stored as
				// "42".
				String sValue = content.getText().toString().trim();
				outView.setText(sValue);
			}
		});

		builder.setNegativeButton(ct.getText(R.string.exit), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		// The buttons and their parent layout exist only once the dialog is shown, so the resizing
		// below must come after this call.
		AlertDialog dialog = builder.show();
		// Stretch the button bar to the screen width less a fixed margin
		WindowManager wm = (WindowManager) ct.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();		
		wm.getDefaultDisplay().getMetrics(dm);
		LinearLayout linearLayout = (LinearLayout) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getParent();
	    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();	    
	    // For example, on a screen 1080 px wide the button bar becomes 824 px wide.
	    layoutParams.width = dm.widthPixels - 256;
	    linearLayout.setLayoutParams(layoutParams);		
	}
	
	/**
	 * The field is prefilled from callback.sMessage only when that is non-null and non-empty,
	 * otherwise it starts blank. OK passes the trimmed text to callback.inputValue.
	 */
	public static void showDialog(Context ct, String sTitle, final MainInputCallback callback)
	{		
		AlertDialog.Builder builder = new AlertDialog.Builder(ct);
		final EditText content = new EditText(ct);
		if(callback.sMessage != null && !callback.sMessage.isEmpty())
		{
			content.setText(callback.sMessage);
		}

		builder.setTitle(sTitle);
		builder.setView(content);
		builder.setPositiveButton(R.string.ok,	new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				String sValue = content.getText().toString().trim();
				callback.inputValue(sValue);
			}
		});

		builder.setNeutralButton(R.string.exit, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}			
		});
		AlertDialog dialog = builder.show();
		// Stretch the button bar to the screen width less a fixed margin
		WindowManager wm = (WindowManager) ct.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();		
		wm.getDefaultDisplay().getMetrics(dm);
		LinearLayout linearLayout = (LinearLayout) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getParent();
	    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();	    
	    layoutParams.width = dm.widthPixels - 256;
	    linearLayout.setLayoutParams(layoutParams);
	}
	
	public static void showAskDialog(Context ct, String sTitle, final MainInputCallback callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ct);
		builder.setTitle(sTitle);
		// Here sMessage is the question shown to the user, not editable text.
		builder.setMessage(callback.sMessage);
		
		builder.setPositiveButton(R.string.delete,	new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Delete carries no input, so the callback receives an empty string as its signal,
				// while Cancel never calls back.
				callback.inputValue("");				
				dialog.dismiss();
			}
		});
		
		builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builder.show();
	    
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                
        // Giving both buttons weight 1 splits the bar width evenly between Delete and Cancel. The
        // cast assumes the buttons sit in a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        layoutParams.weight = 1;
        btnPositive.setLayoutParams(layoutParams);
        
        layoutParams = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
        layoutParams.weight = 1;
        btnNegative.setLayoutParams(layoutParams);
        
        dialog.show();
	}
	
	/**
	 * The dialog is not indeterminate and cannot be closed by touching outside it, so the caller
	 * keeps the returned reference to dismiss it.
	 */
	public static ProgressDialog showProgressDialog(Context ct, String sTitle, String sMessage)
	{
		ProgressDialog loadDialog = new ProgressDialog(ct);
		loadDialog.setTitle(sTitle);
		loadDialog.setMessage(sMessage);
		loadDialog.setIcon(R.drawable.logo);
		loadDialog.setIndeterminate(false);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
		
		return loadDialog;
	}
	
	/**
	 * LENGTH_LONG keeps each message on screen for the longer of the two standard toast durations.
	 */
	public static void showToast(Context ct, CharSequence msg)
	{
		Toast.makeText(ct, msg, Toast.LENGTH_LONG).show();
	}
}
