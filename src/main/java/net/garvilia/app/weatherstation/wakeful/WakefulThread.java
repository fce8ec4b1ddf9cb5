/*
 * Runs the subclass's pollLocations on its own thread. run returns when that method returns and
 * never calls quit itself, so the poll must call quit for the wake lock to be released.
 */
package net.garvilia.app.weatherstation.wakeful;

import android.os.PowerManager;

/**
 * A named thread that runs one poll while holding the wake lock it was given. The poll ends with
 * quit(), from this thread or any other: the first call tells of the end, stops the service and
 * releases the lock; later calls do nothing.
 */
public abstract class WakefulThread extends Thread
{
    protected PowerManager.WakeLock wakeLock = null;
    protected boolean finished = false;

    public WakefulThread(PowerManager.WakeLock wakeLock, String name)
    {
        super(name);
        this.wakeLock = wakeLock;
    }

    @Override
    public void run()
    {
        pollLocations();
    }

    protected abstract void pollLocations();

    // Called once when the poll ends, before the service is stopped.
    protected void notifyFinished()
    {
    }

    protected void stopService()
    {
    }

    public void quit()
    {
        // Only the check-and-set is synchronized, so a second caller returns at once while the
        // hooks and the release run outside the lock.
        synchronized (this)
        {
            if (finished)
            {
                return;
            }
            finished = true;
        }

        // The finally block still releases the lock when notifyFinished or stopService throws.
        try
        {
            notifyFinished();
            stopService();
        }
        finally
        {
            // The lock is reference counted: one release matches the acquire made for this poll.
            if (wakeLock.isHeld())
            {
                wakeLock.release();
            }
        }
    }
}
