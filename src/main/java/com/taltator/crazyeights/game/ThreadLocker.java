/*
 * Coordinates a drawing thread with another thread through this object's monitor and a single
 * drawing flag. notifyCanDraw and notifyDrawFinished flip the flag. Each wait ends when the flag
 * changes, when the locker is disabled, or once terminate has run. Every state change calls
 * notifyAll so both waiters re-check.
 */
package com.taltator.crazyeights.game;

public final class ThreadLocker
{
	private boolean drawing;
	private boolean terminating;
	private boolean enabled;

	public ThreadLocker()
	{
		this.drawing = false;
		this.terminating = false;
		this.enabled = true;
	}

	public synchronized void waitUntilDrawFinished()
	{
		while (drawing && enabled && !terminating)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{

			}
		}
	}

	public synchronized void waitUntilCanDraw()
	{
		while (!drawing && enabled && !terminating)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{

			}
		}
	}

	public synchronized void notifyDrawFinished()
	{
		drawing = false;
		notifyAll();
	}

	public synchronized void notifyCanDraw()
	{
		drawing = true;
		notifyAll();
	}

	public synchronized void terminate()
	{
		// terminating is never reset, so after this call both waits return immediately.
		terminating = true;
		notifyAll();
	}

	public synchronized void setEnabled(boolean enable)
	{
		this.enabled = enable;
		notifyAll();
	}
}
