package core.model;

import java.util.EventListener;

/**
 * Specifies behavior of a TimerEventListener. TimerEventListeners are attached to a time and multicasts new times on elapsed seconds as well as the current state of the clock.
 */
public interface TimerEventListener extends EventListener {

  /**
   * Notifies the listeners of a new elapsed time.
   * 
   * @param elapsedTimeInSeconds
   *          The new elapsed time
   */
  public void newTime(int elapsedTimeInSeconds);

  /**
   * Notifies the listeners of the new state of the timer.
   * 
   * @param isStopped
   *          Whether the timer is stopped (as opposed to running)
   */
  public void newState(boolean isStopped);

}
