package core.model;

import javax.swing.event.EventListenerList;

/**
 * Provides a simple timer to keep track of elapsed time.<BR>
 * The Timer starts paused.<BR>
 * The timer may be controlled by its public methods.<BR>
 * Additionally TimerEventListeners may register at the timer to stay up to date.
 * 
 */
public class Timer {

  /**
   * The previous timestamp in milliseconds
   */
  private volatile long startTime = 0;

  /**
   * The elapsed time since start in seconds
   */
  private volatile int elapsedTime = 0;

  /**
   * Indicates whether the timer is paused
   */
  private volatile boolean paused = true;

  /**
   * Indicates whether the timer was terminated
   */
  private volatile boolean terminated = false;

  /**
   * The TimerEventListener
   */
  private EventListenerList listeners = new EventListenerList();

  /**
   * The clock thread
   */
  private Thread timeThread = new Thread() {
    // Polls every 100 ms rather than sleeping a full second, so a tick lands at most about 100 ms
    // late and terminate() is seen within one sleep.
    public void run() {
      while (!terminated) {
        // Updates the time on ticks if not paused
        if (!paused && startTime + 1000 < System.currentTimeMillis()) {
          // Advancing startTime by exactly 1000 instead of resetting it to now keeps ticks from
          // drifting; after a stall, one second is caught up per poll.
          synchronized (Timer.this) {
            elapsedTime++;
            startTime += 1000;
          }

          //Notify the listeners
          notifyListenersOfElapsedTime(elapsedTime);
        }
        // Wait for the next tick
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
        }
      }
    }
  };

  /**
   * Initializes the timer and starts its clock thread
   */
  public Timer() {
    // The clock thread runs from construction even while paused, so terminate() must be called or
    // the thread keeps polling.
    timeThread.start();
  }

  /**
   * Starts the timer, from now on keep track of time and notify listeners
   */
  public void start() {
    if (paused) {
      // Only restarts the reference time when coming out of pause, so a second start() while
      // running does not lose the partial second.
      startTime = System.currentTimeMillis();
      paused = false;
    }
    // Listeners are notified even when the state did not change, and get the current elapsed time
    // at once so a display can refresh on start.
    notifyListenersOfChangedState(paused);
    notifyListenersOfElapsedTime(elapsedTime);
  }

  /**
   * Stops the timer and notify listeners.
   */
  public void stop() {
    if (!paused) {
      paused = true;
    }
    // Sent even if the timer was already paused.
    notifyListenersOfChangedState(paused);
  }

  /**
   * Adds a TimerEventListener to the timer
   * 
   * @param listener
   *          The listener to add to the timer
   */
  public void addTimerEventListener(TimerEventListener listener) {
    listeners.add(TimerEventListener.class, listener);
  }

  /**
   * Notifies listeners of the fact that one second has elapsed.
   * 
   * @param elapsedTimeInSeconds
   *          The elapsed time in seconds
   */
  private void notifyListenersOfElapsedTime(int elapsedTimeInSeconds) {
    for (TimerEventListener l : listeners.getListeners(TimerEventListener.class)) {
      // Runs on the caller's thread for start(), but on the clock thread for ticks, so listeners
      // may be called from two threads.
      l.newTime(elapsedTimeInSeconds);
    }
  }

  /**
   * Notifies listeners about the new paused state
   * 
   * @param paused
   *          Indicating whether the timer is now paused or not
   */
  private void notifyListenersOfChangedState(boolean paused) {
    for (TimerEventListener l : listeners.getListeners(TimerEventListener.class)) {
      l.newState(paused);
    }
  }

  /**
   * Resets the timer to 0. Does NOT pause the timer!
   */
  public synchronized void reset() {
    elapsedTime = 0;
    // Restarting the reference time here makes the next tick come a full second after the reset
    // rather than on the old schedule.
    startTime = System.currentTimeMillis();
  }

  /**
   * Indicates whether the timer is currently paused
   * 
   * @return True if so, false otherwise
   */
  public boolean isPaused() {
    return paused;
  }

  /**
   * Terminates the timer thread
   */
  public void terminate() {
    // The clock thread exits after its current sleep; it is not interrupted.
    this.terminated = true;
  }

}
