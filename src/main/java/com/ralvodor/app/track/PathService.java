/*
 * Keeps a tracked activity running in the background. onCreate marks the service foreground and
 * takes a partial wake lock. onStart posts an ongoing notification named after the sport, and
 * tapping it opens the launcher screen. onDestroy releases the lock and removes that notification,
 * which is matched by the shared id 1. The service cannot be bound, so callers only start and stop
 * it.
 */
package com.ralvodor.app.track;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.ralvodor.app.R;
import com.ralvodor.app.global.Splash;
import com.ralvodor.app.global.SportHelper;
import com.ralvodor.app.global.Utl;

/**
 * Background service that keeps a wake lock held and shows an ongoing
 * notification while an activity is being tracked.
 */
public class PathService extends Service {

    /***************************************************************************
     * Section: Member Field Identifiers
     **************************************************************************/
    private PowerManager.WakeLock wakeLock;

    /**
     * Intent extra key for the sport handle. SaveTickHandler also uses it when it opens the
     * tracked-activity screen.
     */
    public static final String SPORT_HANDLE = "sport_handle";
    
    @Override
    public void onCreate() {
        super.onCreate();
        setForeground(true);
        acquireWakeLock();
    }
    
    /**
     * Called when the service is started; posts the ongoing notification
     * for the sport being tracked.
     */
    @Override
    public void onStart(Intent intent, int startId) {
    	// With no handle, sportTitle stays empty, and the text is the app name followed by a
    	// trailing space.
    	String currentSportHandle = intent.getStringExtra(PathService.SPORT_HANDLE);
    	String sportTitle = "";
    	if(currentSportHandle != null) {
    		sportTitle = SportHelper.getInstance(this).getSportInfo(currentSportHandle).getTitle();
    	}
    	StringBuilder sb = new StringBuilder(getText(R.string.ls_ralvodor));
    	sb.append(" ").append(sportTitle);
    	
        // A MAIN/LAUNCHER intent aimed at Splash, so tapping the notification opens the app as if
        // from the launcher.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(this, Splash.class);
        i.setComponent(cn);
        
        PendingIntent contentIntent =
        	PendingIntent.
        		getActivity(this, 0, i, 0);
        
        Notification notification =
                new Notification(
                        R.drawable.service_icon,
                        sb.toString(),
                        System.currentTimeMillis());        
        
        notification.setLatestEventInfo(this, sb.toString(), "", contentIntent);
        // FLAG_NO_CLEAR keeps the user from dismissing the notification. It is removed only by
        // cancel(1) in onDestroy.
        notification.flags += Notification.FLAG_NO_CLEAR;
        NotificationManager mgr =
            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 1 must match the cancel call in onDestroy.
        mgr.notify(1, notification);
    }

    @Override
    public void onDestroy() {
        // The lock may never have been created or acquired if acquireWakeLock bailed out early, so
        // release is guarded.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        NotificationManager mgr =
            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mgr.cancel(1);
        super.onDestroy();       
    }  

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; they can only start or stop the service.
        return null;
    }

    
    /***************************************************************************
     * Section: Wake Lock
     **************************************************************************/

    /**
     * Attempts to acquire a partial {@link PowerManager.WakeLock} that keeps
     * the CPU running while the screen turns off.
     */
    public void acquireWakeLock() {

        try {
            // Null check, create if needed, and acquire the wake lock
            PowerManager pm =
                (PowerManager) getSystemService(POWER_SERVICE);        	
            if (pm == null) {
                Utl.debug("Power manager not found!");
                return;
            }
            // The lock is created only once per service instance and reused on later calls.
            if (wakeLock == null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "Ralvodor");
                if (wakeLock == null) {
                    Utl.debug("Could not create wake lock (null).");
                    return;
                }
            }
            // Skipping acquire when the lock is already held means repeated calls do not stack
            // extra acquisitions.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
                if (!wakeLock.isHeld()) {                	
                    Utl.debug("Could not acquire wake lock.");
                }
            } 
        } catch (RuntimeException e) {
            // Runtime failures are logged rather than rethrown, so service creation continues
            // without a wake lock.
            Utl.debug("Caught unexpected exception: " + e.getMessage());
        }
    }
   
}
