/*
 * Turns a dialog id into a built dialog for screens that sign a user in. Each known id gives
 * either an alert with a fixed title and message from the string resources, or a loading dialog;
 * any other id gives null. Callers can hand their onCreateDialog ids here so both screens show the
 * same dialogs.
 */
package com.ralvodor.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.ralvodor.app.R;
import com.ralvodor.app.global.Utl;

public class DialogHelper {

	/*
	 * Returns a dialog for use in both log in and registration activities. 
	 */
	public static Dialog getCommonLoginDialog(Activity activity, int id) {

		AlertDialog dialog;
		switch (id) {  
		case R.id.dialog_login_network_error :
			dialog = Utl.createAlertDialog(activity, R.string.ls_an_error_occurred,
					R.string.ls_wrong_email_password_combination, null);
			break;    
		case R.id.dialog_login_server_error :    
			dialog = Utl.createAlertDialog(activity, R.string.ls_an_error_occurred,
					R.string.ls_server_error_please_try_again_later_, null);
			break;   
		case R.id.dialog_loading_user_info :
			// The loading dialog fits this AlertDialog variable because ProgressDialog, which
			// Utl.createLoadingDialog returns elsewhere, extends AlertDialog.
			dialog = Utl.createLoadingDialog(activity);
			break;
		case R.id.dialog_facebook_server_error :
			dialog = Utl.createAlertDialog(activity, R.string.ls_an_error_occurred,
					R.string.ls_facebook_error_please_try_again_later_, null);
			break;  
		case R.id.dialog_facebook_do_you_have_an_account_already :
			dialog = Utl.createAlertDialog(activity, R.string.ls_facebook_do_you_have_an_account_already_,
					R.string.ls_facebook_please_login_first_if_you_have_a_ralvodor_account_, null);
			break;      
		case R.id.dialog_facebook_do_you_have_another_ralvodor_account :
			dialog = Utl.createAlertDialog(activity, R.string.ls_facebook_do_you_have_another_ralvodor_account_,
					R.string.ls_facebook_user_already_connected_to_another_account_, null);
			break;   
		// A null result tells the caller that this id is not one of the shared login dialogs.
		default :
			dialog = null;
		}
		return dialog;    
	}
}
