/*
 * Shows a blocking alert with one confirm button that runs an optional callback. Every constructor
 * sets the message source and then calls createDialog, which builds and shows the dialog at once,
 * so a new IssueDialog is already on screen. The message is either a string resource or a composed
 * string. For a Throwable, the text depends on the exception type, and any detail is added in
 * parentheses.
 */
package cn.com.lorvario.startup.mobile.View.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.com.lorvario.startup.mobile.Exception.HttpStatusException;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.LOG;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;

public class IssueDialog {
    private String TAG = "IssueDialog";
    /**
     * -1 means no resource message; createDialog then shows messageStr.
     */
    int messageRes = -1;
    String messageStr;
    Activity activity;

    private Runnable confirmRun = null;

    public IssueDialog(Activity activity, int messageRes) {
        this.activity = activity;
        this.messageRes = messageRes;
        createDialog();
    }

    public IssueDialog(Activity activity, int messageRes, Runnable runnable) {
        this.activity = activity;
        this.messageRes = messageRes;
        this.confirmRun = runnable;
        createDialog();
    }

    public IssueDialog(Activity activity, int messageRes, String exception) {
        this.activity = activity;
        // The detail string is appended in parentheses: resource text "Load failed" with exception
        // "timeout" gives "Load failed(timeout)".
        this.messageStr = activity.getString(messageRes) + "(" + exception + ")";
        createDialog();
    }

    public IssueDialog(Activity activity, int messageRes, String exception,
                       Runnable runnable) {
        this.confirmRun = runnable;
        this.activity = activity;
        this.messageStr = activity.getString(messageRes) + "(" + exception + ")";
        createDialog();
    }

    public IssueDialog(Activity activity, String exception, Throwable e) {
        this.activity = activity;
        setException(exception, e);
        createDialog();
    }

    public IssueDialog(Activity activity, String exception, Throwable e, Runnable runnable) {
        this.confirmRun = runnable;
        this.activity = activity;
        setException(exception, e);
        createDialog();
    }

    /**
     * Prints the stack trace and picks a message by exception type. The first branch that matches
     * wins, and the caller's detail string may be replaced below.
     */
    private void setException(String exception, Throwable e) {
        e.printStackTrace();
        if (e instanceof JsonSyntaxException) {
            messageStr = activity
                    .getString(R.string.issueDialog_message_JsonSyntaxException);
        } else if (e instanceof IOException) {
            messageStr = activity.getString(R.string.issueDialog_message_IOException);
        } else if (e instanceof HttpStatusException) {
            messageStr = activity.getString(R.string.issueDialog_message_HttpStatusException);
            HttpStatusException httpException = (HttpStatusException) e;
            // A known status replaces the caller's detail, so status 404 gives the HTTP message
            // followed by "(404)". A status of -1 means there is none, and the exception message
            // is used instead.
            if (httpException.getHttpStatus() != -1) {
                exception = String.valueOf(httpException.getHttpStatus());
            } else {
                exception = httpException.getMessage();
            }
        } else {
            // Any other type shows its toString, which holds the class name and message.
            messageStr = e.toString();
        }

        // Detail is added only when it is not empty, so a null or empty detail adds no "()".
        if (!TextUtils.isEmpty(exception)) {
            messageStr += "(" + exception + ")";
        }

    }

    private void createDialog() {
    	
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	// The back key and outside taps don't close it; the user has to press confirm.
    	builder.setCancelable(false);
        if (messageRes != -1) {
            builder.setMessage(messageRes);
        } else {
            builder.setMessage(messageStr);
        }
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (confirmRun != null) {
                    confirmRun.run();
                }

            }
        });

        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            LOG.w(TAG, e.getMessage(), e);
        }


    }

}
